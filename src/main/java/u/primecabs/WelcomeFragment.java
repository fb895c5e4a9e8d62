/*
 * Acts as the entry screen of the login flow. When the view is created it reads the "user_login"
 * preferences and routes the user. A "from" value of "login_home" opens CheckMobileFragment in the
 * login container. A guest "Skip" username, or a stored first name with stay_sign_in set, goes
 * straight to HomeActivity. The start button stores a guest profile and opens HomeActivity. Back
 * closes the task. login posts credentials plus a device token and routes on the reply: home for a
 * user with a first name, NewProfileFragment otherwise.
 */
package u.primecabs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeFragment extends Fragment
{
    Button btn_start;
    Boolean request_status;
    String msg, url;
    ArrayList<CustomerDetails> arrayList;
    CarsApi apiObject;
    String baseUrl;

    /**
     * The base address is resolved once per instance, and login appends "login.php" to it.
     */
    public WelcomeFragment()
    {
        apiObject = new CarsApi();
        baseUrl = apiObject.getBaseUrl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_welcome, container, false);
        SharedPreferences preferences = getContext().getSharedPreferences("user_login", Context.MODE_PRIVATE);
        // The flag is stored as the text "true" or "false"; Boolean.parseBoolean treats any other
        // value, including the default, as false.
        String pref_key = preferences.getString("stay_sign_in", "false");
        Boolean sign_in_status = Boolean.parseBoolean(pref_key);
        String from = preferences.getString("from", "");
        // The "from" check runs first, so it wins over every other stored state.
        if (from.equals("login_home"))
        {
            CheckMobileFragment mobileFragment = new CheckMobileFragment();
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.login_fram, mobileFragment, mobileFragment.getClass().getSimpleName());
            ft.addToBackStack(null);
            ft.commit();
        } else {
            String username = preferences.getString("username", "");
            // Guests go home without needing stay_sign_in or a first name.
            if (username.equals("Skip")) {
                Intent intent = new Intent(getContext(), HomeActivity.class);
                intent.putExtra("from_welcome", "yes");
                startActivity(intent);
                getActivity().finish();

            } else {
                String first_name = preferences.getString("first_name", "");
                // Both conditions must hold: a user with a first name but stay_sign_in false stays
                // on this screen.
                if (!first_name.equals("") && sign_in_status) {
                    Intent intent = new Intent(getContext(), HomeActivity.class);
                    intent.putExtra("from_welcome", "yes");
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        }

        btn_start = (Button) v.findViewById(R.id.btn_start);
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences preferences = getContext().getSharedPreferences("user_login", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // The guest profile uses username "Skip" as its marker, which
                // SharingConfirmationFragment checks; the other fields are filled with "a" so they
                // are non-empty, and stay_sign_in is stored as "true".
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

                Intent intent = new Intent(getContext(), HomeActivity.class);
                intent.putExtra("from_welcome", "yes");
                startActivity(intent);
                // Finishing the login activity removes it from the task, so Back from HomeActivity
                // does not return here.
                getActivity().finish();

            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();

        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // finishAffinity closes this activity and the activities below it that
                            // share its task affinity, which leaves the app.
                            getActivity().finishAffinity();
                            return true;
                    }
                }
                return false;
            }
        });
    }

    ///////////////////// Login Start/////////////////////////////////////

    public void login(final String username, final String password)
    {
        // The device token comes from a separate "ubm_firebase" preferences file under "regId",
        // and an empty string is used if it is missing.
        SharedPreferences preferences = getContext().getSharedPreferences("ubm_firebase", Context.MODE_PRIVATE);
        url = baseUrl + "login.php";
        // Each value is percent-encoded with Uri.encode, so characters such as & or = in a
        // password cannot break the form fields; "a&b" is sent as "a%26b".
        final String body = "username=" + Uri.encode(username) + "&password=" + Uri.encode(password)
                + "&deviceToken=" + Uri.encode(preferences.getString("regId", ""));
        RequestQueue queue = CarsApi.requestQueue(getContext());
        // arrayList is replaced with a new empty list on each call.
        arrayList = new ArrayList<CustomerDetails>();
        JsonObjectRequest jsonObjectRequest = new CarsApi.FormRequest(url, body,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // A reply that arrives after the fragment has been detached is ignored,
                        // because getActivity() would be null.
                        if (!isAdded())
                        {
                            return;
                        }
                        try
                        {
                            msg = response.getString("message");
                            request_status = response.getBoolean("success");
                            // FLAG_NOT_TOUCHABLE is cleared here and again in the catch and error
                            // paths, so the window accepts touches again whatever the outcome.
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            if (request_status)
                            {
                                // A successful reply must carry a "result" object with
                                // "first_name"; if either is missing, JSONException sends control
                                // to the catch block.
                                JSONObject responseJSONObject = response.getJSONObject("result");
                                LoginActivity.linearLayout.setVisibility(View.GONE);
                                String first_name = responseJSONObject.getString("first_name");
                                // A non-empty first name opens the home screen; an empty one opens
                                // NewProfileFragment in the login container so the profile can be
                                // completed.
                                if (!first_name.equals("")) {
                                    Intent intent = new Intent(getContext(), HomeActivity.class);
                                    intent.putExtra("from_welcome", "yes");
                                    startActivity(intent);
                                    getActivity().finish();
                                } else {
                                    NewProfileFragment newProfileFragment = new NewProfileFragment();
                                    FragmentTransaction registerfm = getActivity().getSupportFragmentManager().beginTransaction();
                                    registerfm.replace(R.id.login_fram, newProfileFragment, newProfileFragment.getClass().getSimpleName());
                                    registerfm.addToBackStack(null);
                                    registerfm.commit();
                                }
                            }
                            else
                            {
                                LoginActivity.linearLayout.setVisibility(View.GONE);
                                msg = response.getString("message");
                                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e)
                        {
                            LoginActivity.linearLayout.setVisibility(View.GONE);
                            msg = e.getMessage();
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The LoginActivity overlay is hidden before the isAdded check, so it disappears
                // even when the fragment has been detached.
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
}
