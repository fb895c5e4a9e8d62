/*
 * Takes a mobile number, checks it locally, then asks the server for a one-time code. On success
 * it opens OTPFragment in the login container with that code and number. While the GET runs, the
 * login activity's shared progress layout shows and the window ignores touches. Both answer paths
 * hide the progress and, if the fragment is still attached, restore touch.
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.textfield.TextInputEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class SendOTPFragment extends Fragment {

    TextInputEditText edt_mobile;
    Button btn_send_otp;
    CarsApi apiObject = new CarsApi();
    /**
     * Read once when the fragment object is built, so every request from this instance uses the
     * same base address.
     */
    String baseUrl = apiObject.getBaseUrl();
    String url, msg;
    Boolean request_status;

    public SendOTPFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_send_otp, container, false);

        edt_mobile = (TextInputEditText) view.findViewById(R.id.edt_send_otp_mobile);
        btn_send_otp = (Button) view.findViewById(R.id.btn_send_otp);

        btn_send_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = edt_mobile.getText().toString();
                // Checks run in order: empty first, then an exact length of 10. For example,
                // "98765" passes the first and fails the second. Only the length is checked here.
                if (phone.equals("")) {
                    edt_mobile.setError("Enter Mobile");
                } else if (phone.length() != 10) {
                    edt_mobile.setError("Incorrect mobile number");
                } else {
                    LoginActivity.linearLayout.setVisibility(View.VISIBLE);
                    // Blocks touch on the whole window until an answer arrives, so the button
                    // cannot send a second request in the meantime.
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    send_otp(phone);
                }
            }
        });

        return view;
    }

    public void send_otp(final String phone_no) {
        url = baseUrl + "send_otp.php?phone_no=" + phone_no;
        RequestQueue queue = CarsApi.requestQueue(getContext());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The progress view belongs to the activity, so it is hidden before the attachment
                // check; otherwise it would stay visible after the user has left.
                LoginActivity.linearLayout.setVisibility(View.GONE);
                // Once the fragment is detached, getActivity() can return null, so the callback
                // stops before touching the window or the fragment manager.
                if (!isAdded()) {
                    return;
                }
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                try {
                    msg = response.getString("message");
                    request_status = response.getBoolean("success");
                    if (request_status) {
                        Bundle bundle = new Bundle();
                        // "from" = "forgot" tells OTPFragment which flow it is in. The code from
                        // the answer travels with the number in the arguments.
                        bundle.putString("from", "forgot");
                        bundle.putString("otp", response.getString("OTP"));
                        bundle.putString("phone_no", phone_no);
                        OTPFragment fragment = new OTPFragment();
                        fragment.setArguments(bundle);
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.login_fram, fragment, fragment.getClass().getSimpleName());
                        transaction.addToBackStack(null);
                        transaction.commit();
                    } else {
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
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
                Toast.makeText(getContext(), "Please Try Again", Toast.LENGTH_LONG).show();
            }
        });

        queue.add(jsonObjectRequest);
    }
}
