/*
 * Shows one trip's details taken from the fragment arguments and adjusts the layout by the stored
 * role_id: role "1" gets the driver panel and, for current rides, a button that moves the trip
 * from approved to in progress to completed. Other roles see the amount breakdown and, on
 * completed trips, a receipt button and a rating form. onCreateView fills the views, wires a
 * shared confirmation dialog and starts check_rating, which locks the form if the trip is already
 * rated. add_rating_feedback and update_status post to the backend through the app's Volley queue
 * and update views or navigation from the JSON reply. onViewCreated sends the back key to the
 * screen that fits the role and the "from" argument, and the url, request_status and msg fields
 * are overwritten by each request and callback.
 */
package u.primecabs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects an arguments Bundle carrying the trip; without one, the views keep their layout defaults
 * and no rating check runs, though the button listeners are still attached.
 */
public class MyTripViewFragment extends Fragment {

    CarsApi apiObject = new CarsApi();
    /**
     * baseUrl is read once when the fragment is constructed, while url is rebuilt by every request
     * method, so it only holds the last endpoint used. type, trip_id, user_id and driver_id come
     * from the arguments and are read later by the click handlers.
     */
    String baseUrl = apiObject.getBaseUrl(), url, user_id, trip_id, msg, type, driver_id;
    ImageView car_image;
    TextView my_trip_name, my_trip_mobile, car_name, from_city, to_city, trip_from_date, trip_type, trip_to_date, trip_from_address, trip_to_address, main_status, number_of_member_show, other_address, advance_amount, received_amount_txt, discount_amount_txt, my_trip_advance_amount, total_price, pay_amount, claim_info, my_trip_price;
    LinearLayout linear_trip_view_progress, linear_customer, linear_driver, linear_my_trip_view, linear_amount, linear_my_trip_mobile;
    RatingBar ratingBar;
    /**
     * Success flag of whichever reply arrived last; all three request callbacks write it, and they
     * write msg in the same way.
     */
    Boolean request_status;
    /**
     * Filled by check_rating with the rating and review pairs from its latest reply.
     */
    ArrayList<RatingReviewDetails> arrayList;
    SharedPreferences loginData;
    EditText feedback;
    Button btn_submit, btn_receipt_download, btn_start_rides;
    /**
     * Parsed from the arguments and rounded to two decimals; the amount still to pay is derived
     * from them in onCreateView.
     */
    double advanced_payment, received_amount, discount_amount, total_amount;

    /**
     * The framework recreates fragments through a public no-argument constructor, so trip data has
     * to arrive through setArguments instead.
     */
    public MyTripViewFragment() {
        // Required empty public constructor

    }

    /**
     * Inflates the trip view, fills it from the arguments, chooses which panels and buttons show,
     * wires the dialog and buttons, and returns the root view. When arguments exist, "status",
     * "trip_type" and "type" must be present, since equals is called on them directly.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_my_trip_view, container, false);

        // initalization
        car_image = (ImageView) v.findViewById(R.id.my_trip_img_car_view);
        my_trip_name = (TextView) v.findViewById(R.id.my_trip_name);
        my_trip_mobile = (TextView) v.findViewById(R.id.my_trip_mobile);
        linear_my_trip_mobile = (LinearLayout) v.findViewById(R.id.linear_my_trip_mobile);
        car_name = (TextView) v.findViewById(R.id.my_trip_car_name_view);
        trip_from_date = (TextView) v.findViewById(R.id.my_trip_from_date_time);
        trip_type = (TextView) v.findViewById(R.id.my_trip_type);
        trip_to_date = (TextView) v.findViewById(R.id.my_trip_to_date_time);
        trip_from_address = (TextView) v.findViewById(R.id.my_trip_from_address);
        trip_to_address = (TextView) v.findViewById(R.id.my_trip_to_address);
        main_status = (TextView) v.findViewById(R.id.my_trip_status_view);
        ratingBar = (RatingBar) v.findViewById(R.id.my_trip_rating);
        feedback = (EditText) v.findViewById(R.id.my_trip_feedback);
        btn_submit = (Button) v.findViewById(R.id.my_trip_btn_submit);
        from_city = (TextView) v.findViewById(R.id.my_trip_from_city_view);
        to_city = (TextView) v.findViewById(R.id.my_trip_to_city_view);
        btn_receipt_download=(Button)v.findViewById(R.id.btn_receipt_download);
        number_of_member_show=(TextView)v.findViewById(R.id.number_of_member_show);
        other_address=(TextView)v.findViewById(R.id.other_address);
        linear_customer=(LinearLayout)v.findViewById(R.id.linear_customer);
        linear_driver=(LinearLayout)v.findViewById(R.id.linear_driver);
        btn_start_rides=(Button)v.findViewById(R.id.btn_start_rides);
        linear_trip_view_progress = (LinearLayout) v.findViewById(R.id.linear_trip_view_progress);
        advance_amount = (TextView) v.findViewById(R.id.advance_amount);
        received_amount_txt = (TextView) v.findViewById(R.id.received_amount);
        discount_amount_txt = (TextView) v.findViewById(R.id.discout_amount);
        total_price = (TextView) v.findViewById(R.id.total_price);
        pay_amount = (TextView) v.findViewById(R.id.pay_amount);
        claim_info = (TextView) v.findViewById(R.id.claim_info);
        linear_amount = (LinearLayout) v.findViewById(R.id.linear_amount);
        my_trip_advance_amount = (TextView) v.findViewById(R.id.my_trip_advance_amount);
        my_trip_price=(TextView)v.findViewById(R.id.my_trip_price);
        linear_my_trip_view = (LinearLayout) v.findViewById(R.id.linear_my_trip_view);
        //on touch listener to hide keyboard
        linear_my_trip_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false lets the touch carry on to child views after the keyboard is
                // hidden.
                HomeActivity.hideSoftKeyboard(getActivity());
                return false;
            }
        });
        // Internet Checking
        InternetCheckingFragment.internet_checking(getActivity(), "");
        //get stored login data
        loginData = getContext().getSharedPreferences("user_login", Context.MODE_PRIVATE);

        //retrived data and add in fields
        if (getArguments() != null) {
            // This text is also the state the start button's click handler reads, so update_status
            // changes what the next click does by changing it.
            main_status.setText(getArguments().getString("status"));
            // A missing amount argument (the driver's ride list passes none) counts as 0.
            // The "########.##" pattern rounds to at most two decimals with no
            // grouping; for example "1250.456" becomes 1250.46.
            advanced_payment = Double.parseDouble(new DecimalFormat("########.##").format(Double.parseDouble(getArguments().getString("advanced_payment", "0"))));
            received_amount = Double.parseDouble(new DecimalFormat("########.##").format(Double.parseDouble(getArguments().getString("received_amount", "0"))));
            discount_amount = Double.parseDouble(new DecimalFormat("########.##").format(Double.parseDouble(getArguments().getString("discount_amount", "0"))));
            total_amount = Double.parseDouble(new DecimalFormat("########.##").format(Double.parseDouble(getArguments().getString("total_amount", "0"))));
            claim_info.setText(getArguments().getString("claim_info"));
            // Doubles are joined in Java's default form, so 1500.0 shows as the locale's INR
            // symbol followed by 1500.0.
            total_price.setText(Currency.getInstance("INR").getSymbol() + total_amount);
            advance_amount.setText(Currency.getInstance("INR").getSymbol() + advanced_payment);
            discount_amount_txt.setText(Currency.getInstance("INR").getSymbol() + discount_amount);
            received_amount_txt.setText(Currency.getInstance("INR").getSymbol() + received_amount);
            // Balance due is total minus advance, received and discount, formatted to at most two
            // decimals; for example 5000 - (1000 + 2000 + 500) gives "1500", and an overpayment
            // gives a negative string such as "-250".
            String pay = new DecimalFormat("########.##").format(total_amount - (advanced_payment + received_amount + discount_amount));
            pay_amount.setText(pay);
            car_name.setText(getArguments().getString("car_name"));
            trip_from_date.setText("From Date :-" + getArguments().getString("from_date") + "  " + getArguments().getString("from_time"));
            trip_type.setText(getArguments().getString("trip_type"));
            from_city.setText(getArguments().getString("from_city"));
            to_city.setText(getArguments().getString("to_city"));
            number_of_member_show.setText(getArguments().getString("member"));
            //round trip
            if (getArguments().getString("trip_type").equals("Round Trip")) {
                trip_to_date.setVisibility(View.VISIBLE);
                other_address.setText("Other City :- "+getArguments().getString("other_city"));
                // Day span between the from and to dates as returned by HomeFragment.count_date;
                // only the customer branch below displays it.
                int count = HomeFragment.count_date(getArguments().getString("from_date"), getArguments().getString("to_date"));
                //driver
                if (loginData.getString("role_id", "").equals("1")) {
                    linear_customer.setVisibility(View.GONE);
                    linear_driver.setVisibility(View.VISIBLE);
                    // Drivers see the customer's name and mobile, and only for round trips,
                    // because this branch sits inside the round-trip check.
                    linear_my_trip_mobile.setVisibility(View.VISIBLE);
                    try {
                        my_trip_mobile.setText(getArguments().getString("mobile"));
                        my_trip_name.setText(getArguments().getString("name"));
                    } catch (Exception ex) {

                    }
                }
                //customer
                else {
                    my_trip_price.setVisibility(View.VISIBLE);
                    // Uses the raw "price" argument as given, not one of the rounded amounts
                    // above.
                    my_trip_price.setText("Total Days: "+count+"\nTotal Price: "+Currency.getInstance("INR").getSymbol() + getArguments().getString("price"));
                    linear_my_trip_mobile.setVisibility(View.GONE);
                }
                trip_to_date.setText("To Date :-" + getArguments().getString("to_date") + "  " + getArguments().getString("to_time"));
            }
            else
            {
                //one way
                trip_to_date.setVisibility(View.GONE);
            }
            // Runs for both trip types, so one-way trips get the same role-based panels; for
            // drivers it repeats the round-trip toggles and also hides the amount breakdown.
            if (loginData.getString("role_id", "").equals("1")) {
                linear_customer.setVisibility(View.GONE);
                linear_driver.setVisibility(View.VISIBLE);
                linear_amount.setVisibility(View.GONE);
            } else {
                linear_amount.setVisibility(View.VISIBLE);
                my_trip_advance_amount.setVisibility(View.GONE);
                my_trip_advance_amount.setText("Advanced Payment: "+Currency.getInstance("INR").getSymbol() + getArguments().getString("advanced_payment"));

                linear_customer.setVisibility(View.VISIBLE);
                linear_driver.setVisibility(View.GONE);
                //check completed status
                if (main_status.getText().toString().equals("Completed")) {
                    linear_customer.setVisibility(View.VISIBLE);
                    btn_receipt_download.setVisibility(View.VISIBLE);
                    btn_submit.setVisibility(View.VISIBLE);
                } else {
                    linear_customer.setVisibility(View.GONE);
                    btn_receipt_download.setVisibility(View.GONE);
                    btn_submit.setVisibility(View.GONE);
                }
            }
            trip_from_address.setText(getArguments().getString("from_address"));
            trip_to_address.setText(getArguments().getString("to_address"));
            // Kept in a field because the start button's listener checks it on click. For current
            // rides an approved trip offers Start and one in progress offers Complete; any other
            // status, or any other list type, hides the button.
            type = getArguments().getString("type");
            //current ride
            if (getArguments().getString("type").equals("Current Rides")) {
                //check approved status
                if (getArguments().getString("status").equals("Approve")) {
                    btn_start_rides.setVisibility(View.VISIBLE);
                    btn_start_rides.setText("Start");
                } else if (getArguments().getString("status").equals("In progress")) {
                    btn_start_rides.setVisibility(View.VISIBLE);
                    btn_start_rides.setText("Complete");
                } else {
                    btn_start_rides.setVisibility(View.GONE);
                }
            } else {
                btn_start_rides.setVisibility(View.GONE);
            }
            //glide
            Glide.with(getContext()).load(getArguments().getString("car_image")).into(car_image);
            //user id
            user_id = getArguments().getString("user_id");
            //trip id
            trip_id = getArguments().getString("trip_id");
            //driver id

            driver_id = getArguments().getString("driver_id");

            // Asks the backend whether this trip is already rated; the reply arrives later and,
            // when a rating exists, hides submit even if the completed-status check above showed
            // it.
            check_rating(trip_id);
        }
        //dialog box
        final Dialog dialog = new Dialog(getContext());
        // One dialog serves both the start and complete confirmations; its message and yes-button
        // listener are set again on each click.
        dialog.setContentView(R.layout.alert_dialog_single);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starts from the dialog window's own attributes, so applying lp after show() changes only
        // width and height.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final TextView txt_title;
        Button btn_yes, btn_no;
        txt_title = (TextView) dialog.findViewById(R.id.dialog_txt_title);
        btn_yes = (Button) dialog.findViewById(R.id.dialog_btn_yes);
        btn_no = (Button) dialog.findViewById(R.id.dialog_btn_no);
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // current ride
        btn_start_rides.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The branch is chosen from the status text, not the button label, so the flow
                // still moves forward after update_status relabels the button.
                if (type.equals("Current Rides")) {
                    //complete btn
                    if (main_status.getText().toString().equals("In progress")) {
                        txt_title.setText("Comfirmation");
                        TextView txt_message = (TextView) dialog.findViewById(R.id.dialog_txt_message);
                        txt_message.setVisibility(TextView.VISIBLE);
                        txt_message.setText("You Want To Complete This Ride...");
                        txt_title.setPaintFlags(txt_title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        // Replacing the yes listener each time the dialog opens means a tap sends
                        // only the action that was last asked for.
                        btn_yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                linear_trip_view_progress.setVisibility(View.VISIBLE);
                                // Sends status "4", which update_status turns into Completed; the
                                // signed-in account's stored customer_id goes as the driver_id
                                // parameter and the trip's user_id as customer_id.
                                update_status("4", trip_id, loginData.getString("customer_id", ""),user_id);
                            }
                        });
                        dialog.show();
                        // Applied after show() so the dialog spans the screen width and wraps its
                        // content height.
                        dialog.getWindow().setAttributes(lp);
                    }
                    // start btn
                    else if (main_status.getText().toString().equals("Approve")) {
                        txt_title.setText("Comfirmation");
                        TextView txt_message = (TextView) dialog.findViewById(R.id.dialog_txt_message);
                        txt_message.setVisibility(TextView.VISIBLE);
                        txt_message.setText("You Want To Start This Ride...");
                        txt_title.setPaintFlags(txt_title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        btn_yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                linear_trip_view_progress.setVisibility(View.VISIBLE);
                                // Status "3" turns the trip to In progress on success; the
                                // parameters map the same way as in the complete branch.
                                update_status("3", trip_id, loginData.getString("customer_id", ""),user_id);
                            }
                        });
                        dialog.show();
                        dialog.getWindow().setAttributes(lp);
                    }
                }
            }
        });
        btn_receipt_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds an adapter with the current context and no list only to reuse its receipt
                // generation for this user and trip.
                new RecyclerMyTripAdapter(getContext(), null).generateReceipt(user_id, trip_id);
            }
        });
        // submit
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar's float value as text, for example 4.5 becomes "4.5".
                String rating = String.valueOf(ratingBar.getRating());
                //validation
                if (ratingBar.getRating() == 0) {
                    Toast.makeText(getContext(), "Please Add Rating First", Toast.LENGTH_SHORT).show();
                } else if (feedback.getText().toString().equals("")) {
                    feedback.setError("Please Write Your Feedback");
                } else {
                    // Shows the activity-wide progress overlay; every branch of
                    // add_rating_feedback's callbacks hides it again.
                    HomeActivity.linearLayout.setVisibility(View.VISIBLE);
                    // The rating is sent with status "0".
                    add_rating_feedback(user_id, rating, feedback.getText().toString(), trip_id, driver_id, "0");
                }
            }
        });
        return v;
    }

    // add rating and feedback
    public void add_rating_feedback(
            final String user_id,
            final String rating,
            final String feedback,
            final String trip_id,
            final String driver_id,
            final String status) {
        // Posts the rating, feedback, trip and driver as form fields from getParams. On success it
        // opens RatingAndReviewFragment on the back stack and runs check_rating again; on failure
        // it toasts the server message, the JSON error or the network error text.
        url = baseUrl + "add_rating_feedback.php";
        // The app-wide request queue serves every call.
        RequestQueue requestQueue = CarsApi.requestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            request_status = jsonObject.getBoolean("success");
                            msg = jsonObject.getString("message");
                            if (request_status) {
                                // The overlay belongs to the activity, so it is hidden before the
                                // isAdded check; the toast and navigation need an attached
                                // fragment and are skipped without one.
                                HomeActivity.linearLayout.setVisibility(View.GONE);
                                if (!isAdded()) {
                                    return;
                                }
                                Toast.makeText(getContext(), "successfully Rated", Toast.LENGTH_SHORT).show();
                                //open RatingAndReviewFragment
                                Fragment fragment = new RatingAndReviewFragment();
                                FragmentManager fm = getFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();
                                ft.replace(R.id.home_fram, fragment, fragment.getClass().getSimpleName());
                                ft.addToBackStack(null);
                                ft.commit();
                                check_rating(trip_id);
                            } else {
                                HomeActivity.linearLayout.setVisibility(View.GONE);
                                if (!isAdded()) {
                                    return;
                                }
                                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            HomeActivity.linearLayout.setVisibility(View.GONE);
                            if (!isAdded()) {
                                return;
                            }
                            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                msg = error.getMessage();
                HomeActivity.linearLayout.setVisibility(View.GONE);
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("rating", rating);
                params.put("feedback", feedback);
                params.put("trip_id", trip_id);
                params.put("driver_id", driver_id);
                params.put("status", status);
                return params;
            }
        };
        // Waits 5000 ms per attempt, with the library's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Swaps the activity's title image for the text title while this screen is in front.
        HomeActivity.title_main.setVisibility(View.VISIBLE);
        HomeActivity.title_image.setVisibility(View.GONE);
        HomeActivity.title_main.setText("TRIP VIEW");
    }

    @Override
    public void onPause() {
        super.onPause();

        // Undoes onResume so the next screen starts with the image title.
        HomeActivity.title_main.setVisibility(View.GONE);
        HomeActivity.title_image.setVisibility(View.VISIBLE);
    }

    //check review and rating

    public void check_rating(final String trip_id) {
        // Sends the trip id in the query string of a POST with no body. A successful reply is read
        // as a list of rating and review pairs, and only the first is shown: the stars become
        // read-only, the feedback box is disabled and submit is hidden. An unsuccessful reply, bad
        // JSON or a network error only records msg, so the form stays editable.
        url = baseUrl + "check_trip_rating.php?trip_id=" + trip_id;
        RequestQueue requestQueue = CarsApi.requestQueue(getContext());
        // A new list on each call, so repeat calls, such as the one after submitting, do not add
        // to earlier entries.
        arrayList = new ArrayList<>();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            request_status = response.getBoolean("success");
                            if (request_status) {
                                JSONArray jsonArray = response.getJSONArray("result");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    RatingReviewDetails ratingReviewDetails = new RatingReviewDetails();
                                    ratingReviewDetails.setRating(jsonObject.getString("rating"));
                                    ratingReviewDetails.setReview(jsonObject.getString("review"));
                                    arrayList.add(ratingReviewDetails);
                                }
                                // parseFloat turns a rating string such as "4.5" into the bar's
                                // float value.
                                ratingBar.setRating(Float.parseFloat(arrayList.get(0).getRating()));
                                ratingBar.setIsIndicator(true);
                                feedback.setText(arrayList.get(0).getReview());
                                feedback.setEnabled(false);
                                btn_submit.setVisibility(View.GONE);

                            } else {
                                msg = response.getString("message");
                            }
                        } catch (JSONException e) {
                            msg = e.getMessage();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                msg = error.getMessage();
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    //update driver status
    private void update_status(
            final String status,
            final String trip_id,
            final String driver_id,
            final String customer_id)
    {
        // Posts the new status with trip, driver and customer ids. On success it rewrites the
        // on-screen status so the button's next click takes the matching branch; on failure it
        // hides the progress bar and toasts the message.
        url = baseUrl + "driver_my_rides_status.php";
        RequestQueue requestQueue = CarsApi.requestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Returns before touching any view when the fragment is detached, which
                        // also leaves the progress bar as it was.
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            request_status = jsonObject.getBoolean("success");
                            msg = jsonObject.getString("message");
                            if (request_status) {
                                linear_trip_view_progress.setVisibility(View.GONE);
                                // After "3" the status reads In progress, so the next tap asks to
                                // complete; after "4" the button is hidden and the trip reads
                                // Completed.
                                if (status.equals("3")) {
                                    main_status.setText("In progress");
                                    btn_start_rides.setText("Complate");
                                }
                                else if(status.equals("4"))
                                {
                                    btn_start_rides.setVisibility(View.GONE);
                                    main_status.setText("Completed");
                                }
                            } else {
                                linear_trip_view_progress.setVisibility(View.GONE);
                                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            linear_trip_view_progress.setVisibility(View.GONE);
                            e.printStackTrace();
                            msg = e.getMessage();
                            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                linear_trip_view_progress.setVisibility(View.GONE);
                msg = error.getMessage();
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("trip_id", trip_id);
                params.put("status", status);
                params.put("driver_id", driver_id);
                params.put("customer_id", customer_id);
                return params;
            }
        };
        // Same 5000 ms timeout and default retry settings as add_rating_feedback.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Takes over the back key for this screen instead of leaving it to the activity's default
        // handling.
        super.onViewCreated(view, savedInstanceState);
        // The root view must be focusable and focused for its key listener to receive the back
        // key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acting only on ACTION_DOWN handles each press once; the matching ACTION_UP falls
                // through to return false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // An open drawer is closed first, and the screen stays where it is.
                        if (HomeActivity.drawer.isDrawerOpen(GravityCompat.START)) {
                            HomeActivity.drawer.closeDrawer(GravityCompat.START);
                        }
                        else
                        {       //condition for driver
                            // Drivers go back to DriverHomeFragment when the "from" argument is
                            // "main" and to MyRidesFragment otherwise; "from" must be present
                            // whenever arguments exist.
                            if(loginData.getString("role_id","").equals("1"))
                            {
                               if (getArguments() != null)
                               {
                                    if(getArguments().getString("from").equals("main"))
                                    {
                                        Fragment fragment = new DriverHomeFragment();
                                        FragmentManager fm = getActivity().getSupportFragmentManager();
                                        FragmentTransaction ft = fm.beginTransaction();
                                        // Each route replaces home_fram and adds the change to the
                                        // back stack, so the back key here opens a new screen
                                        // rather than popping this one.
                                        ft.replace(R.id.home_fram, fragment, fragment.getClass().getSimpleName());
                                        ft.addToBackStack(null);
                                        ft.commit();
                                    }else{
                                        Fragment fragment = new MyRidesFragment();
                                        FragmentManager fm = getActivity().getSupportFragmentManager();
                                        FragmentTransaction ft = fm.beginTransaction();
                                        ft.replace(R.id.home_fram, fragment, fragment.getClass().getSimpleName());
                                        ft.addToBackStack(null);
                                        ft.commit();
                                    }
                                }
                               else
                               {
                                 Toast.makeText(getContext(), "Something Went Wrong, Please Try Again.", Toast.LENGTH_SHORT).show();
                               }
                            }else {
                                // Any role other than "1" goes back to MyTripFragment.
                                Fragment fragment = new MyTripFragment();
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();
                                ft.replace(R.id.home_fram, fragment, fragment.getClass().getSimpleName());
                                ft.addToBackStack(null);
                                ft.commit();
                            }
                        }
                        // Consumes the back key on every branch, including the drawer and
                        // missing-argument cases, so the default back handling does not run.
                        return true;
                    }
                }
                return false;
            }
        });

    }
}
