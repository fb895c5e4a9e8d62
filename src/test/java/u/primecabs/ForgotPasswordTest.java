/*
 * Walks LoginActivity's forgot-password flow through the fragments it shows in login_fram:
 * SendOTPFragment takes the mobile number, OTPFragment takes the code, ForgotFragment takes the
 * new password, and LogInFragment comes back at the end. The first test runs that path with a
 * newly registered customer and then signs in with the new password. The second test gives each
 * screen bad input and checks the field error or toast it produces before moving on.
 */
package u.primecabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ForgotPasswordTest extends AppTestBase {

    @Test
    public void forgottenPasswordIsResetWithTheCodeAndTheNewOneLogsIn() throws Exception {
        String phone = newCustomer("Usha");
        LoginActivity login = LoginTest.checkMobile(phone);
        click(login, R.id.txt_forgot_password);
        assertTrue(shown(login, R.id.login_fram) instanceof SendOTPFragment);

        type(login, R.id.edt_send_otp_mobile, phone);
        click(login, R.id.btn_send_otp);
        // The OTP screen appears only after the server answers the send request, so the test waits
        // for it instead of asserting at once.
        waitFor(() -> shown(login, R.id.login_fram) instanceof OTPFragment);
        type(login, R.id.edt_otp, sentCode(login));
        click(login, R.id.btn_conf_otp);
        assertTrue(shown(login, R.id.login_fram) instanceof ForgotFragment);

        type(login, R.id.forgot_new_pass, "newpass1");
        type(login, R.id.forgot_confirm_pass, "newpass1");
        click(login, R.id.btn_forgot);
        waitFor(() -> shown(login, R.id.login_fram) instanceof LogInFragment);
        // After the reset the login form already holds the same phone, so only the password is
        // typed next.
        assertEquals(phone, LoginTest.text(login, R.id.input_username));

        type(login, R.id.input_password, "newpass1");
        click(login, R.id.btn_sign_in);
        // Sign-in is complete once LoginActivity starts another activity; the first_name saved in
        // the user_login preferences then shows which account signed in.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("Usha", prefs("user_login").getString("first_name", ""));
        next(login, HomeActivity.class);
    }

    @Test
    public void forgotPasswordScreensRefuseBadInput() throws Exception {
        LoginActivity login = LoginTest.checkMobile("9876500002");
        click(login, R.id.txt_forgot_password);
        click(login, R.id.btn_send_otp);
        assertEquals("Enter Mobile", LoginTest.error(login, R.id.edt_send_otp_mobile));
        type(login, R.id.edt_send_otp_mobile, "98765");
        click(login, R.id.btn_send_otp);
        assertEquals("Incorrect mobile number", LoginTest.error(login, R.id.edt_send_otp_mobile));
        // This number has a valid length but belongs to no customer, so it passes the local checks
        // and only the server's reply produces the toast.
        type(login, R.id.edt_send_otp_mobile, "9000000000");
        click(login, R.id.btn_send_otp);
        waitFor(() -> "Mobile Number Not Registered".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(login, R.id.login_fram) instanceof SendOTPFragment);

        String phone = newCustomer("Usha");
        type(login, R.id.edt_send_otp_mobile, phone);
        click(login, R.id.btn_send_otp);
        waitFor(() -> shown(login, R.id.login_fram) instanceof OTPFragment);
        // Always types a code that differs from the sent one: if the sent code is 123456 it types
        // 654321, otherwise it types 123456.
        type(login, R.id.edt_otp, sentCode(login).equals("123456") ? "654321" : "123456");
        click(login, R.id.btn_conf_otp);
        assertEquals("OTP Incorrect", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edt_otp, sentCode(login));
        click(login, R.id.btn_conf_otp);

        // Each row is new password, confirmation, expected error and the id name of the field that
        // shows it; each row passes the checks the previous row failed.
        String[][] steps = {{"", "", "Please Enter New PassWord", "forgot_new_pass"},
                {"abc", "", "Please Confirm PassWord", "forgot_confirm_pass"},
                {"abc", "abc", "Please Enter At Leat 6 Digit PassWord", "forgot_new_pass"}};
        for (String[] step : steps) {
            type(login, R.id.forgot_new_pass, step[0]);
            type(login, R.id.forgot_confirm_pass, step[1]);
            click(login, R.id.btn_forgot);
            // getIdentifier turns the row's id name into its resource id, so "forgot_confirm_pass"
            // checks the error on R.id.forgot_confirm_pass.
            assertEquals(step[2], LoginTest.error(login, login.getResources().getIdentifier(step[3], "id", "u.primecabs")));
        }
        type(login, R.id.forgot_new_pass, "newpass1");
        type(login, R.id.forgot_confirm_pass, "newpass2");
        click(login, R.id.btn_forgot);
        // Both passwords pass the length check but differ, so the refusal comes as a toast rather
        // than a field error.
        assertEquals("Your Both PassWord Not Matching", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(login, R.id.login_fram) instanceof ForgotFragment);
    }

    /** The code that send_otp.php answered, as the server texts it to the phone. */
    static String sentCode(LoginActivity login) {
        // The otp argument is read from whichever fragment is in login_fram, so callers use this
        // only while OTPFragment is shown.
        return shown(login, R.id.login_fram).getArguments().getString("otp");
    }
}
