/*
 * Runs the first login step: the user enters an email or mobile number, check_mobile.php answers
 * with a success flag, and the fragment replaces itself in login_fram with LogInFragment or
 * SignUpFragment, passing the entered text under "mobile". A Google account can be used instead.
 * googleSignIn either reuses the cached account or starts the Google sign-in flow, and
 * loginWithGmail posts the email to login.php and copies the returned profile into the
 * "user_login" preferences. The skip link and the Back key both write a placeholder guest profile
 * and open HomeActivity. While the check request runs, LoginActivity's shared progress layout is
 * shown and window touches are blocked, and both of its handlers clear the touch block.
 */
package u.primecabs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CheckMobileFragment extends Fragment {
    Button btn_check_sign_in;
    TextView txt_skip_login;
    TextInputEditText input_username_check;
    /**
     * Rebuilt by check_mobile and loginWithGmail before each request.
     */
    String url;
    /**
     * Latest server message or error text, reused as the Toast text.
     */
    String msg;
    /**
     * Boxed copy of the "success" flag from the most recent response.
     */
    Boolean request_status;

    /**
     * baseUrl is read once when the fragment is constructed and is used as the prefix for every
     * PHP endpoint below.
     */
    CarsApi apiObject = new CarsApi();
    String baseUrl = apiObject.getBaseUrl();

    SignInButton signInButton;
    GoogleSignInOptions gso;
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code sent with the Google sign-in intent; the hosting activity receives the result
     * under this code.
     */
    public static final int RC_SIGN_IN = 1;

    /**
     * Binds the views and wires three entry points: the Google button, the check button and the
     * skip link. mGoogleSignInClient is only built here, so googleSignIn depends on the view
     * having been created first.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v= inflater.inflate(R.layout.fragment_check_mobile, container, false);

        btn_check_sign_in=(Button) v.findViewById(R.id.btn_check_sign_in);
        txt_skip_login=(TextView) v.findViewById(R.id.txt_skip_login);
        input_username_check=(TextInputEditText) v.findViewById(R.id.input_username_check);
        signInButton=(SignInButton) v.findViewById(R.id.SignInButton);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("gmailLogin","ButtonClick");
                googleSignIn();
            }
        });


         /*
        * Gmail Login.
        * */

        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Uses default sign-in plus the email scope; googleSignIn launches this client's intent
        // when no account is cached.
        mGoogleSignInClient = GoogleSignIn.getClient(getContext(), gso);

        btn_check_sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an exactly empty string triggers the field error; text made only of spaces
                // is not empty and is sent as typed.
                if(input_username_check.getText().toString().equals("")){
                    input_username_check.setError("Please Enter Email Or Mobile");
                }else {
                    // Shows the overlay and makes the window ignore touches so the button can't be
                    // pressed again mid-request; check_mobile's response and error handlers clear
                    // this flag.
                    LoginActivity.linearLayout.setVisibility(View.VISIBLE);
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    check_mobile(input_username_check.getText().toString());

                }
            }
        });

        txt_skip_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores a guest profile: role_id "2", username "Skip", an empty password,
                // stay_sign_in "true" and "a" in every other profile key, so each key exists in
                // user_login.
                SharedPreferences sharedPreferences = getContext().getSharedPreferences("user_login",Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("role_id", "2");
                editor.putString("username", "Skip");
                editor.putString("password", "");
                editor.putString("stay_sign_in", String.valueOf(true));
                editor.putString("customer_id", "a");
                editor.putString("first_name", "a");
                editor.putString("email", "a");
                editor.putString("phone_no", "a");
                editor.putString("last_name", "a");
                editor.putString("referral_code", "a");
                editor.putString("customer_profile", "a");
                editor.putString("address", "a");
                editor.putString("city", "a");
                editor.putString("state", "a");
                editor.putString("gstin", "a");
                editor.apply();
                editor.commit();

                // finish() removes the login activity, so Back from HomeActivity does not return
                // to this screen.
                Intent intent = new Intent(getContext(),HomeActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        return v;
    }

    // Encodes a value for use as a URL query parameter.
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * POSTs the entered text as the mobile query parameter with no body. A success of true opens
     * LogInFragment and false opens SignUpFragment. Both get the raw input under "mobile" and are
     * added to the back stack, so Back returns here.
     */
    public void check_mobile(final String phone_no){
        url =  baseUrl + "check_mobile.php"+"?mobile="+encodeParam(phone_no);
        RequestQueue requestQueue = CarsApi.requestQueue(getContext());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Volley replies after the network call; if the fragment was detached meanwhile,
                // getActivity() would return null, so the reply is dropped.
                if (!isAdded()) {
                    return;
                }
                try {
                    // Touches are re-enabled before parsing, so both branches leave the window
                    // usable.
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    msg=response.getString("message");
                    request_status=response.getBoolean("success");
                    if(request_status){
                        LoginActivity.linearLayout.setVisibility(View.GONE);
                        Bundle bundle = new Bundle();
                        bundle.putString("mobile",phone_no);
                        LogInFragment logInFragment = new LogInFragment();
                        logInFragment.setArguments(bundle);
                        FragmentTransaction fr = getActivity().getSupportFragmentManager().beginTransaction();
                        // Tagged with the class's simple name, so the fragment can later be looked
                        // up with findFragmentByTag.
                        fr.replace(R.id.login_fram,logInFragment,logInFragment.getClass().getSimpleName());
                        fr.addToBackStack(null);
                        fr.commit();
                    }else{
                        msg=response.getString("message");
                        Bundle bundle = new Bundle();
                        bundle.putString("mobile",phone_no);
                        SignUpFragment signUpFragment = new SignUpFragment();
                        signUpFragment.setArguments(bundle);
                        FragmentTransaction fm = getActivity().getSupportFragmentManager().beginTransaction();;
                        fm.replace(R.id.login_fram,signUpFragment,signUpFragment.getClass().getSimpleName());
                        fm.addToBackStack(null);
                        fm.commit();
                    }
                }catch(JSONException e){

                    // Reached when "message" or "success" is missing or has the wrong type:
                    // unblock, hide the overlay and show the parser's text.
                    msg=e.getMessage();
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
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
                msg=error.getMessage();
                // A network or HTTP failure unblocks touches, hides the overlay and shows Volley's
                // message after an "=  " prefix.
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                LoginActivity.linearLayout.setVisibility(View.GONE);
                Toast.makeText(getContext(), "=  "+msg, Toast.LENGTH_LONG).show();
            }
        });

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * A cached Google account skips the sign-in UI and goes straight to loginWithGmail. Otherwise
     * the intent is started from the hosting activity, so the result arrives in that activity's
     * onActivityResult with RC_SIGN_IN, not in this fragment.
     */
    public void googleSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getContext());
        if(account==null) {
            Log.e("gmailLogin", "ActivityResult");
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            getActivity().startActivityForResult(signInIntent, RC_SIGN_IN);
        }else{
            Log.e("gmailLogin","Account Details");
            loginWithGmail(account.getEmail());
        }
    }

    /**
     * Unwraps a finished sign-in task. A non-null account's email is passed on, and a failure is
     * only logged, leaving the user on this screen.
     */
    public void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Signed in successfully, log in with the account's email.
            if (account != null) {
                Log.e("gmailLogin",account.getEmail());
                loginWithGmail(account.getEmail());
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.e("gmailLogin", "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Logs in with the email alone, plus GmailLogin=1 and the device token saved under "regId" in
     * "ubm_firebase" ("" if none is saved). On success the "result" object is copied into
     * user_login with stay_sign_in "true", and gstin is stored only when role_id is "2".
     */
    public void loginWithGmail(final String email){
        Log.e("CheckMobileFrament","Call");
        SharedPreferences sharedPref = getContext().getSharedPreferences("ubm_firebase", Context.MODE_PRIVATE);
        url =  baseUrl + "login.php"+"?username="+encodeParam(email)+"&deviceToken="+sharedPref.getString("regId","")+"&GmailLogin="+1;
        RequestQueue requestQueue = CarsApi.requestQueue(getContext());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded()) {
                    return;
                }
                try {
                    msg=response.getString("message");
                    request_status=response.getBoolean("success");
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    if(request_status) {
                        JSONObject results = response.getJSONObject("result");
                        LoginActivity.linearLayout.setVisibility(View.GONE);
                        SharedPreferences sharedPreferences = getContext().getSharedPreferences("user_login",Context.MODE_PRIVATE);
                        final SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("role_id", results.getString("role_id").toString());
                        editor.putString("username", email);
                        editor.putString("stay_sign_in", "true");
                        editor.putString("customer_id", results.getString("customer_id").toString());
                        editor.putString("first_name", results.getString("first_name").toString());
                        editor.putString("email", results.getString("email").toString());
                        editor.putString("phone_no", results.getString("phone_no").toString());
                        editor.putString("last_name", results.getString("last_name").toString());
                        editor.putString("referral_code", results.getString("referral_code").toString());
                        editor.putString("customer_profile", results.getString("customer_profile").toString());
                        editor.putString("address", results.getString("address").toString());
                        editor.putString("city", results.getString("city").toString());
                        editor.putString("state", results.getString("state").toString());
                        if (results.getString("role_id").equals("2")) {
                            editor.putString("gstin", results.getString("gstin").toString());
                        }
                        // commit() writes synchronously, so the profile is saved before
                        // HomeActivity or NewProfileFragment starts.
                        editor.commit();
                        // A first_name of "" pushes NewProfileFragment onto the back stack. Any
                        // other value, for example "x", opens HomeActivity and closes the login
                        // activity.
                        if(!results.getString("first_name").equals("")) {
                            Intent intent = new Intent(getActivity(), HomeActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }else{

                            NewProfileFragment fragment = new NewProfileFragment();
                            FragmentTransaction fm = getActivity().getSupportFragmentManager().beginTransaction();
                            fm.replace(R.id.login_fram,fragment,fragment.getClass().getSimpleName());
                            fm.addToBackStack(null);
                            fm.commit();
                        }


                    }else {

                        // With success false the overlay is hidden and the server's message is
                        // shown, and nothing is written to preferences.
                        LoginActivity.linearLayout.setVisibility(View.GONE);
                        msg=response.getString("message");
                        Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    LoginActivity.linearLayout.setVisibility(View.GONE);
                    msg=e.getMessage();
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                // A network or HTTP failure re-enables touches and shows Volley's message.
                msg=error.getMessage();
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();

            }
        });

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Makes the root view take focus so its key listener sees hardware keys. Only a Back key-down
     * is handled and consumed, by writing the same guest profile as the skip link. Other keys and
     * key-up events return false and keep their default handling.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // Without focus in touch mode, the root view would not receive the Back key event.
        getView().setFocusableInTouchMode(true);

        getView().requestFocus();

        getView().setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                if( event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    if( keyCode == KeyEvent.KEYCODE_BACK )
                    {
                        // Back press skips login, same as the skip link.
                        SharedPreferences sharedPreferences = getContext().getSharedPreferences("user_login",Context.MODE_PRIVATE);
                        final SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("role_id", "2");
                        editor.putString("username", "Skip");
                        editor.putString("password", "");
                        editor.putString("stay_sign_in", String.valueOf(true));
                        editor.putString("customer_id", "a");
                        editor.putString("first_name", "a");
                        editor.putString("email", "a");
                        editor.putString("phone_no", "a");
                        editor.putString("last_name", "a");
                        editor.putString("referral_code", "a");
                        editor.putString("customer_profile", "a");
                        editor.putString("address", "a");
                        editor.putString("city", "a");
                        editor.putString("state", "a");
                        editor.putString("gstin", "a");
                        editor.apply();
                        editor.commit();

                        Intent intent = new Intent(getContext(),HomeActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                        return true;
                    }
                }
                return false;
            }
        } );
    }



}
