/*
 * Tests sign-up with an SMS code, its form checks, the refusal of registered or invalid numbers,
 * the referral IMEI check, and leaving screens before their answers under Robolectric. Each code
 * sent is logged under the tag "FirebaseAuth", so tests read the code from the last such log entry
 * and count entries to see how many codes were sent. New phone numbers come from the static
 * counter phones, and READ_PHONE_STATE must be granted before sign-up proceeds past its permission
 * request. Reached through LoginTest.checkMobile with an unknown number, the sign-up form lives in
 * SignUpFragment and switches from its register section to its verify section once a code is sent.
 */
package u.primecabs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Random;

public class SignUpTest extends AppTestBase {
    /**
     * Starts at 8100000000 plus a random multiple of 10 below 900000000, e.g. 12345 gives
     * 8100123450; every ++ yields a new ten-digit number starting with 8, shared by all tests in
     * the run.
     */
    static long phones = 8100000000L + new Random().nextInt(90000000) * 10L;

    @Test
    public void newCustomerSignsUpWithTheSmsCodeAndCompletesTheProfile() {
        // Without this permission the sign-up click only asks for it and checks nothing (see
        // signUpFormShowsItsChecksInOrder).
        grantPhoneState();
        String phone = String.valueOf(++phones);
        LoginActivity login = LoginTest.checkMobile(phone);
        fill(login, "Lata", phone + "@mail.example", "secret1", "secret1");

        // Clicking the terms checkbox opens a dialog whose WebView loads the policy; agreeing
        // closes it and leaves the box checked.
        click(login, R.id.checkbox_terms);
        Dialog terms = ShadowDialog.getLatestDialog();
        WebView policy = terms.findViewById(R.id.sign_up_description);
        // The policy text is loaded asynchronously, so its data is awaited before it is checked.
        waitFor(() -> shadowOf(policy).getLastLoadData() != null);
        assertTrue(terms.isShowing() && shadowOf(policy).getLastLoadData().data.contains("We never sell them"));
        terms.findViewById(R.id.btn_agree).performClick();
        assertFalse(terms.isShowing());
        assertTrue(((CheckBox) login.findViewById(R.id.checkbox_terms)).isChecked());

        click(login, R.id.btn_sign_up);
        // Once the code is sent, the verify section replaces the register section.
        waitFor(() -> login.findViewById(R.id.linear_verify).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.findViewById(R.id.linear_register).getVisibility());
        // The resend link shows a countdown of about 30 seconds, so right after sending it reads
        // at least 29.
        assertTrue(Integer.parseInt(resend(login)) >= 29);

        type(login, R.id.edt_otp, smsCode());
        click(login, R.id.btn_conf_otp);
        waitFor(() -> shown(login, R.id.login_fram) instanceof NewProfileFragment);
        assertEquals(phone, prefs("user_login").getString("username", ""));
        assertEquals("Lata", prefs("user_login").getString("first_name", ""));
        assertEquals("Lata", LoginTest.text(login, R.id.profile_first_name));
        // Sign-up logs the user in without any logged login.php request carrying this phone and a
        // password.
        assertTrue(requestsSince(0).stream().noneMatch(l -> l.contains("login.php") && l.contains(phone) && l.contains("password=")));
    }

    @Test
    public void signUpFormShowsItsChecksInOrder() {
        LoginActivity login = LoginTest.checkMobile(String.valueOf(++phones));
        click(login, R.id.btn_sign_up);
        // Without the permission the click requests READ_PHONE_STATE and no field gets an error
        // yet.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, shadowOf(login).getLastRequestedPermission().requestedPermissions);
        assertNull(LoginTest.error(login, R.id.sign_first_name));

        grantPhoneState();
        // Each row is a field's id name, the text typed, and the error expected after clicking
        // sign-up, or null when the text is valid and the next field is checked; the rows follow
        // the order in which the form reports errors.
        String[][] steps = {
                {"sign_first_name", " ", "Enter First Name"}, {"sign_first_name", "Lata", null},
                {"sign_last_name", " ", "Enter Last Name"}, {"sign_last_name", "Rao", null},
                {"email", "", "Enter Email"}, {"email", "lata@", "Invalide Email Id"}, {"email", "lata@mail.example", null},
                {"contact", "", "Enter Mobile"}, {"contact", "98765", "Incorrect mobile number"}, {"contact", "9000012345", null},
                {"password", "", "Enter Password"}, {"password", "abc", "Password Length Must Be 6 Digits"}, {"password", "secret1", null},
                {"confirm_password", "", "Enter Password"}, {"confirm_password", "secret2", null}};
        for (String[] step : steps) {
            // Turns each id name into its R.id value in the app's package.
            int id = login.getResources().getIdentifier(step[0], "id", "u.primecabs");
            type(login, id, step[1]);
            if (step[2] != null) {
                click(login, R.id.btn_sign_up);
                assertEquals(step[2], LoginTest.error(login, id));
            }
        }
        click(login, R.id.btn_sign_up);
        // The terms are checked before the passwords are compared.
        assertEquals("You Not Accept Terms & Condition", ShadowToast.getTextOfLatestToast());
        click(login, R.id.checkbox_terms);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
        click(login, R.id.btn_sign_up);
        assertEquals("Password Not Matching", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts sent a code.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAuth").isEmpty());
    }

    @Test
    public void wrongCodeIsRefusedAndResendSendsANewCode() {
        grantPhoneState();
        String phone = String.valueOf(++phones);
        LoginActivity login = LoginTest.checkMobile(phone);
        fill(login, "Lata", phone + "@mail.example", "secret1", "secret1");
        agree(login);
        click(login, R.id.btn_sign_up);
        waitFor(() -> login.findViewById(R.id.linear_verify).getVisibility() == View.VISIBLE);

        click(login, R.id.btn_conf_otp);
        assertEquals("Enter Valid Code", LoginTest.error(login, R.id.edt_otp));
        String first = smsCode();
        // Whatever the real code is, the one typed differs from it: 111111 when the real code is
        // 000000, else 000000.
        type(login, R.id.edt_otp, first.equals("000000") ? "111111" : "000000");
        click(login, R.id.btn_conf_otp);
        waitFor(() -> "Incorrect OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(login, R.id.login_fram) instanceof SignUpFragment);

        // A resend during the countdown sends nothing, so one code is still logged.
        click(login, R.id.txt_resend);
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAuth").size());
        // Thirty seconds of main-looper time end the countdown and re-enable the link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("Resend OTP", resend(login));
        click(login, R.id.txt_resend);
        assertEquals(2, ShadowLog.getLogsForTag("FirebaseAuth").size());
        // The newest code is accepted after a resend.
        type(login, R.id.edt_otp, smsCode());
        click(login, R.id.btn_conf_otp);
        waitFor(() -> shown(login, R.id.login_fram) instanceof NewProfileFragment);
    }

    @Test
    public void registeredOrInvalidNumbersGetNoCode() throws Exception {
        grantPhoneState();
        LoginActivity login = LoginTest.checkMobile("9876500001");
        // The sign-up link on the password login opens the same SignUpFragment.
        click(login, R.id.btn_login_sign_up);
        assertTrue(shown(login, R.id.login_fram) instanceof SignUpFragment);
        String registered = newCustomer("Old");
        fill(login, "Lata", "lata@mail.example", "secret1", "secret1");
        // A number that already has an account is refused before any code is sent.
        type(login, R.id.contact, registered);
        agree(login);
        click(login, R.id.btn_sign_up);
        waitFor(() -> "Mobile Number Registered, Please Cheeck It.".equals(ShadowToast.getTextOfLatestToast()));

        // A number with letters is refused by the server's check; the loading layout is hidden
        // again and the form stays open.
        type(login, R.id.contact, "98765abcde");
        click(login, R.id.btn_sign_up);
        waitFor(() -> "Please Enter Valid Mobile Number".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, LoginActivity.linearLayout.getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.linear_register).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAuth").isEmpty());
    }

    @Test
    public void referralCodeFirstChecksTheImeiOfSimSlotsZeroAndOne() throws Exception {
        String used = String.valueOf(++phones);
        // Seeds an account whose stored IMEIs are IMEI-A and IMEI-B.
        post("sign_up.php", "phone_no=" + used + "&password=secret1&first_name=Old&last_name=User&imei=IMEI-A,IMEI-B");
        grantPhoneState();
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Slot 0 matches the seeded account and slot 1 does not; the warning still appears, so a
        // match in either slot counts.
        shadowOf(telephony).setDeviceId(0, "IMEI-A");
        shadowOf(telephony).setDeviceId(1, "IMEI-C");

        String phone = String.valueOf(++phones);
        LoginActivity login = LoginTest.checkMobile(phone);
        fill(login, "Lata", phone + "@mail.example", "secret1", "secret1");
        type(login, R.id.refferal_code, "DRV0001");
        agree(login);
        click(login, R.id.btn_sign_up);
        // The terms dialog was the latest dialog before, so this waits for one that has a message
        // view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_txt_message) != null);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("You are not eligible for reffer code benefits", ((TextView) warning.findViewById(R.id.dialog_txt_message)).getText().toString());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAuth").isEmpty());

        // Accepting the warning continues the sign-up and sends the code.
        warning.findViewById(R.id.dialog_btn_yes).performClick();
        waitFor(() -> login.findViewById(R.id.linear_verify).getVisibility() == View.VISIBLE);
        assertFalse(warning.isShowing());
        type(login, R.id.edt_otp, smsCode());
        click(login, R.id.btn_conf_otp);
        waitFor(() -> shown(login, R.id.login_fram) instanceof NewProfileFragment);
        // The server now knows slot 1's IMEI too, so it was stored with the new account.
        assertTrue(post("check_imei.php", "imei=IMEI-C").contains("\"success\":true"));
    }

    @Test
    public void leavingEachScreenBeforeItsAnswerArrivesIsSafe() throws Exception {
        grantPhoneState();
        String phone = String.valueOf(++phones);
        LoginActivity login = LoginTest.checkMobile(phone);
        fill(login, "Lata", phone + "@mail.example", "secret1", "secret1");
        agree(login);
        leaveBeforeTheAnswer(login, R.id.btn_sign_up, "check_mobile.php");

        String other = String.valueOf(++phones);
        LoginActivity coded = LoginTest.checkMobile(other);
        fill(coded, "Lata", other + "@mail.example", "secret1", "secret1");
        agree(coded);
        coded.findViewById(R.id.btn_sign_up).performClick();
        // the number's check is answered and the code is sent; the screen is left before it hears so
        long end = System.currentTimeMillis() + 15000;
        while (ShadowLog.getLogsForTag("FirebaseAuth").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The screen is left right after the code is sent, before the app hears of it.
        coded.getSupportFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAuth").size());

        String customer = newCustomer("Usha");
        LoginActivity forgot = LoginTest.checkMobile(customer);
        click(forgot, R.id.txt_forgot_password);
        type(forgot, R.id.edt_send_otp_mobile, customer);
        leaveBeforeTheAnswer(forgot, R.id.btn_send_otp, "send_otp.php");
        // After leaving, the forgot-password screen is opened again and used to the end.
        click(forgot, R.id.txt_forgot_password);
        type(forgot, R.id.edt_send_otp_mobile, customer);
        click(forgot, R.id.btn_send_otp);
        waitFor(() -> shown(forgot, R.id.login_fram) instanceof OTPFragment);
        type(forgot, R.id.edt_otp, ForgotPasswordTest.sentCode(forgot));
        click(forgot, R.id.btn_conf_otp);
        type(forgot, R.id.forgot_new_pass, "newpass1");
        type(forgot, R.id.forgot_confirm_pass, "newpass1");
        leaveBeforeTheAnswer(forgot, R.id.btn_forgot, "change_password.php");

        LoginActivity nameless = LoginTest.checkMobile(newCustomer(""));
        type(nameless, R.id.input_password, "secret1");
        click(nameless, R.id.btn_sign_in);
        waitFor(() -> shown(nameless, R.id.login_fram) instanceof NewProfileFragment);
        type(nameless, R.id.profile_first_name, "Asha");
        leaveBeforeTheAnswer(nameless, R.id.btn_profile_save, "update_profile.php");
    }

    /** Taps the button and goes back at once; the answer then lands on the screen that was left. */
    static void leaveBeforeTheAnswer(LoginActivity login, int button, String endpoint) throws InterruptedException {
        // The log size taken before the click lets leaveBeforeAnswer wait for this click's request
        // only.
        int from = server.accessLog.size();
        login.findViewById(button).performClick();
        leaveBeforeAnswer(login, from, endpoint);
    }

    static void grantPhoneState() {
        // The permission is granted on the application, so it applies to every later activity in
        // the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Fills every field but contact and the referral code; the last name is always "Rao".
     */
    static void fill(LoginActivity login, String first, String email, String password, String confirm) {
        type(login, R.id.sign_first_name, first);
        type(login, R.id.sign_last_name, "Rao");
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        type(login, R.id.confirm_password, confirm);
    }

    static void agree(LoginActivity login) {
        // Ticks the terms by agreeing in the dialog the checkbox opens.
        click(login, R.id.checkbox_terms);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
    }

    static String resend(LoginActivity login) {
        // Returns either the countdown seconds or "Resend OTP" once it has ended.
        return ((TextView) login.findViewById(R.id.txt_resend)).getText().toString();
    }

    /** The code in the last SMS the Firebase stand-in sent. */
    static String smsCode() {
        // Each code sent adds one entry under this tag; with none, get(-1) throws.
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("FirebaseAuth");
        String text = sms.get(sms.size() - 1).msg;
        // The code is the last six characters of the entry's message.
        return text.substring(text.length() - 6);
    }

}
