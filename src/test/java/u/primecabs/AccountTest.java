/*
 * Drives the account screens end to end through the UI: changing a password, editing the profile,
 * logging out, and a guest being sent to login. Each logged-in test first signs up a fresh
 * customer with password secret1 and logs in. It then checks the screen shown, field errors or
 * toasts, and the user_login preferences. Through post it also checks what the server now holds.
 */
package u.primecabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static u.primecabs.HomeShellTest.drawer;
import static u.primecabs.HomeShellTest.guest;


import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

    @Test
    public void changedPasswordIsSavedAndLogsIn() throws Exception {
        // newCustomer hands each test its own phone number from a shared counter, so accounts do
        // not clash on the one server.
        String phone = newCustomer("Kiran");
        HomeActivity home = loginAs(phone, "secret1");
        String id = prefs("user_login").getString("customer_id", "");
        drawer(home, R.id.change_password);
        assertTrue(shown(home, R.id.home_fram) instanceof ChangePassFragment);
        assertEquals("CHANGE PASSWORD", HomeActivity.title_main.getText().toString());

        type(home, R.id.old_pass, "secret1");
        type(home, R.id.new_pass, "secret2");
        type(home, R.id.confirm_pass, "secret2");
        click(home, R.id.btn_change_pass);
        // The change is sent to the server and answered later, so the test waits for the success
        // toast before reading the stored password.
        waitFor(() -> "success".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("secret2", prefs("user_login").getString("password", ""));
        assertTrue(shown(home, R.id.home_fram) instanceof HomeFragment);

        loginAs(phone, "secret2");
        assertEquals(id, prefs("user_login").getString("customer_id", ""));
        // A login with the old password must now fail, which shows that the server's copy changed
        // and not just the local preferences.
        assertTrue(post("login.php?username=" + phone + "&password=secret1", "").contains("\"success\":false"));
    }

    @Test
    public void changePasswordChecksOldNewAndConfirm() throws Exception {
        String phone = newCustomer("Omar");
        HomeActivity home = loginAs(phone, "secret1");
        drawer(home, R.id.change_password);

        // Each click fixes only the field whose error was just asserted. This walks the checks in
        // the order the screen applies them: old password, new, confirm, length, match.
        type(home, R.id.old_pass, "wrong1");
        click(home, R.id.btn_change_pass);
        assertEquals("Old PassWord Is Incorrect", error(home, R.id.old_pass));
        type(home, R.id.old_pass, "secret1");
        click(home, R.id.btn_change_pass);
        assertEquals("Please Enter New PassWord", error(home, R.id.new_pass));
        type(home, R.id.new_pass, "abc");
        click(home, R.id.btn_change_pass);
        assertEquals("Please Confirm PassWord", error(home, R.id.confirm_pass));
        type(home, R.id.confirm_pass, "abc");
        click(home, R.id.btn_change_pass);
        // The length check is reached only once all three fields are filled, which is why "abc"
        // goes into both new and confirm. The expected text is matched character for character,
        // spelling included.
        assertEquals("Please Enter At Leat 6 Digit PassWord", error(home, R.id.new_pass));
        type(home, R.id.new_pass, "secret9");
        type(home, R.id.confirm_pass, "secret8");
        click(home, R.id.btn_change_pass);
        // A mismatch is reported by toast, not as a field error.
        assertEquals("Your Both PassWord Not Matching", ShadowToast.getTextOfLatestToast());

        assertTrue(shown(home, R.id.home_fram) instanceof ChangePassFragment);
        assertEquals("secret1", prefs("user_login").getString("password", ""));
        // After every rejected attempt, the screen, the stored password and the server's password
        // are all unchanged.
        assertTrue(post("login.php?username=" + phone + "&password=secret1", "").contains("\"success\":true"));
    }

    @Test
    public void profileShowsSavesAndRefreshesTheDrawerHeader() throws Exception {
        String phone = newCustomer("Leela");
        HomeActivity home = loginAs(phone, "secret1");
        drawer(home, R.id.profile);
        assertTrue(shown(home, R.id.home_fram) instanceof ProfileFragment);
        assertEquals("PROFILE", HomeActivity.title_main.getText().toString());
        assertEquals("Leela", text(home, R.id.profile_first_name));
        // Sign-up builds the email from the phone number, so this is the value the profile must
        // show.
        assertEquals(phone + "@example.com", text(home, R.id.profile_email));
        assertEquals(phone, text(home, R.id.profile_phone_no));

        type(home, R.id.profile_first_name, "Meera");
        type(home, R.id.profile_city, "Nashik");
        click(home, R.id.btn_profile_save);
        waitFor(() -> "Profile Updated Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Meera", prefs("user_login").getString("first_name", ""));
        assertEquals("Nashik", prefs("user_login").getString("city", ""));
        // The drawer header joins the saved first name with the sign-up last name, which
        // newCustomer always sets to Test.
        assertEquals("Meera Test", HomeActivity.firstname.getText().toString());
        // Logging in again returns the stored user, so the new name and city are checked on the
        // server's side.
        String saved = post("login.php?username=" + phone + "&password=secret1", "");
        assertTrue(saved.contains("\"first_name\":\"Meera\"") && saved.contains("\"city\":\"Nashik\""));
    }

    @Test
    public void profileNeedsBothNamesAndAFreeEmail() throws Exception {
        String phone = newCustomer("Tara");
        HomeActivity home = loginAs(phone, "secret1");
        drawer(home, R.id.profile);

        // A name of a single space must be rejected as Enter First Name, not counted as filled.
        type(home, R.id.profile_first_name, " ");
        click(home, R.id.btn_profile_save);
        assertEquals("Enter First Name", error(home, R.id.profile_first_name));
        type(home, R.id.profile_first_name, "Tara");
        type(home, R.id.profile_last_name, "");
        click(home, R.id.btn_profile_save);
        assertEquals("Enter Last Name", error(home, R.id.profile_last_name));

        type(home, R.id.profile_last_name, "Test");
        // The test expects this address to be registered already, so the save is refused and the
        // stored email stays the sign-up one.
        type(home, R.id.profile_email, "ravi.driver@example.com");
        click(home, R.id.btn_profile_save);
        waitFor(() -> "Email Already Registered".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(phone + "@example.com", prefs("user_login").getString("email", ""));
        assertTrue(shown(home, R.id.home_fram) instanceof ProfileFragment);
    }

    @Test
    public void logoutClearsTheUserSignsOutOfGoogleAndShowsCheckMobile() throws Exception {
        HomeActivity home = loginAs(newCustomer("Vik"), "secret1");
        // A Google account is saved first so the test can prove that logout clears Google sign-in
        // too, not only the app's preferences.
        Storage google = Storage.getInstance(home);
        google.saveDefaultGoogleSignInAccount(GoogleSignInAccount.createDefault(), GoogleSignInOptions.DEFAULT_SIGN_IN);
        assertNotNull(google.getSavedDefaultGoogleSignInAccount());

        drawer(home, R.id.logout);
        // Logout empties every key in user_login, not only the username.
        assertTrue(prefs("user_login").getAll().isEmpty());
        assertNull(google.getSavedDefaultGoogleSignInAccount());
        assertNull(GoogleSignIn.getLastSignedInAccount(home));
        LoginActivity login = next(home, LoginActivity.class);
        assertTrue(shown(login, R.id.login_fram) instanceof CheckMobileFragment);
    }

    @Test
    public void aGuestsProfileAndLoginItemsLeadToCheckMobile() {
        HomeActivity home = guest();
        drawer(home, R.id.profile);
        // For a guest, the profile item opens no screen: the home activity finishes and starts
        // LoginActivity on the check-mobile step.
        assertTrue(home.isFinishing());
        assertEquals("", prefs("user_login").getString("username", ""));
        assertTrue(shown(next(home, LoginActivity.class), R.id.login_fram) instanceof CheckMobileFragment);

        // A fresh guest home is needed because the first one is already finishing.
        home = guest();
        drawer(home, R.id.logout);
        assertTrue(shown(next(home, LoginActivity.class), R.id.login_fram) instanceof CheckMobileFragment);
    }
}
