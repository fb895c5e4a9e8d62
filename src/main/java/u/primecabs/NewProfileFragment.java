/*
 * Lets a signed-in user edit their profile: fields are prefilled from the "user_login"
 * preferences, and the save button checks that first and last name are not blank, then posts every
 * field to update_profile.php through Volley. While the request runs, LoginActivity's static
 * progress overlay is shown and the window ignores touches; both callbacks hide the overlay and,
 * if the fragment is still attached, restore touch. A successful reply overwrites the cached
 * profile in the same preferences and moves on to HomeActivity, closing the host activity.
 */
package u.primecabs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewProfileFragment extends Fragment {

    ImageView profile_image;
    TextInputEditText first_name, last_name, email, phone_no, address, city, state, gstin;
    Button btn_save;
    SharedPreferences sp;
    CarsApi apiObject = new CarsApi();
    /**
     * Computed once at field initialisation, before onCreateView runs, from CarsApi.
     */
    String baseUrl = apiObject.getBaseUrl();
    /**
     * Filled in by the response callback; they hold the last reply's message and success flag.
     */
    String url, msg;
    Boolean request_status;

    public NewProfileFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        profile_image = (ImageView) view.findViewById(R.id.profile_image);
        first_name = (TextInputEditText) view.findViewById(R.id.profile_first_name);
        last_name = (TextInputEditText) view.findViewById(R.id.profile_last_name);
        email = (TextInputEditText) view.findViewById(R.id.profile_email);
        phone_no = (TextInputEditText) view.findViewById(R.id.profile_phone_no);
        address = (TextInputEditText) view.findViewById(R.id.profile_address);
        city = (TextInputEditText) view.findViewById(R.id.profile_city);
        state = (TextInputEditText) view.findViewById(R.id.profile_state);
        gstin = (TextInputEditText) view.findViewById(R.id.profile_gstin);
        btn_save = (Button) view.findViewById(R.id.btn_profile_save);

        // Missing keys fall back to "", so a first-time profile shows empty fields rather than
        // null text.
        sp = getContext().getSharedPreferences("user_login", Context.MODE_PRIVATE);
        first_name.setText(sp.getString("first_name", ""));
        last_name.setText(sp.getString("last_name", ""));
        email.setText(sp.getString("email", ""));
        phone_no.setText(sp.getString("phone_no", ""));
        address.setText(sp.getString("address", ""));
        city.setText(sp.getString("city", ""));
        state.setText(sp.getString("state", ""));
        gstin.setText(sp.getString("gstin", ""));
        // Glide is only started when a picture URL is stored; otherwise the layout's default image
        // stays.
        if (!sp.getString("customer_profile", "").equals("")) {
            Glide.with(this).load(sp.getString("customer_profile", "")).into(profile_image);
        }

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks use trimmed text, so "  " counts as empty, while getParams sends the
                // untrimmed values.
                if (first_name.getText().toString().trim().equals("")) {
                    first_name.setError("Enter First Name");
                } else if (last_name.getText().toString().trim().equals("")) {
                    last_name.setError("Enter Last Name");
                } else {
                    progress().setVisibility(View.VISIBLE);
                    // Blocking touches stops a second tap from queuing a duplicate request; the
                    // flag is cleared again in either callback.
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    update_profile();
                }
            }
        });

        return view;
    }

    /**
     * Returns the overlay of whichever LoginActivity last ran onCreate, so this fragment assumes
     * it is hosted there.
     */
    LinearLayout progress() {
        return LoginActivity.linearLayout;
    }

    void saved() {
        // Finishing the host activity after starting HomeActivity keeps Back from returning to the
        // login screens.
        Intent intent = new Intent(getContext(), HomeActivity.class);
        intent.putExtra("from_welcome", "yes");
        startActivity(intent);
        getActivity().finish();
    }

    private void update_profile() {
        url = baseUrl + "update_profile.php";

        RequestQueue requestQueue = CarsApi.requestQueue(getContext());
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The overlay is hidden before the isAdded check because it belongs to the
                // activity, not this fragment; once detached, getActivity() may be null, so the
                // rest is skipped.
                progress().setVisibility(View.GONE);
                if (!isAdded()) {
                    return;
                }
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getBoolean and getString throw JSONException when a key is missing or the
                    // body is not JSON, which lands in the "Try Again" toast.
                    request_status = jsonObject.getBoolean("success");
                    msg = jsonObject.getString("message");

                    if (request_status) {
                        // Each getString throws if its key is absent, so a partial result aborts
                        // before commit and leaves the stored values unchanged.
                        JSONObject object = jsonObject.getJSONObject("result");
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("role_id", object.getString("role_id"));
                        editor.putString("customer_id", object.getString("customer_id"));
                        editor.putString("first_name", object.getString("first_name"));
                        editor.putString("email", object.getString("email"));
                        editor.putString("phone_no", object.getString("phone_no"));
                        editor.putString("last_name", object.getString("last_name"));
                        editor.putString("referral_code", object.getString("referral_code"));
                        editor.putString("customer_profile", object.getString("customer_profile"));
                        editor.putString("address", object.getString("address"));
                        editor.putString("city", object.getString("city"));
                        editor.putString("state", object.getString("state"));
                        // gstin is only stored for role_id "2"; for other roles the previously
                        // cached value is kept.
                        if (object.getString("role_id").equals("2")) {
                            editor.putString("gstin", object.getString("gstin"));
                        }
                        editor.commit();
                        saved();
                    } else {
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getContext(), "Try Again", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors, and timeouts once retries are used up, end here with a generic
            // toast.
            @Override
            public void onErrorResponse(VolleyError error) {
                progress().setVisibility(View.GONE);
                if (!isAdded()) {
                    return;
                }
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                Toast.makeText(getContext(), "Please Try Again", Toast.LENGTH_SHORT).show();
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // user_id comes from the stored customer_id, sent as "" when none is cached.
                params.put("user_id", sp.getString("customer_id", ""));
                params.put("first_name", first_name.getText().toString());
                params.put("last_name", last_name.getText().toString());
                params.put("email", email.getText().toString());
                params.put("phone_no", phone_no.getText().toString());
                params.put("address", address.getText().toString());
                params.put("city", city.getText().toString());
                params.put("state", state.getText().toString());
                params.put("gstin", gstin.getText().toString());
                return params;
            }
        };

        // Each attempt times out after 5000 ms; retry count and backoff use Volley's defaults.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
