/*
 * Presents the email-or-mobile and password login form and posts it to login.php. A sign-in press
 * checks that both fields are filled, shows the shared LoginActivity.linearLayout, blocks touches
 * on the window, and calls login. The response clears the touch block. On success the user's
 * profile is written to the "user_login" shared preferences, and the user moves to HomeActivity,
 * or to NewProfileFragment when the server returns an empty first name. Forgot-password and
 * sign-up swap other fragments into login_fram on the back stack, and the back key asks for
 * confirmation before closing the app.
 */
package u.primecabs;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LogInFragment extends Fragment {

    Button sign_in, sign_up;
    TextView forgot_password;
    TextInputEditText username, password;
    LinearLayout linear_login_view;
    CheckBox checkbox_stay_sign_in;
    CarsApi apiObject = new CarsApi();
    String baseUrl = apiObject.getBaseUrl();
    String url, msg;
    Boolean request_status;
    ArrayList<CustomerDetails> arrayList;
    SignInButton signInButton;
    public static final int RC_SIGN_IN = 1;
    GoogleSignInClient mGoogleSignInClient;
    GoogleSignInOptions gso;
    private BroadcastReceiver mRegistrationBroadcastReceiver;


    public LogInFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_log_in, container, false);

        sign_in = (Button) view.findViewById(R.id.btn_sign_in);
        forgot_password = (TextView) view.findViewById(R.id.txt_forgot_password);
        username = (TextInputEditText) view.findViewById(R.id.input_username);
        password = (TextInputEditText) view.findViewById(R.id.input_password);
        checkbox_stay_sign_in = (CheckBox) view.findViewById(R.id.checkbox_stay_sign_in);
        linear_login_view = (LinearLayout) view.findViewById(R.id.linear_login_view);
        signInButton = (SignInButton) view.findViewById(R.id.SignInButton);

        // Hides the soft keyboard whenever the form area is touched; returning false lets the
        // touch still reach the views.
        linear_login_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LoginActivity.hideSoftKeyboard(getActivity());
                return false;
            }
        });

        // A caller can prefill the username field by passing a "mobile" string in the arguments.
        if (getArguments() != null && getArguments().getString("mobile") != null) {
            username.setText(getArguments().getString("mobile"));
        }

        // Subscribes to the "global" messaging topic on a "registrationComplete" intent. getAction
        // is dereferenced directly, so it expects intents that carry an action.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                }
            }
        };

        // Stay signed in defaults to checked; a successful login saves its state as the string
        // "true" or "false".
        checkbox_stay_sign_in.setChecked(true);
        sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty fields get an inline error and no request is sent; only when both have
                // text is the window locked and the form submitted.
                if (username.getText().toString().equals("")) {
                    username.setError("Please Enter Email Or Mobile");
                } else if (password.getText().toString().equals("")) {
                    password.setError("Please Enter Password");
                } else {
                    LoginActivity.linearLayout.setVisibility(View.VISIBLE);
                    // FLAG_NOT_TOUCHABLE stops further taps, including repeated sign-in presses,
                    // until a response or an error clears it.
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    login(username.getText().toString(), password.getText().toString());
                }
            }
        });

        forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forgot-password and sign-up both replace the content of login_fram and add the
                // transaction to the back stack.
                Fragment fragment = new SendOTPFragment();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.login_fram, fragment, fragment.getClass().getSimpleName());
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        sign_up = (Button) view.findViewById(R.id.btn_login_sign_up);
        sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new SignUpFragment();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.login_fram, fragment, fragment.getClass().getSimpleName());
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        return view;
    }

    /**
     * Sends the credentials as a form body through CarsApi.FormRequest. The username and password
     * are URL-encoded so characters such as & or = cannot split the body; for example, the
     * password a&b is sent as password=a%26b. deviceToken is the "regId" saved in the
     * "ubm_firebase" preferences, or empty when none has been saved.
     */
    public void login(String UserName, String Password) {
        final SharedPreferences sh_Pref = getContext().getSharedPreferences("ubm_firebase", Context.MODE_PRIVATE);
        url = baseUrl + "login.php";
        final String body = "username=" + Uri.encode(UserName) + "&password=" + Uri.encode(Password) + "&deviceToken=" + sh_Pref.getString("regId", "");
        RequestQueue queue = CarsApi.requestQueue(getContext());
        arrayList = new ArrayList<>();
        JsonObjectRequest jsonObjectRequest = new CarsApi.FormRequest(url, body, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A response that arrives after the fragment was detached is dropped before
                // getActivity or getContext is used.
                if (!isAdded()) {
                    return;
                }
                try {
                    // message and success are read before the touch block is cleared; if either
                    // key is missing, the JSONException handler clears it instead.
                    msg = response.getString("message");
                    request_status = response.getBoolean("success");
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    if (request_status) {
                        // Every profile field is read with getString, so a response missing any of
                        // them jumps to the catch block before editor.commit runs, and nothing is
                        // saved.
                        JSONObject object = response.getJSONObject("result");
                        LoginActivity.linearLayout.setVisibility(View.GONE);
                        SharedPreferences user_login_data = getContext().getSharedPreferences("user_login", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = user_login_data.edit();
                        editor.putString("role_id", object.getString("role_id").toString());
                        // The saved username and password are the ones typed, not values from the
                        // response.
                        editor.putString("username", UserName);
                        editor.putString("password", Password);
                        editor.putString("stay_sign_in", String.valueOf(checkbox_stay_sign_in.isChecked()));
                        editor.putString("customer_id", object.getString("customer_id").toString());
                        editor.putString("first_name", object.getString("first_name").toString());
                        editor.putString("email", object.getString("email").toString());
                        editor.putString("phone_no", object.getString("phone_no").toString());
                        editor.putString("last_name", object.getString("last_name").toString());
                        editor.putString("referral_code", object.getString("referral_code").toString());
                        editor.putString("customer_profile", object.getString("customer_profile").toString());
                        editor.putString("address", object.getString("address").toString());
                        editor.putString("city", object.getString("city").toString());
                        editor.putString("state", object.getString("state").toString());
                        // gstin is read and stored only when role_id is "2"; for other roles that
                        // key is not touched.
                        if (object.getString("role_id").equals("2")) {
                            editor.putString("gstin", object.getString("gstin").toString());
                        }
                        // commit writes synchronously, so the values are written before the next
                        // screen is started.
                        editor.commit();

                        // An empty first_name swaps NewProfileFragment into login_fram; otherwise
                        // HomeActivity starts and this activity finishes, so back does not return
                        // to the login screen.
                        if (!object.getString("first_name").equals("")) {
                            Intent in = new Intent(getContext(), HomeActivity.class);
                            startActivity(in);
                            getActivity().finish();
                        } else {
                            Fragment fragment = new NewProfileFragment();
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            FragmentTransaction transaction = fm.beginTransaction();
                            transaction.replace(R.id.login_fram, fragment, fragment.getClass().getSimpleName());
                            transaction.addToBackStack(null);
                            transaction.commit();
                        }
                    } else {
                        LoginActivity.linearLayout.setVisibility(View.GONE);
                        msg = response.getString("message");
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    LoginActivity.linearLayout.setVisibility(View.GONE);
                    msg = e.getMessage();
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The loading view is hidden before the isAdded check, but clearing the touch
                // block and showing the toast need the attached activity, so both are skipped when
                // the fragment is detached.
                LoginActivity.linearLayout.setVisibility(View.GONE);
                msg = error.getMessage();
                if (!isAdded()) {
                    return;
                }
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });

        queue.add(jsonObjectRequest);
    }

    /**
     * The root view takes focus so its key listener sees the back key. A back key-down opens a
     * dialog asking whether to exit; yes calls finishAffinity and no dismisses it. Returning true
     * consumes the press, while other keys and key-up events return false.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        final Dialog d = new Dialog(getContext());
                        d.setContentView(R.layout.alert_dialog_single);

                        // The dialog window is widened to full width with a transparent
                        // background, and these attributes are applied after show().
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(d.getWindow().getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        TextView text = (TextView) d.findViewById(R.id.dialog_txt_title);
                        Button dialog_btn_yes = (Button) d.findViewById(R.id.dialog_btn_yes);
                        Button dialog_btn_no = (Button) d.findViewById(R.id.dialog_btn_no);
                        text.setText("Are you sure you want to exit?");

                        dialog_btn_no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                d.dismiss();
                            }
                        });

                        dialog_btn_yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getActivity().finishAffinity();
                            }
                        });
                        d.show();
                        d.getWindow().setAttributes(lp);
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
