/*
 * Sets a new password for the phone number passed in the arguments. The button validates the two
 * fields in a fixed order, then shows LoginActivity's shared loading overlay, blocks touches on
 * the whole window and posts the password and phone number to change_password.php as form fields.
 * Both the response and error listeners hide the overlay and lift the touch block. The server's
 * message is toasted, and on success the screen is replaced in login_fram by LogInFragment with
 * the phone number under "mobile".
 */
package u.primecabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotFragment extends Fragment {

    TextInputEditText new_pass, confirm_pass;
    Button btn_forgot;
    CarsApi apiObject = new CarsApi();
    String baseUrl = apiObject.getBaseUrl();
    /**
     * msg holds the last server message.
     */
    String url, msg;
    Boolean request_status;

    public ForgotFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot, container, false);

        new_pass = (TextInputEditText) view.findViewById(R.id.forgot_new_pass);
        confirm_pass = (TextInputEditText) view.findViewById(R.id.forgot_confirm_pass);
        btn_forgot = (Button) view.findViewById(R.id.btn_forgot);

        // The arguments must exist and carry phone_no. The value is read once here and captured by
        // the click listener and the request.
        final String phone_no = getArguments().getString("phone_no");

        btn_forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: empty new password, empty
                // confirmation, fewer than 6 characters, then a mismatch. For example, "abc12"
                // fails the length check even when both fields match.
                if (new_pass.getText().toString().equals("")) {
                    new_pass.setError("Please Enter New PassWord");
                } else if (confirm_pass.getText().toString().equals("")) {
                    confirm_pass.setError("Please Confirm PassWord");
                } else if (new_pass.getText().toString().length() < 6) {
                    new_pass.setError("Please Enter At Leat 6 Digit PassWord");
                } else if (!new_pass.getText().toString().equals(confirm_pass.getText().toString())) {
                    Toast.makeText(getContext(), "Your Both PassWord Not Matching", Toast.LENGTH_SHORT).show();
                } else {
                    LoginActivity.linearLayout.setVisibility(View.VISIBLE);
                    // FLAG_NOT_TOUCHABLE makes the window ignore touches, so the button cannot be
                    // pressed again while the request runs. The response and error listeners clear
                    // it when the fragment is still added.
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    change_password(new_pass.getText().toString(), phone_no);
                }
            }
        });

        return view;
    }

    private void change_password(final String password, final String phone_no) {
        url = baseUrl + "change_password.php";

        RequestQueue requestQueue = CarsApi.requestQueue(getContext());
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The overlay is hidden before the isAdded check, so it goes away even when this
                // fragment has left the activity. getActivity() is used only after that check.
                LoginActivity.linearLayout.setVisibility(View.GONE);
                if (!isAdded()) {
                    return;
                }
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                try {
                    // The body is parsed by hand because this is a StringRequest. A non-JSON body
                    // or a missing key lands in the catch.
                    JSONObject jsonObject = new JSONObject(response);
                    request_status = jsonObject.getBoolean("success");
                    msg = jsonObject.getString("message");
                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();

                    // Only a successful reply changes the screen. On failure the user stays here
                    // with the fields as typed.
                    if (request_status) {
                        Bundle bundle = new Bundle();
                        bundle.putString("mobile", phone_no);
                        LogInFragment logInFragment = new LogInFragment();
                        logInFragment.setArguments(bundle);
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.login_fram, logInFragment, logInFragment.getClass().getSimpleName());
                        // Added to the back stack, so back from the login screen returns here.
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getContext(), "Try Again", Toast.LENGTH_SHORT).show();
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
                Toast.makeText(getContext(), "Please Try Again", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley sends these as form-encoded fields in the POST body.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("password", password);
                params.put("phone_no", phone_no);
                return params;
            }
        };

        // A 5000 ms timeout per attempt, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
