/*
 * Tests the login screens end to end under Robolectric: each test starts LoginActivity or
 * HomeActivity, drives real views with the inherited helpers, waits for the test server's answers,
 * and checks the next screen, the started activity and the "user_login" preferences. Fragments
 * inside LoginActivity's login_fram hand the user on from welcome, to check mobile, to password
 * login, sign up or new profile. The server's access log is shared across tests, so checks on
 * requests first record its size and only look at entries added after it. checkMobile,
 * signInWithGoogle and account are static so other test classes can reuse them.
 */
package u.primecabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static u.primecabs.HomeShellTest.drawer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.material.navigation.NavigationView;


import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Every test starts its own activities, but the server and the preferences they write persist
 * between tests, so each test makes a fresh customer with newCustomer where a clean account
 * matters.
 */
public class LoginTest extends AppTestBase {

    @Test
    public void seededDriverLogsInAndLandsOnDriverHome() {
        // This number is a seeded driver account; role_id "1" marks a driver, while a new customer
        // gets "2" (see customerLogsInWithPasswordAndLandsOnHome).
        HomeActivity home = loginAs("9876500001", "driver123");
        assertEquals("1", prefs("user_login").getString("role_id", ""));
        assertTrue(shown(home, R.id.home_fram) instanceof DriverHomeFragment);
    }

    @Test
    public void signedInUserSkipsTheWelcomeScreenNextTime() throws Exception {
        // loginAs leaves "stay signed in" as it is, so the stored login is reused by the next
        // launch.
        loginAs(newCustomer("Meera"), "secret1");
        // A null intent is a plain launch; with a kept login the activity finishes at once and
        // forwards to HomeActivity, tagging the intent with from_welcome "yes".
        LoginActivity again = start(LoginActivity.class, null);
        assertTrue(again.isFinishing());
        HomeActivity home = next(again, HomeActivity.class);
        assertEquals("yes", home.getIntent().getStringExtra("from_welcome"));
    }

    @Test
    public void welcomeScreenStaysWhenTheUserDidNotStaySignedIn() throws Exception {
        // The checkbox is clicked once and the stored value is then expected to be "false", so it
        // starts checked.
        LoginActivity login = checkMobile(newCustomer("Nina"));
        click(login, R.id.checkbox_stay_sign_in);
        type(login, R.id.input_password, "secret1");
        click(login, R.id.btn_sign_in);
        // Waiting for HomeActivity to start makes sure the login answer was handled, and its
        // preferences written, before they are read.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("false", prefs("user_login").getString("stay_sign_in", ""));

        // With stay_sign_in "false" the same plain launch keeps the activity open and shows
        // WelcomeFragment instead of forwarding.
        LoginActivity again = start(LoginActivity.class, null);
        assertFalse(again.isFinishing());
        assertTrue(shown(again, R.id.login_fram) instanceof WelcomeFragment);
    }

    @Test
    public void guestsLoginFromTheDrawerOpensCheckMobileAndSkipMakesAGuestAgain() {
        LoginActivity welcome = start(LoginActivity.class, null);
        // btn_start enters the app as a guest, without an account.
        click(welcome, R.id.btn_start);
        HomeActivity home = next(welcome, HomeActivity.class);

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.logout, 0);
        LoginActivity login = next(home, LoginActivity.class);
        assertTrue(shown(login, R.id.login_fram) instanceof CheckMobileFragment);

        click(login, R.id.txt_skip_login);
        // Skipping stores the username "Skip", which is how a guest session is recorded.
        assertEquals("Skip", prefs("user_login").getString("username", ""));
        next(login, HomeActivity.class);
    }

    @Test
    public void backKeyOnCheckMobileMakesAGuest() {
        // The extra from=login_home is what opens check mobile directly, the same way a guest's
        // drawer login does.
        LoginActivity login = start(LoginActivity.class, new Intent().putExtra("from", "login_home"));
        // Back on check mobile does not just close the screen: it records a guest and forwards to
        // HomeActivity, as the skip link does.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Skip", prefs("user_login").getString("username", ""));
        assertTrue(login.isFinishing());
        next(login, HomeActivity.class);
    }

    @Test
    public void registeredNumberGoesToPasswordLoginFilledIn() {
        // A number the server knows goes to the password login with that number already filled in.
        LoginActivity login = checkMobile("9876500002");
        assertTrue(shown(login, R.id.login_fram) instanceof LogInFragment);
        assertEquals("9876500002", text(login, R.id.input_username));
    }

    @Test
    public void checkMobileSendsEmailsAndUnknownNumbersTheirWayAndAsksForInput() {
        // An e-mail address always goes to password login, filled in, without the server having to
        // know it first.
        LoginActivity login = checkMobile("sunil.driver@example.com");
        assertTrue(shown(login, R.id.login_fram) instanceof LogInFragment);
        assertEquals("sunil.driver@example.com", text(login, R.id.input_username));

        // An unknown number goes to sign-up, with the number carried into the contact field.
        LoginActivity unknown = checkMobile("9000099999");
        assertTrue(shown(unknown, R.id.login_fram) instanceof SignUpFragment);
        assertEquals("9000099999", text(unknown, R.id.contact));

        LoginActivity empty = start(LoginActivity.class, new Intent().putExtra("from", "login_home"));
        // With nothing typed, the field shows an error and the screen stays on check mobile.
        click(empty, R.id.btn_check_sign_in);
        assertEquals("Please Enter Email Or Mobile", error(empty, R.id.input_username_check));
        assertTrue(shown(empty, R.id.login_fram) instanceof CheckMobileFragment);
    }

    @Test
    public void customerLogsInWithPasswordAndLandsOnHome() throws Exception {
        String phone = newCustomer("Kiran");
        // Only requests logged after this size count, so earlier tests' requests are ignored.
        int logged = server.accessLog.size();
        HomeActivity home = loginAs(phone, "secret1");
        assertTrue(requestsSince(logged).stream().anyMatch(l -> l.contains("login.php")));
        // No logged login.php line may contain "password=", so the password must stay out of what
        // the access log records.
        assertTrue(requestsSince(logged).stream().noneMatch(l -> l.contains("login.php") && l.contains("password=")));
        assertEquals("Kiran", prefs("user_login").getString("first_name", ""));
        assertEquals(phone, prefs("user_login").getString("username", ""));
        assertEquals("2", prefs("user_login").getString("role_id", ""));
        assertTrue(shown(home, R.id.home_fram) instanceof HomeFragment);
    }

    @Test
    public void passwordLoginShowsErrorsAndSendsNamelessUsersToTheProfile() throws Exception {
        LoginActivity login = checkMobile("9876500001");
        // The username is checked before the password: the first click reports only the empty
        // username.
        type(login, R.id.input_username, "");
        click(login, R.id.btn_sign_in);
        assertEquals("Please Enter Email Or Mobile", error(login, R.id.input_username));
        type(login, R.id.input_username, "9876500001");
        click(login, R.id.btn_sign_in);
        assertEquals("Please Enter Password", error(login, R.id.input_password));

        // A wrong password shows a toast, starts no activity and stores no customer_id.
        type(login, R.id.input_password, "wrong");
        click(login, R.id.btn_sign_in);
        waitFor(() -> "Invalid Username Or Password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", prefs("user_login").getString("customer_id", ""));

        // newCustomer("") makes an account with an empty first name; logging in with it opens
        // NewProfileFragment inside the same activity instead of HomeActivity.
        LoginActivity nameless = checkMobile(newCustomer(""));
        type(nameless, R.id.input_password, "secret1");
        click(nameless, R.id.btn_sign_in);
        waitFor(() -> shown(nameless, R.id.login_fram) instanceof NewProfileFragment);
        assertNull(shadowOf(nameless).getNextStartedActivity());
    }

    @Test
    public void googleSignInLogsInByEmail() throws Exception {
        String phone = newCustomer("Gita");
        LoginActivity login = start(LoginActivity.class, new Intent().putExtra("from", "login_home"));
        // The returned request code proves the Google picker was started with
        // CheckMobileFragment.RC_SIGN_IN.
        assertEquals(CheckMobileFragment.RC_SIGN_IN, signInWithGoogle(login, Activity.RESULT_OK, account(phone + "@example.com")));
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("Gita", prefs("user_login").getString("first_name", ""));
        // After a Google login the stored username is the e-mail, not the phone number.
        assertEquals(phone + "@example.com", prefs("user_login").getString("username", ""));
        next(login, HomeActivity.class);
    }

    @Test
    public void firstTimeGoogleUserCompletesTheProfileAndCancelledPickerDoesNothing() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent().putExtra("from", "login_home"));
        // A cancelled picker returns RESULT_CANCELED with a cancelled status; the screen and the
        // stored username stay unchanged.
        signInWithGoogle(login, Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", Status.RESULT_CANCELED));
        assertTrue(shown(login, R.id.login_fram) instanceof CheckMobileFragment);
        assertEquals("", prefs("user_login").getString("username", ""));

        // nanoTime makes the address unique, so the server has never seen it and treats it as a
        // first-time user.
        String email = "new" + System.nanoTime() + "@gmail.example";
        signInWithGoogle(login, Activity.RESULT_OK, account(email));
        waitFor(() -> shown(login, R.id.login_fram) instanceof NewProfileFragment);
        assertEquals(email, text(login, R.id.profile_email));
        // The default "x" only comes back when the key is missing, so expecting "" proves
        // first_name was stored, and stored empty.
        assertEquals("", prefs("user_login").getString("first_name", "x"));
    }

    @Test
    public void newProfileShowsTheStoredUserSavesEditsAndOpensHome() throws Exception {
        String phone = newCustomer("");
        LoginActivity login = checkMobile(phone);
        type(login, R.id.input_password, "secret1");
        click(login, R.id.btn_sign_in);
        waitFor(() -> shown(login, R.id.login_fram) instanceof NewProfileFragment);
        // The profile is filled from the stored account; newCustomer registers the e-mail as the
        // phone number plus "@example.com".
        assertEquals(phone, text(login, R.id.profile_phone_no));
        assertEquals(phone + "@example.com", text(login, R.id.profile_email));

        type(login, R.id.profile_first_name, "Asha");
        type(login, R.id.profile_last_name, "Rao");
        type(login, R.id.profile_city, "Pune");
        click(login, R.id.btn_profile_save);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("Asha", prefs("user_login").getString("first_name", ""));
        assertEquals("Pune", prefs("user_login").getString("city", ""));
        HomeActivity home = next(login, HomeActivity.class);
        // Saving the profile opens home with from_welcome "yes", as an automatic login does.
        assertEquals("yes", home.getIntent().getStringExtra("from_welcome"));
    }

    @Test
    public void newProfileAsksForNamesAndShowsTheServersRefusal() throws Exception {
        LoginActivity login = checkMobile(newCustomer(""));
        type(login, R.id.input_password, "secret1");
        click(login, R.id.btn_sign_in);
        waitFor(() -> shown(login, R.id.login_fram) instanceof NewProfileFragment);

        // The first name is checked before the last name; a last name of one space is refused as
        // empty.
        click(login, R.id.btn_profile_save);
        assertEquals("Enter First Name", error(login, R.id.profile_first_name));
        type(login, R.id.profile_first_name, "Asha");
        type(login, R.id.profile_last_name, " ");
        click(login, R.id.btn_profile_save);
        assertEquals("Enter Last Name", error(login, R.id.profile_last_name));

        type(login, R.id.profile_last_name, "Rao");
        // This e-mail belongs to another account, so the server refuses the save: a toast, nothing
        // stored, no activity started.
        type(login, R.id.profile_email, "ravi.driver@example.com");
        click(login, R.id.btn_profile_save);
        waitFor(() -> "Email Already Registered".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", prefs("user_login").getString("first_name", "x"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void leavingEachScreenBeforeItsAnswerArrivesDoesNotCrash() throws Exception {
        // Each block clicks, presses back at once and lets answerArrives deliver the answer to the
        // screen that has gone; the test passes only if nothing throws.
        LoginActivity check = start(LoginActivity.class, new Intent().putExtra("from", "login_home"));
        type(check, R.id.input_username_check, "9876500002");
        int logged = server.accessLog.size();
        check.findViewById(R.id.btn_check_sign_in).performClick();
        check.onBackPressed();
        answerArrives(logged, "check_mobile.php");

        LoginActivity login = checkMobile("9876500002");
        type(login, R.id.input_password, "driver456");
        logged = server.accessLog.size();
        login.findViewById(R.id.btn_sign_in).performClick();
        login.onBackPressed();
        answerArrives(logged, "login.php");

        LoginActivity google = start(LoginActivity.class, new Intent().putExtra("from", "login_home"));
        ((ViewGroup) google.findViewById(R.id.SignInButton)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(google).getNextStartedActivityForResult();
        // This start was already taken as a result request; draining it here too leaves only later
        // starts in the plain started-activity list.
        shadowOf(google).getNextStartedActivity();
        Intent picked = account(newCustomer("Hari") + "@example.com");
        logged = server.accessLog.size();
        shadowOf(google).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        google.onBackPressed();
        answerArrives(logged, "GmailLogin");

        HomeActivity home = loginAs(newCustomer("Uma"), "secret1");
        // The drawer helper opens the change-password screen inside HomeActivity.
        drawer(home, R.id.change_password);
        type(home, R.id.old_pass, "secret1");
        type(home, R.id.new_pass, "secret2");
        type(home, R.id.confirm_pass, "secret2");
        logged = server.accessLog.size();
        home.findViewById(R.id.btn_change_pass).performClick();
        home.onBackPressed();
        answerArrives(logged, "change_password.php");
    }

    /** Opens check mobile as a guest's "Login" does, and continues with the given number or e-mail. */
    static LoginActivity checkMobile(String user) {
        LoginActivity login = start(LoginActivity.class, new Intent().putExtra("from", "login_home"));
        type(login, R.id.input_username_check, user);
        click(login, R.id.btn_check_sign_in);
        // The server's answer arrives later, so this waits until check mobile has been replaced by
        // the next fragment.
        waitFor(() -> !(shown(login, R.id.login_fram) instanceof CheckMobileFragment));
        return login;
    }

    /** Taps Google's button and hands LoginActivity the result as Google's sign-in screen does; returns the request code. */
    static int signInWithGoogle(LoginActivity login, int resultCode, Intent result) {
        ((ViewGroup) login.findViewById(R.id.SignInButton)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(picker.intent, resultCode, result);
        // Idling the main looper runs the work that receiving the result posts, so the answer's
        // effects are visible when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return picker.requestCode;
    }

    /** The result intent Google sign-in hands back for the picked account. */
    static Intent account(String email) throws Exception {
        // The account is built from JSON by the library's static factory; expirationTime is in
        // seconds, one hour ahead, e.g. a clock of 5,000 ms gives 5 + 3600 = 3605.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"email\":\"" + email + "\",\"expirationTime\":\""
                + (System.currentTimeMillis() / 1000 + 3600) + "\",\"grantedScopes\":[\"email\"],\"obfuscatedIdentifier\":\"" + email + "\"}");
        // The account and the success status go under the extras the sign-in library reads from a
        // picker result.
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }
}
