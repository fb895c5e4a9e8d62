/*
 * Shows a shared-trip summary built from the fragment arguments and lets the user confirm it.
 * Confirming first checks the stored "username". A value of "Skip" sends the user to
 * LoginActivity. Otherwise the code checks connectivity and opens a yes/no dialog. Yes reads the
 * stored customer id and calls add_trip, which POSTs the trip as form fields to add_trip.php
 * through Volley. A successful reply swaps the home container to MyTripFragment. onResume and
 * onPause switch HomeActivity's shared title views while this screen is visible.
 */
package u.primecabs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SharingConfirmationFragment extends Fragment {
    TextView btn_confirm, from_city, from_point, to_city, to_point, date_time, member, price;
    /**
     * Raw date and time from the arguments, kept apart from the joined date_time text so add_trip
     * can send them as separate fields; they stay null when no arguments were given.
     */
    String date, time;
    CarsApi apiObject;
    /**
     * Fields overwritten by every add_trip reply; url is rebuilt from baseUrl on each call.
     */
    Boolean request_status;
    String msg, url;
    String baseUrl;


    /**
     * The base address is resolved once here, and add_trip appends the endpoint name to it.
     */
    public SharingConfirmationFragment() {
        apiObject = new CarsApi();
        baseUrl = apiObject.getBaseUrl();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_sharing_confirmation, container,
                false);

        from_city = (TextView) v.findViewById(R.id.from_city);
        from_point = (TextView) v.findViewById(R.id.from_point);
        to_city = (TextView) v.findViewById(R.id.to_city);
        to_point = (TextView) v.findViewById(R.id.to_point);
        date_time = (TextView) v.findViewById(R.id.sharing_date_time);
        member = (TextView) v.findViewById(R.id.member);
        btn_confirm = (TextView) v.findViewById(R.id.sharing_confirm);
        price = (TextView) v.findViewById(R.id.price);
        // Without arguments the views keep their layout text, and date and time remain null.
        if (getArguments() != null) {
            from_city.setText(getArguments().getString("from_city"));
            from_point.setText(getArguments().getString("from_city_point"));
            to_city.setText(getArguments().getString("to_city"));
            to_point.setText(getArguments().getString("to_city_point"));
            // Date and time are joined with one space for display only, as from_date + " " +
            // from_time.
            date_time.setText(getArguments().getString("from_date") + " " + getArguments().getString("from_time"));
            date = getArguments().getString("from_date");
            time = getArguments().getString("from_time");
            member.setText(getArguments().getString("member"));
        }

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences preferences = getActivity().getSharedPreferences("user_login", Context.MODE_PRIVATE);
                // "Skip" is both the default for a missing key and the value WelcomeFragment's
                // start button stores for guests, so guests and users with no stored login both go
                // to LoginActivity.
                String username = preferences.getString("username", "Skip");
                if (username.equals("Skip")) {

                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    intent.putExtra("from", "login_home");
                    startActivity(intent);
                } else {
                    // When this returns false nothing else happens in this handler; no dialog is
                    // shown.
                    Boolean internet_status = InternetCheckingFragment.internet_checking(getActivity(), "");
                    if (internet_status) {
                        final Dialog dialog = new Dialog(getContext());
                        dialog.setContentView(R.layout.alert_dialog_single);
                        // The dialog's current window attributes are copied and widened to full
                        // width, but they are only applied after show() at the end of this branch.
                        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                        layoutParams.copyFrom(dialog.getWindow().getAttributes());
                        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        // A transparent window background lets the shape of the custom dialog
                        // layout show instead of the default frame.
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                        TextView txt_title = (TextView) dialog.findViewById(R.id.dialog_txt_title);
                        Button btn_yes = (Button) dialog.findViewById(R.id.dialog_btn_yes);
                        Button btn_no = (Button) dialog.findViewById(R.id.dialog_btn_no);

                        txt_title.setText("Confirm Your Trip");
                        btn_no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        btn_yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The customer id is read when Yes is tapped, not when the screen
                                // opened; if the key is missing an empty string is sent.
                                SharedPreferences preferences = getContext().getSharedPreferences("user_login", Context.MODE_PRIVATE);
                                String user_id = preferences.getString("customer_id", "");

                                // City and point values come back from the views, which hold the
                                // argument text; the trip type is always the fixed string
                                // "Sharing".
                                add_trip(user_id, date, time, from_city.getText().toString(), to_city.getText().toString(), "Sharing",
                                        from_point.getText().toString(), to_point.getText().toString(), member.getText().toString());
                                // The dialog closes right after the request is queued, without
                                // waiting for the reply.
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                        dialog.getWindow().setAttributes(layoutParams);
                    }
                }

            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // These static views belong to HomeActivity; onPause reverses the change so the next
        // screen starts with the image title.
        HomeActivity.title_main.setVisibility(View.VISIBLE);
        HomeActivity.title_image.setVisibility(View.GONE);
        HomeActivity.title_main.setText("SHARING TRIP");
    }

    @Override
    public void onPause() {
        super.onPause();
        HomeActivity.title_main.setVisibility(View.GONE);
        HomeActivity.title_image.setVisibility(View.VISIBLE);
    }

    /////////////// insert and update web service start///////////////////////////
    public void add_trip(final String user_id, final String trip_from_date, final String trip_from_time,
                         final String from_city, final String to_city, final String trip_type,
                         final String pickup_point,
                         final String drop_point, final String no_of_member) {
        url = baseUrl + "add_trip.php";

        // The queue comes from CarsApi's requestQueue helper and is not created in this method.
        RequestQueue requestQueue = CarsApi.requestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the fragment has been detached, when
                        // getContext() and getActivity() would be null, so it is dropped.
                        if (!isAdded()) {
                            return;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getBoolean and getString throw JSONException if the key is missing
                            // or has the wrong type; the catch below shows that exception's
                            // message instead.
                            request_status = jsonObject.getBoolean("success");
                            msg = jsonObject.getString("message");
                            if (request_status) {
                                Toast.makeText(getContext(), "success", Toast.LENGTH_SHORT).show();
                                MyTripFragment myTripFragment = new MyTripFragment();
                                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                // The home container is replaced and the transaction is added to
                                // the back stack, so Back returns to this confirmation screen.
                                ft.replace(R.id.home_fram, myTripFragment, myTripFragment.getClass().getSimpleName());
                                ft.addToBackStack(null);
                                ft.commit();

                            } else {
                                msg = jsonObject.getString("message");
                                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getContext(), "Please Try Again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("trip_from_date", trip_from_date);
                params.put("trip_from_time", trip_from_time);
                params.put("from_city", from_city);
                params.put("to_city", to_city);
                params.put("trip_type", trip_type);
                params.put("pickup_point", pickup_point);
                params.put("drop_point", drop_point);
                params.put("no_of_member", no_of_member);
                return params;
            }
        };
        // The first attempt times out after 5000 ms, and Volley's default retry count and backoff
        // multiplier apply after that.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
    /////////////// insert and update web service end///////////////////////////
}
