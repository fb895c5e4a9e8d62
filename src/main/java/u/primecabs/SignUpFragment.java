/*
 * Runs the sign-up screen: it checks the form, asks the backend about the device identifier and
 * the mobile number, confirms the number by SMS through Firebase phone auth, then posts the
 * account and logs straight in. Control goes from the sign-up button to check_imei (only when a
 * referral code is entered) or to check_mobile, then to sendVerificationCode, the mCallbacks
 * events, the confirm button, finel_step, sign_up_data and login. login saves the profile and
 * opens NewProfileFragment. The fields code, codeSent, token, resend_status and imei_number carry
 * state between these asynchronous steps. While a request is pending, the activity window is made
 * untouchable and LoginActivity.linearLayout is shown, and each response or error path clears or
 * hides them again.
 */
package u.primecabs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must already have set the static LoginActivity.linearLayout, because
 * onCreateView dereferences it at once. Its layout must also contain login_fram, since later
 * screens replace that container.
 */
public class SignUpFragment extends Fragment {


    LinearLayout linear_signup_view,linear_register,linear_verify;
    TextView txt_resend;
    /**
     * The sign-up form inputs, plus edt_otp, which takes the SMS code in the verify panel that
     * replaces the register panel after onCodeSent.
     */
    TextInputEditText sign_last_name,sign_first_name,email,contact,password,confirm_password,refferal_code,edt_otp;
    Button btn_sign_up,btn_conf_otp;
    /**
     * msg is overwritten by every response or error and holds only the latest text. imei_number is
     * built on each sign-up click and read later by finel_step, so it must be set before
     * verification ends.
     */
    String msg,imei_number;
    CheckBox checkbox_terms;
    CarsApi apiObject = new CarsApi();
    /**
     * code holds the SMS code that Firebase retrieved by itself; while it is empty, the confirm
     * button goes through credential sign-in instead. resend_status is "1" only after a resend
     * countdown has finished.
     */
    String baseUrl = apiObject.getBaseUrl(),code="",resend_status="0";
    String url;
    Boolean request_status;
    /**
     * The policy dialog, built once in onCreateView and reopened by policy_dialog. check_imei
     * declares its own local d that hides this field inside that method.
     */
    Dialog d;
    WebView sign_up_description;
    TelephonyManager telephonyManager;

    ArrayList<PolicyDetails> arrayList;
    FirebaseAuth mAuth;

    /**
     * Request code passed with the READ_PHONE_STATE permission request on the sign-up button.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 1;


    /**
     * Resend token from the latest onCodeSent. resendVerificationCode passes it back so Firebase
     * sends a fresh SMS for the same number.
     */
    PhoneAuthProvider.ForceResendingToken token;

    /**
     * Verification id from the latest onCodeSent. The confirm button pairs it with the typed code
     * to build a PhoneAuthCredential.
     */
    String codeSent;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up,container,false);

        btn_conf_otp = view.findViewById(R.id.btn_conf_otp);
        edt_otp = view.findViewById(R.id.edt_otp);
        txt_resend=view.findViewById(R.id.txt_resend);
        linear_register=view.findViewById(R.id.linear_register);
        linear_verify=view.findViewById(R.id.linear_verify);

        btn_sign_up = view.findViewById(R.id.btn_sign_up);
        sign_last_name = view.findViewById(R.id.sign_last_name);
        sign_first_name = view.findViewById(R.id.sign_first_name);
        email = view.findViewById(R.id.email);
        contact = view.findViewById(R.id.contact);
        password = view.findViewById(R.id.password);
        confirm_password = view.findViewById(R.id.confirm_password);
        refferal_code = view.findViewById(R.id.refferal_code);


        linear_signup_view = view.findViewById(R.id.linear_signup_view);
        mAuth= FirebaseAuth.getInstance();


        // The dialog is created once per view. Agreeing ticks the checkbox, and policy_dialog only
        // shows it again.
        d = new Dialog(getContext());
        d.setContentView(R.layout.policy_dialog_single);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // copyFrom starts from the window's current attributes so that only width and height
        // change. The attributes are applied at the end of setup, after the agree listener is
        // wired.
        layoutParams.copyFrom(d.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // A caller can pre-fill the mobile field through the "mobile" argument. Without arguments,
        // or without that key, the field stays empty.
        if(getArguments()!=null){
       String phone = getArguments().getString("mobile");
       if (phone!=null){
           contact.setText(phone);
       }

        }



        Button sign_agree = d.findViewById(R.id.btn_agree);
        sign_up_description = d.findViewById(R.id.sign_up_description);
        // The shared indicator stays visible until privacy_policy's response or error hides it.
        LoginActivity.linearLayout.setVisibility(View.VISIBLE);
        InternetCheckingFragment.internet_checking(getActivity(),"");
        // The listener reads checkbox_terms only when clicked, which is after the field is
        // assigned further down, so the order of setup here is safe at run time.
        sign_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkbox_terms.setChecked(true);
                d.dismiss();
            }
        });
        d.getWindow().setAttributes(layoutParams);



        // Fetching the policy now fills the dialog's WebView before the user can open it from the
        // checkbox.
        privacy_policy();



        // Returning false lets the touch carry on to the child views after the keyboard is hidden,
        // so fields and buttons still react.
        linear_signup_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LoginActivity.hideSoftKeyboard(getActivity());
                return false;
            }
        });


        checkbox_terms = view.findViewById(R.id.checkbox_terms);

        // A tap on the checkbox goes to policy_dialog, which unchecks it and shows the dialog. The
        // box ends up ticked only through the dialog's agree button.
        checkbox_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                policy_dialog();
            }
        });

        btn_sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reffer = refferal_code.getText().toString();
                String email1 = email.getText().toString();
               final String phone = contact.getText().toString();

                String pass = password.getText().toString();
                String confirm_pass = confirm_password.getText().toString();

                // The device identifiers need READ_PHONE_STATE. Without it, this click only
                // requests the permission and returns, so the user must tap sign up again after
                // granting it; no field is validated on that first tap.
                telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
                if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                    return;
                }

                String imei1;
                String imei2;
                // From Android M on, slots 0 and 1 are read. String.valueOf turns a null slot 0
                // into the text "null", while slot 1 stays null when absent. Older versions have a
                // single id, and the second is set to empty.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    imei1 = String.valueOf(telephonyManager.getDeviceId(0));
                    imei2 = telephonyManager.getDeviceId(1);
                } else {
                    imei1 = telephonyManager.getDeviceId();
                    imei2 ="";
                }

                // Joins the ids with a comma when a second one exists. For example, "A" and "B"
                // give "A,B", while "A" with no second id gives just "A".
                if (imei2 == null || imei2.equals("")) {
                    imei_number = imei1;
                } else {
                    imei_number = imei1 + "," + imei2;
                }

                // The checks run in order and only the first failure is shown. For example, valid
                // names and email with the phone "98765" give "Incorrect mobile number", and the
                // password is not checked on that tap. The phone must be exactly 10 characters,
                // and the password at least 6.
                if ((sign_first_name.getText().toString().trim().equals(""))) {
                    sign_first_name.setError("Enter First Name");
                }else if ((sign_last_name.getText().toString().trim().equals(""))) {
                    sign_last_name.setError("Enter Last Name");
                }else if (email1.equals("")) {
                    email.setError("Enter Email");
                } else if (!isEmailValid(email1)) {
                    email.setError("Invalide Email Id");
                } else if (phone.equals("")) {
                    contact.setError("Enter Mobile");
                } else if (phone.length() != 10) {
                    contact.setError("Incorrect mobile number");
                } else if (pass.equals("")) {
                    password.setError("Enter Password");
                } else if (pass.length() < 6) {
                    password.setError("Password Length Must Be 6 Digits");
                } else if (confirm_pass.equals("")) {
                    confirm_password.setError("Enter Password");
                }else if (!checkbox_terms.isChecked()){
                    Toast.makeText(getContext(), "You Not Accept Terms & Condition", Toast.LENGTH_SHORT).show();

                } else if (pass.equals(confirm_pass)){
                    LoginActivity.linearLayout.setVisibility(View.VISIBLE);

                    // Without a referral code, the window is locked and the mobile check starts at
                    // once. With one, check_imei runs first and decides itself whether to continue
                    // to check_mobile.
                    if (reffer.equals("")){
                        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        check_mobile(phone);

                    }else {
                        check_imei(phone,email1,imei1,imei_number,reffer,pass);

                    }


                }else {
                    Toast.makeText(getContext(), "Password Not Matching", Toast.LENGTH_SHORT).show();
                }
            }
        });

        txt_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend works only after a countdown has set "1". Resetting it to "0" first makes
                // further taps do nothing until this new 30-second countdown finishes. The label
                // shows whole seconds, so 29999 ms left reads "29".
                if (resend_status.equals("1")){
                    resend_status = "0";
                    resendVerificationCode(contact.getText().toString(), token);
                    new CountDownTimer(30000, 1000) {

                        public void onTick(long millisUntilFinished) {
                            txt_resend.setText(millisUntilFinished / 1000 + "");
                        }

                        public void onFinish() {
                            txt_resend.setText("Resend OTP!");
                            resend_status = "1";
                        }
                    }.start();

                }

            }
        });

        btn_conf_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty check uses the raw text, but the comparison below uses the trimmed
                // text, so a code typed with spaces still matches.
                if (edt_otp.getText().toString().equals("")){
                    edt_otp.setError("Enter Valid Code");
                }else {
                    String enteredCode = edt_otp.getText().toString().trim();

                    // A non-empty code means Firebase retrieved the SMS itself, so the typed value
                    // is compared locally and Firebase sign-in is skipped. Otherwise codeSent, set
                    // by onCodeSent, and the typed code form the credential that SigninWithPhone
                    // checks.
                    if (code!=null && !code.equals("")){

                        if (code.equals(enteredCode)){

                            finel_step();
                        }else {
                            Toast.makeText(getContext(), "Incorrect Verification Code", Toast.LENGTH_SHORT).show();
                        }


                    }else {
                        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(codeSent, enteredCode);
                        SigninWithPhone(credential);

                    }

                }
            }
        });

        return view;
    }


    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // URL-encode a value for use in a query string
    private String encode(String value) {
        // A null value passes through as null. UTF-8 is always supported, so the catch falls back
        // to the raw value only in theory. For example, "a b&c" becomes "a+b%26c".
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }



// send verification code to registered mobile number

    private void sendVerificationCode(String number) {
        // The entered 10-digit number gets the "+91" prefix. Firebase waits up to 60 seconds for
        // the SMS, and every outcome arrives through mCallbacks, bound to the activity.
        String phone_no="+91"+number;
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phone_no,
                60,
                TimeUnit.SECONDS,
                getActivity(),
                mCallbacks
        );
    }

    //the callback to detect the verification status
    PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks
            = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        // Called when Firebase finishes verification without the user typing a code. The isAdded
        // guard stops the handler from touching views once the fragment has left its activity.
        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
            if (!isAdded()) {
                return;
            }
            //getting the code sent by SMS
             code = phoneAuthCredential.getSmsCode();

            // When an SMS code came back, it fills the OTP field and waits for the confirm button,
            // which then compares it locally. A null code means verification was instant with no
            // SMS, so registration goes straight to finel_step.
            if (code!=null){
                edt_otp.setText(code);
            } else {
                finel_step();
            }
        }

        // The shared indicator is hidden before the isAdded check, so it goes away even if the
        // fragment is gone. Every failure, whatever its cause, is reported as an invalid mobile
        // number after the window is unlocked.
        @Override
        public void onVerificationFailed(FirebaseException e) {
            LoginActivity.linearLayout.setVisibility(View.GONE);
            if (!isAdded()) {
                return;
            }
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            Toast.makeText(getContext(), "Please Enter Valid Mobile Number", Toast.LENGTH_LONG).show();

        }


        // Keeps the verification id and resend token, swaps the register panel for the verify
        // panel, and locks resend for 30 seconds. A resend calls this again, which replaces
        // codeSent and token and starts another countdown.
        @Override
        public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(s, forceResendingToken);
            LoginActivity.linearLayout.setVisibility(View.GONE);
            if (!isAdded()) {
                return;
            }
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            Snackbar.make(LoginActivity.linearLayout, "SMS Send Successfull", Snackbar.LENGTH_LONG).show();

            codeSent = s;
            token = forceResendingToken;



            linear_register.setVisibility(View.GONE);
            linear_verify.setVisibility(View.VISIBLE);



            new CountDownTimer(30000, 1000) {

                public void onTick(long millisUntilFinished) {
                    txt_resend.setText(millisUntilFinished / 1000 + "");
                }

                public void onFinish() {
                    txt_resend.setText("Resend OTP");
                    resend_status = "1";
                }
            }.start();
        }
    };



    // resend otp

    private void resendVerificationCode(String number, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
        // Same request as sendVerificationCode, but passing the stored token makes Firebase send a
        // new SMS instead of treating it as a repeat. Results come back through the same
        // mCallbacks, so codeSent and token are refreshed there.
        String phone_no="+91"+number;
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phone_no,
                60,
                TimeUnit.SECONDS,
                getActivity(),
                mCallbacks,
                forceResendingToken);
    }




    /**
     * Firebase checks the credential. Only a successful sign-in continues to finel_step, and any
     * failure, including an expired code, is shown as "Incorrect OTP".
     */
    private void SigninWithPhone(PhoneAuthCredential credential) {

        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (!isAdded()) {
                            return;
                        }
                        if (task.isSuccessful()) {

                            finel_step();
                        } else {
                            Toast.makeText(getContext(),
                                    "Incorrect OTP", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }



    // finel step regisstration

    public void finel_step(){

        // Reads the fields as they stand now, not as they were when verification started. It
        // always sends status "1" and the imei_number built on the last sign-up click.
        LoginActivity.linearLayout.setVisibility(View.VISIBLE);
        String reffer = refferal_code.getText().toString();
        String email1 = email.getText().toString();
        String phone = contact.getText().toString();
        String pass = password.getText().toString();
        String first_name = sign_first_name.getText().toString();
        String last_name = sign_last_name.getText().toString();
        sign_up_data(email1,phone,pass,"1",imei_number,reffer,first_name,last_name);


    }

    // request an otp from the server and open the otp screen

    public void send_otp(final String phone_no, final String email,String status, final String both_imei,final String reffer,final String password,final String first_name,final String last_name){
        // Email, referral and password are URL-encoded, while phone_no goes into the form body as
        // given. On success, every sign-up value and the server's OTP are passed to OTPFragment in
        // its arguments, and the back stack lets back return here.
        url = baseUrl + "send_otp.php";
        final String body = "phone_no=" + phone_no+"&email="+encode(email)+"&reffer="+encode(reffer)+"&pass="+encode(password);
        RequestQueue queue = CarsApi.requestQueue(getContext());
        arrayList = new ArrayList<>();
        queue.add(new CarsApi.FormRequest(url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded()) {
                    return;
                }
                try {
                    msg = response.getString("message");
                    request_status = response.getBoolean("success");

                    // The window is unlocked before the branch, so both outcomes leave it
                    // touchable. A JSONException further down unlocks it again in the catch.
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                    if (request_status) {
                        String output = response.getString("OTP");

                        LoginActivity.linearLayout.setVisibility(View.GONE);

                        Bundle bundle = new Bundle();
                        bundle.putString("from","sign_up");
                        bundle.putString("otp",output);
                        bundle.putString("phone_no",phone_no);
                        bundle.putString("email",email);
                        bundle.putString("password",password);
                        bundle.putString("reffer",reffer);
                        bundle.putString("imei",both_imei);
                        bundle.putString("first_name",first_name);
                        bundle.putString("last_name",last_name);

                        OTPFragment fragment = new OTPFragment();

                        fragment.setArguments(bundle);
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.login_fram, fragment, fragment.getClass().getSimpleName());
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();


                    } else {
                        LoginActivity.linearLayout.setVisibility(View.GONE);
                        msg = response.getString("message");
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    LoginActivity.linearLayout.setVisibility(View.GONE);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    msg = e.getMessage();
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoginActivity.linearLayout.setVisibility(View.GONE);
                if (!isAdded()) {
                    return;
                }
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                msg = error.getMessage();
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();

            }
        }));



    }

    // check imei number

    public void check_imei(final String phone_no, final String email,String imei, final String both_imei,final String reffer,final String password){

            // Only the first id goes into the query. A server answer of success true shows a
            // warning that referral benefits are not available, and sign-up continues only if the
            // user taps yes. An answer of false continues at once and toasts the server message.
            url = baseUrl + "check_imei.php?imei="+imei;
            RequestQueue queue = CarsApi.requestQueue(getContext());
            arrayList = new ArrayList<>();
            queue.add(new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (!isAdded()) {
                        return;
                    }
                    try {
                        msg = response.getString("message");
                        request_status = response.getBoolean("success");

                        if (request_status) {

                            LoginActivity.linearLayout.setVisibility(View.GONE);
                            // A new local dialog is built on each call, so the policy dialog in
                            // the field is left untouched.
                            final Dialog d = new Dialog(getContext());
                            d.setContentView(R.layout.alert_dialog_single);
                            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                            layoutParams.copyFrom(d.getWindow().getAttributes());
                            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                            final TextView title = d.findViewById(R.id.dialog_txt_title);
                            Button btn_yes, btn_no;
                            btn_yes = d.findViewById(R.id.dialog_btn_yes);
                            btn_no = d.findViewById(R.id.dialog_btn_no);

                            title.setText("Warning...");

                            TextView msgTxt = d.findViewById(R.id.dialog_txt_message);
                            msgTxt.setVisibility(View.VISIBLE);
                            msgTxt.setText("You are not eligible for reffer code benefits");
                            title.setPaintFlags(title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                            btn_no.setText("Back");

                            btn_no.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    d.dismiss();
                                }
                            });

                            btn_yes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Locks the window and runs the same mobile check as the
                                    // no-referral path, then closes the warning. The referral text
                                    // stays in its field, so finel_step still sends it.
                                    LoginActivity.linearLayout.setVisibility(View.VISIBLE);
                                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    check_mobile(phone_no);
                                    d.dismiss();

                                }
                            });
                            d.show();
                            // The width and height are applied after show, so the dialog appears
                            // full width with its content height.
                            d.getWindow().setAttributes(layoutParams);


                        } else {
                            // Continues straight to the mobile check with the window locked, and
                            // also shows the server's message.
                            LoginActivity.linearLayout.setVisibility(View.VISIBLE);
                            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            check_mobile(phone_no);
                            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();

                        }
                    } catch (JSONException e) {
                        LoginActivity.linearLayout.setVisibility(View.GONE);
                        msg = e.getMessage();
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LoginActivity.linearLayout.setVisibility(View.GONE);
                    msg = error.getMessage();
                    if (!isAdded()) {
                        return;
                    }
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();

                }
            }));



    }


    // show policy dialog

    public void policy_dialog(){
        // Unchecking first makes dismissing the dialog leave the box clear, so only the agree
        // button can tick it.
        checkbox_terms.setChecked(false);
        d.show();
    }

    //get privacy data
    public void privacy_policy(){
            // The first element of "result" supplies privacy_content, loaded into the dialog's
            // WebView as HTML. An empty or missing array throws JSONException, which the catch
            // turns into a toast.
            url = baseUrl + "get_privacy_policy.php";
            RequestQueue queue = CarsApi.requestQueue(getContext());
            arrayList = new ArrayList<>();
            queue.add(new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        msg = response.getString("message");
                        request_status = response.getBoolean("success");

                        if (request_status) {

                            // Hides the indicator that onCreateView showed before this request.
                            LoginActivity.linearLayout.setVisibility(View.GONE);

                            JSONArray jsonArray = response.getJSONArray("result");
                            JSONObject object = jsonArray.getJSONObject(0);
                            sign_up_description.loadData(object.getString("privacy_content"), "text/html", null);

                        } else {
                            LoginActivity.linearLayout.setVisibility(View.GONE);
                            msg = response.getString("message");
                            if (!isAdded()) {
                                return;
                            }
                            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        LoginActivity.linearLayout.setVisibility(View.GONE);
                        msg = e.getMessage();
                        if (!isAdded()) {
                            return;
                        }
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LoginActivity.linearLayout.setVisibility(View.GONE);
                    msg = error.getMessage();
                    if (!isAdded()) {
                        return;
                    }
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();


                }
            }));
    }


    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    // sign up new account

    public void sign_up_data(final String email, final String phone_no, final String password, final String status, final String imei, final String reffer,final String first_name,final String last_name) {
        // Volley form-encodes the getParams map as the POST body, and the String response is
        // parsed as JSON here.
        url = baseUrl + "sign_up.php";

        RequestQueue queue = CarsApi.requestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                    request_status = jsonObject.getBoolean("success");

                    msg = jsonObject.getString("message");

                    // On success the window is locked again before login, so touch stays blocked
                    // until login's callbacks clear it. The phone number serves as login's
                    // username.
                    if (request_status) {
                        LoginActivity.linearLayout.setVisibility(View.GONE);

                        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        login(phone_no,password);




                    } else {
                        LoginActivity.linearLayout.setVisibility(View.GONE);
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    msg = e.getMessage();
                    LoginActivity.linearLayout.setVisibility(View.GONE);
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                msg = error.getMessage();
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                LoginActivity.linearLayout.setVisibility(View.GONE);
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("email",email);
                params.put("phone_no",phone_no);
                params.put("password",password);
                params.put("status",status);
                params.put("imei",imei);
                params.put("reffer",reffer);
                params.put("first_name",first_name);
                params.put("last_name",last_name);

                return params;
            }
        };
        // Each attempt waits up to 5000 ms, with Volley's default retry count and backoff
        // multiplier.
        int socketTimeout = 5000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        );

        stringRequest.setRetryPolicy(policy);
        queue.add(stringRequest);
    }

    //login with user name and password
    public void login(final String UserName, final String Password) {

        // The device token comes from the "ubm_firebase" preferences key "regId", or is empty when
        // none is stored. Unlike the username and password, it is appended without URL-encoding.
        SharedPreferences preferences = getContext().getSharedPreferences("ubm_firebase", Context.MODE_PRIVATE);

        url = baseUrl + "login.php";
        final String body = "username=" + encode(UserName) + "&password=" + encode(Password)+"&deviceToken="+preferences.getString("regId","");
        RequestQueue queue = CarsApi.requestQueue(getContext());
        queue.add(new CarsApi.FormRequest(url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded()) {
                    return;
                }
                try {
                    msg = response.getString("message");
                    request_status = response.getBoolean("success");

                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                    if (request_status) {
                        JSONObject output = response.getJSONObject("result");

                        LoginActivity.linearLayout.setVisibility(View.GONE);
                        // Stores the credentials, stay_sign_in "true" and the profile under
                        // "user_login". If any key is missing from result, getString throws before
                        // apply, so nothing is saved and the catch shows the error.
                        SharedPreferences.Editor edit = getContext().getSharedPreferences("user_login", Context.MODE_PRIVATE).edit();
                        edit.putString("role_id", output.getString("role_id").toString());
                        edit.putString("username", UserName);
                        edit.putString("password", Password);
                        edit.putString("stay_sign_in", String.valueOf(true));
                        edit.putString("customer_id", output.getString("customer_id").toString());
                        edit.putString("first_name", output.getString("first_name").toString());
                        edit.putString("email", output.getString("email").toString());
                        edit.putString("phone_no", output.getString("phone_no").toString());
                        edit.putString("last_name", output.getString("last_name").toString());
                        edit.putString("referral_code", output.getString("referral_code").toString());
                        edit.putString("customer_profile", output.getString("customer_profile").toString());
                        edit.putString("address", output.getString("address").toString());
                        edit.putString("city", output.getString("city").toString());
                        edit.putString("state", output.getString("state").toString());
                        // gstin is read only for role_id "2", so responses for other roles need
                        // not include it.
                        if (output.getString("role_id").equals("2")){
                            edit.putString("gstin", output.getString("gstin").toString());
                        }
                        edit.apply();
                        edit.commit();


                        // Replaces the login_fram content with the profile screen and adds it to
                        // the back stack.
                        NewProfileFragment fragment = new NewProfileFragment();

                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.login_fram, fragment, fragment.getClass().getSimpleName());
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    } else {
                        LoginActivity.linearLayout.setVisibility(View.GONE);
                        msg = response.getString("message");
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    LoginActivity.linearLayout.setVisibility(View.GONE);
                    msg = e.getMessage();
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoginActivity.linearLayout.setVisibility(View.GONE);
                msg = error.getMessage();
                if (!isAdded()) {
                    return;
                }
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();

            }
        }));



    }


    // check mobile number

    public void check_mobile(final String mobile){
        // A server answer of success true means the number is already registered, and sign-up
        // stops with a toast. An answer of false means the number is free, so SMS verification
        // starts.
        url = baseUrl + "check_mobile.php?mobile=" + mobile;
        RequestQueue queue = CarsApi.requestQueue(getContext());
        arrayList = new ArrayList<>();
        queue.add(new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded()) {
                    return;
                }
                try {
                    // The window is unlocked before parsing, so every branch leaves it touchable.
                    // When verification starts, mCallbacks later unlocks it again after hiding the
                    // indicator.
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                    msg = response.getString("message");
                    request_status = response.getBoolean("success");

                    if (request_status) {
                        LoginActivity.linearLayout.setVisibility(View.GONE);
                        Toast.makeText(getContext(), "Mobile Number Registered, Please Cheeck It.", Toast.LENGTH_SHORT).show();



                    } else {

                        msg = response.getString("message");

                        // Reads the contact field rather than the mobile argument. The window is
                        // locked meanwhile, so both normally hold the same number.
                        sendVerificationCode(contact.getText().toString());

                    }
                } catch (JSONException e) {

                    msg = e.getMessage();
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    LoginActivity.linearLayout.setVisibility(View.GONE);
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The isAdded check comes before the indicator is hidden, so on a detached
                // fragment the shared indicator stays as it was.
                if (!isAdded()) {
                    return;
                }
                msg = error.getMessage();
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                LoginActivity.linearLayout.setVisibility(View.GONE);
                Toast.makeText(getContext(), "=  "+msg, Toast.LENGTH_LONG).show();


            }
        }));



    }



}
