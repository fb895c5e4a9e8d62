/*
 * Checks the code the user types against the "otp" argument, then either finishes a sign-up or
 * moves on to password reset. The "from" argument chooses the path. With "sign_up", the
 * registration fields go to sign_up.php; on success, login() signs in with the same phone number
 * and password, saves the returned profile in "user_login" preferences and opens
 * NewProfileFragment. Any other value opens ForgotFragment with only the phone number. While a
 * request runs, the window is made untouchable and LoginActivity.linearLayout is shown; the
 * callbacks clear the flag and hide that layout when they handle the result.
 */
package u.primecabs;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPFragment extends Fragment {

    /**
     * Holds the code the user typed; it is only compared with the argument, never sent.
     */
    TextInputEditText  edt_otp;

    Button btn_conf_otp;

    String msg, url;

    /**
     * Set by each callback from the server's "success" field and read straight away in the same
     * callback.
     */
    Boolean request_status;

    CarsApi apiObject = new CarsApi();

    String baseUrl = apiObject.getBaseUrl();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_ot, container, false);

        btn_conf_otp = (Button) view.findViewById(R.id.btn_conf_otp);

        edt_otp = (TextInputEditText) view.findViewById(R.id.edt_otp);

        LinearLayout linear_otp = (LinearLayout) view.findViewById(R.id.linear_otp_view);
        // Tapping the background hides the keyboard; returning false lets the touch go on to other
        // handlers.
        linear_otp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                LoginActivity.hideSoftKeyboard(getActivity());
                return false;
            }
        });

        btn_conf_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without arguments there is no code to compare, so the tap does nothing.
                if (getArguments() != null) {

                    final String from = getArguments().getString("from");
                    final String otp = getArguments().getString("otp");
                    final String phone_no = getArguments().getString("phone_no");

                    // This is an exact string match: typed "4821" against an "otp" argument of
                    // "4821" passes, but " 4821" or an empty field fails. If the "otp" argument is
                    // absent, equals(null) is false and "OTP Incorrect" is shown.
                    if (edt_otp.getText().toString().equals(otp)){

                        // Any "from" value other than "sign_up" is treated as the password-reset
                        // path.
                        if (from.equals("sign_up")){

                            // FLAG_NOT_TOUCHABLE stops touches on the whole window until a
                            // callback clears it, so the code cannot be confirmed twice while
                            // sign-up runs.
                            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                String email = getArguments().getString("email");
                                String password = getArguments().getString("password");
                                String reffer = getArguments().getString("reffer");
                                String imei = getArguments().getString("imei");
                                String first_name = getArguments().getString("first_name");
                                String last_name = getArguments().getString("last_name");

                                // Sign-up sends the status value "1".
                                String status = "1";

                            LoginActivity.linearLayout.setVisibility(View.VISIBLE);

                            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                            // Hidden during the request; the failure paths in sign_up_data show it
                            // again so the user can retry.
                            btn_conf_otp.setVisibility(View.GONE);

                                sign_up_data(email, phone_no, password, status, imei, reffer, first_name, last_name);
                        }else {
                            Bundle bundle = new Bundle();
                            // Only the phone number goes on to the reset screen; the code is not
                            // passed on.
                            bundle.putString("phone_no", phone_no);
                            ForgotFragment forgotFragment = new ForgotFragment();
                            forgotFragment.setArguments(bundle);
                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.login_fram, forgotFragment, forgotFragment.getClass().getSimpleName());
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();

                        }

                    }else {
                        Toast.makeText(getContext(),"OTP Incorrect",Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });

        return view;
    }

    public void sign_up_data(final String email, final String phone_no, final String password, final String status, final String imei, final String reffer, final String first_name, final String last_name){

        // Shares the url field with login(), which reassigns it once sign-up succeeds.
        url = baseUrl+"sign_up.php";

        RequestQueue requestQueue = CarsApi.requestQueue(getContext());

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url ,

                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // The flag is cleared as soon as the reply parses, before the success
                            // check; the success path sets it again for the login request.
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                            request_status = jsonObject.getBoolean("success");

                            msg = jsonObject.getString("message");

                            if (request_status){

                                LoginActivity.linearLayout.setVisibility(View.GONE);

                                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                // Signs in the new account with the phone number as username and
                                // the password from sign-up, so no separate login screen is
                                // needed.
                                login(phone_no, password);

                            }else {
                                LoginActivity.linearLayout.setVisibility(View.GONE);
                                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                                // Showing the button again lets the user confirm again after the
                                // server turns the sign-up down.
                                btn_conf_otp.setVisibility(View.VISIBLE);


                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                            msg = e.getMessage();

                            btn_conf_otp.setVisibility(View.VISIBLE);
                            LoginActivity.linearLayout.setVisibility(View.GONE);

                            Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();

                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }

                btn_conf_otp.setVisibility(View.VISIBLE);


                msg = error.getMessage();

                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                LoginActivity.linearLayout.setVisibility(View.GONE);

                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        }
        ){
            @Override
            protected Map<String, String> getParams(){
                Map<String,String> params = new HashMap<>();

                params.put("email", email);
                params.put("phone_no", phone_no);
                params.put("password", password);
                params.put("status", status);
                params.put("imei", imei);
                params.put("reffer", reffer);
                params.put("first_name", first_name);
                params.put("last_name", last_name);

                return params;
            }
        };
        // 5000 ms timeout per attempt, with Volley's default retries and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    public void login(final String UserName, final String Password){

        SharedPreferences firebase = getContext().getSharedPreferences("ubm_firebase",Context.MODE_PRIVATE);
        // The stored push token goes with the login request; it is an empty string if none was
        // saved.
        String deviceToken = firebase.getString("regId","");

        // form values are encoded so characters like '&' or '#' cannot alter the request
        url = baseUrl+"login.php";
        // Example: the password "p&q" is sent as "p%26q", so the server gets one password field
        // and no extra "q" parameter.
        final String body = "username=" + Uri.encode(UserName) + "&password=" + Uri.encode(Password) + "&deviceToken=" + Uri.encode(deviceToken);

        RequestQueue request_queue = CarsApi.requestQueue(getContext());

        // Built through CarsApi.FormRequest with the prepared body and handled as a
        // JsonObjectRequest, so the listener receives parsed JSON.
        JsonObjectRequest jsonObjectRequest = new CarsApi.FormRequest(url, body, new com.android.volley.Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded()) {
                    return;
                }

                try {
                    msg = response.getString("message");
                    request_status = response.getBoolean("success");
                    // Cleared before the branch so the window accepts touches again whether login
                    // succeeds or fails.
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    if (request_status){


                        // A success reply without a "result" object throws here; the catch hides
                        // the progress layout and shows the parser message.
                        JSONObject result = response.getJSONObject("result");

                        LoginActivity.linearLayout.setVisibility(View.GONE);

                        SharedPreferences user_login = getContext().getSharedPreferences("user_login", Context.MODE_PRIVATE);
                        SharedPreferences.Editor  user_editor = user_login.edit();

                        // Each getString throws if its key is missing, which skips apply below; a
                        // reply with a missing profile field therefore saves none of these values.
                        user_editor.putString("role_id", result.getString("role_id").toString());

                        user_editor.putString("username", UserName);
                        user_editor.putString("password", Password);


                        // Stored as the string "true", not as a boolean preference.
                        user_editor.putString("stay_sign_in", String.valueOf(true));

                        user_editor.putString("customer_id", result.getString("customer_id").toString());
                        user_editor.putString("first_name", result.getString("first_name").toString());
                        user_editor.putString("email", result.getString("email").toString());
                        user_editor.putString("phone_no", result.getString("phone_no").toString());
                        user_editor.putString("last_name", result.getString("last_name").toString());
                        user_editor.putString("referral_code", result.getString("referral_code").toString());
                        user_editor.putString("customer_profile", result.getString("customer_profile").toString());
                        user_editor.putString("address", result.getString("address").toString());
                        user_editor.putString("city", result.getString("city").toString());
                        user_editor.putString("state", result.getString("state").toString());

                        // "gstin" is read only for role "2", so a reply for any other role may
                        // leave it out without failing.
                        if(result.getString("role_id").equals("2")){
                            user_editor.putString("gstin", result.getString("gstin").toString());
                        }
                        user_editor.apply();
                        user_editor.commit();

                        NewProfileFragment fragment = new NewProfileFragment();
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        // Replaces the content of login_fram with the profile screen, which comes
                        // only after the preferences are written.
                        fragmentTransaction.replace(R.id.login_fram, fragment, fragment.getClass().getSimpleName());
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();

                    }else {
                        LoginActivity.linearLayout.setVisibility(View.GONE);
                        msg = response.getString("message");
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        Toast.makeText(getContext(), msg,Toast.LENGTH_LONG).show();
                    }
                }catch (JSONException e) {

                    LoginActivity.linearLayout.setVisibility(View.GONE);
                    msg = e.getMessage();
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This runs before the isAdded check, so the static progress layout is hidden even
                // after detach; the window flag and toast need the attached activity and are
                // skipped then.
                LoginActivity.linearLayout.setVisibility(View.GONE);
                msg = error.getMessage();
                if (!isAdded()) {
                    return;
                }
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                Toast.makeText(getContext(), msg,Toast.LENGTH_LONG).show();
            }
        }

        );

        request_queue.add(jsonObjectRequest);
    }

}
