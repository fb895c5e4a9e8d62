/*
 * Shows the booking summary for one car and trip, read from the "trip_data" and "trip_booking"
 * preference files, and lets the user adjust dates, passengers, addresses, an offer and a point
 * redemption before paying and submitting. onCreateView fills the views and starts three requests:
 * the advance amount, the user's points (get_point) and the car's images (get_slider_images). It
 * also wires btn_confirm, which computes the amounts, validates the input and shows a confirmation
 * dialog whose yes button calls pay(). Fields such as from_date, total_price, finel_discount,
 * price_discount and pay_amount are shared state. The pickers, network callbacks and checkbox
 * write them, and addTrip reads them later. addTrip posts the booking and, on success, calls
 * claim_point and replaces this screen with ThankYouFragment.
 */
package u.primecabs;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.razorpay.Checkout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlResImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class CarViewFragment extends Fragment {
    TextView car_name, trip_type,txt_from_date, txt_to_date,car_price,from_city_view,to_city_view,days_count, max_person;
    HtmlTextView description;
    EditText from_address, to_address, number_of_member,gstin,driver_code,owner_code,voucher_code;
    Button btn_add_offer;
    /**
     * url is shared by every request method here; each one reassigns it just before building its
     * request, and the request reads it at once, so a later call does not change an earlier
     * request. other_city is filled only for round trips, from "trip_data".
     */
    String url,other_city;
    Button btn_confirm;
    ImageView calender_btn;
    String driver_id,car_id;
    /**
     * Maximum passenger count as a string, from "no_passenger" in "trip_booking". btn_confirm
     * rejects a member count greater than this after both are parsed as int.
     */
    String person;
    /**
     * Created by autoSlider each time images load; it drives the image pager every few seconds.
     */
    private Timer timer;
    String price_per_km;
    ViewPager mPager;
    LinearLayout linear_car_view;
    ArrayList<SliderImages> sliderImages;
    /**
     * Next page index for autoSlider; it counts up and resets to 0 once it passes the image count.
     */
    private int count = 0;
    CircleIndicator indicator;
    CarsApi apiObject = new CarsApi();
    /**
     * Last message to show in a toast; it starts from CarsApi.err_msg and is overwritten by
     * validation and by every network callback.
     */
    String msg = apiObject.err_msg;
    SharedPreferences sp, sp_trip_booking;
    /**
     * Holds the "success" flag of whichever response was parsed most recently; each callback reads
     * it right after setting it.
     */
    Boolean request_status;
    /**
     * Trip values sent to add_trip. Dates set by the pickers take the form year-month-day with a
     * 1-based month and no zero padding. Times take the form hour:minute in 24-hour form.
     */
    String from_date, to_date,from_time, to_time;
    String baseUrl = apiObject.getBaseUrl();
    /**
     * Reset to true at the start of addTrip and cleared by the first failing check; a false value
     * stops the request and shows msg.
     */
    Boolean validate = true;
    TextView txt_offer_title, confirm_offer, confirm_offer_amount, offer_summery, remaining_amount, txt_redeem_point_info;
    LinearLayout linear_offer_txt, linear_discount;
    CheckBox add_point_check;
    CardView card_check;
    String transaction_no = "";
    /**
     * advanced_payment is filled from the get_advanced_payment response and feeds both pay() and
     * addTrip. total_price holds an integer as text and is parsed with Integer.parseInt wherever
     * amounts are computed. claim_info is the redemption label built in get_point.
     */
    String advanced_payment = "", payment_method= "", total_price= "", claim_info = "";
    /**
     * Copies taken at the start of addTrip so that the request parameters use the values present
     * when the booking was submitted.
     */
    String AdvancedPayment, PaymentMethod, TransactionNo;
    /**
     * Initial values for the date and time pickers only; the chosen values go to the from_m*
     * fields and the date/time strings.
     */
    int mYear, mMonth, mDay;
    /**
     * Parts of the chosen start time. from_mMonth is 0-based like Calendar, so get_dialog can pass
     * these straight to Calendar.set.
     */
    int mHour,mMinute, from_mYear, from_mMonth, from_mDay, from_mHour, from_mMinute;
    /**
     * Set to 1 when the chosen start time is too close to now; the submit handler dismisses its
     * dialog only while this is 0.
     */
    int time_error = 0;
    /**
     * finel_discount is the redeemable point value from get_point, and amount is the sum of earned
     * points. price_discount is the total discount sent as discount_amount. pay_amount is the
     * remaining amount shown in the confirm dialog and passed to ThankYouFragment.
     */
    double finel_discount = 0, amount = 0, price_discount = 0, pay_amount = 0;

    public CarViewFragment() {
        // Required empty public constructor
    }

    /**
     * Inflates the summary layout and fills it from stored booking data. It starts the advance,
     * point and image requests, builds the confirm dialog once and wires its buttons. The dialog
     * is shown later by btn_confirm only after validation passes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_car_view, container, false);

        card_check = view.findViewById(R.id.card_check);
        txt_redeem_point_info = view.findViewById(R.id.txt_redeem_point_info);
        add_point_check = view.findViewById(R.id.add_point_check);
        txt_offer_title = view.findViewById(R.id.txt_offer_title);
        btn_add_offer = view.findViewById(R.id.btn_add_offer);
        max_person = view.findViewById(R.id.max_person);
        car_name = view.findViewById(R.id.car_name_view);
        trip_type = view.findViewById(R.id.trip_type_view);
        txt_from_date = view.findViewById(R.id.from_date_time_view);
        txt_to_date = view.findViewById(R.id.to_date_time_view);
        from_address = view.findViewById(R.id.from_address_view);
        to_address = view.findViewById(R.id.to_address_view);
        description = view.findViewById(R.id.description);
        car_price = view.findViewById(R.id.car_price_view);
        number_of_member = view.findViewById(R.id.number_of_member);
        days_count = view.findViewById(R.id.days_count);
        calender_btn = view.findViewById(R.id.calender_btn);
        from_city_view = view.findViewById(R.id.from_city_view);
        to_city_view = view.findViewById(R.id.to_city_view);
        gstin = view.findViewById(R.id.gstin);
        linear_car_view = view.findViewById(R.id.linear_car_view);


        // Any touch on the root layout hides the soft keyboard; returning false lets the touch
        // continue to the child views.
        linear_car_view.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                HomeActivity.hideSoftKeyboard(getActivity());
                return false;
            }
        });

        // "trip_data" holds the search choices (trip type, cities, dates, times, day count).
        // addTrip clears this file after a successful booking.
        sp = getContext().getSharedPreferences("trip_data", Context.MODE_PRIVATE);

        // Opens the offer list with "from"="summery" and puts this screen on the back stack, so
        // returning from the offer list comes back here and re-reads the chosen offer from
        // "trip_booking".
        btn_add_offer.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle bundle =  new Bundle();
                        bundle.putString("from", "summery");

                        PrimeOffersFragment fragmentOffer = new PrimeOffersFragment();
                        fragmentOffer.setArguments(bundle);
                        FragmentTransaction ft = getActivity()
                                .getSupportFragmentManager()
                                .beginTransaction();
                        ft.replace(R.id.home_fram, fragmentOffer, fragmentOffer.getClass().getSimpleName());
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                }
        );

        mPager = view.findViewById(R.id.pager_view);
        indicator = view.findViewById(R.id.indicator_view);


        //Advance Payment
        url = baseUrl + "get_advanced_payment.php";
        // Fetches the advance amount to charge. It is stored in advanced_payment, which pay()
        // converts to subunits and addTrip sends as advanced_payment and received_amount.
        RequestQueue requestQueue_last = CarsApi.requestQueue(getContext());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Responses can arrive after the fragment is detached, when getContext() would be
                // null, so the callback stops early.
                if (!isAdded()) {
                    return;
                }
                try {
                    request_status = response.getBoolean("success");
                    if (request_status) {
                        advanced_payment = response.getString("payment_amount");

                    } else {
                        msg = response.getString("message");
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
                if (!isAdded()) {
                    return;
                }
                msg = error.getMessage();
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
        requestQueue_last.add(jsonObjectRequest);

        driver_code = view.findViewById(R.id.driver_code);
        owner_code = view.findViewById(R.id.owner_code);
        voucher_code = view.findViewById(R.id.voucher_code);
        btn_confirm = view.findViewById(R.id.btn_confirm);

        InternetCheckingFragment.internet_checking(getActivity(), "");


        // "trip_booking" holds the chosen car, its price, the applied offer and point_use. It must
        // be assigned before get_point runs, because get_point's response reads point_use from it.
        sp_trip_booking = getActivity().getSharedPreferences("trip_booking", Context.MODE_PRIVATE);

        // The summary is filled only when a car has been stored; without car_id the views keep
        // their layout defaults and total_price stays empty.
        if(sp_trip_booking.getString("car_id", null ) != null){
            Log.e("ubm test", " Offer Name "+sp_trip_booking.getString("offer", ""));
            // The exact text "No Offer Applied." is compared later in btn_confirm to hide the
            // offer row in the confirm dialog, so the two strings must stay identical.
            if(sp_trip_booking.getString("offer", "").equals("")){
                txt_offer_title.setText("No Offer Applied.");
                Log.e("ubm test", " Offer Null 1 ");
            }else{
                txt_offer_title.setText(sp_trip_booking.getString("offer", ""));
            }
            get_point();
            car_name.setText(sp_trip_booking.getString("car_name", ""));
            // Starts as the per-trip price; the round-trip branch below replaces it with the
            // day-count total.
            total_price = sp_trip_booking.getString("price", "");

            trip_type.setText(sp.getString("trip_type", ""));
            from_city_view.setText(sp.getString("from_city", ""));
            to_city_view.setText(sp.getString("to_city", ""));
            person = sp_trip_booking.getString("no_passenger", "");
            price_per_km = sp_trip_booking.getString("price_per_km", "");
            max_person.setText("maximum Persons is "+person+" only");

            // For Airport trips the "trip" value decides which address fields are hidden. The
            // airport end uses the city name instead: addTrip sends from_city or to_city when a
            // field is not visible.
            if(sp.getString("trip_type","").equals("Airport")){
                if(sp.getString("trip", "").equals("from")){
                    from_address.setVisibility(View.GONE);
                }else if(sp.getString("trip", "").equals("to")){
                   to_address.setVisibility(View.GONE);
                }else if(sp.getString("trip", "").equals("both")){
                   from_address.setVisibility(View.GONE);
                   to_address.setVisibility(View.GONE);
                }
            }

            description.setHtml(sp_trip_booking.getString("car_description", ""), new HtmlResImageGetter(description));

            // First sets the stored from_time text; every branch below then overwrites it with a
            // 12-hour form built from from_hour and from_minute.
            txt_from_date.setText(sp.getString("from_mDay", "")+"-"+sp.getString("from_mMonth", "")+"-"+sp.getString("from_mYear", "")+", "+ sp.getString("from_time","") );

            int from_hours = sp.getInt("from_hour", 0);
            int from_minute = sp.getInt("from_minute", 0);
            // 12-hour conversion: hours above 12 lose 12 and get "pm", 0 becomes "12 am", 12 stays
            // "12 pm", and the rest get "am". Hour 14 with minute 5 shows "2:5 pm", since minutes
            // are not zero-padded.
            if(from_hours > 12){
                txt_from_date.setText(sp.getString("from_mDay", "")+"-"+sp.getString("from_mMonth", "")+"-"+sp.getString("from_mYear", "")+", "+ (from_hours-12)+":"+ from_minute + " pm" );
            }else if(from_hours == 0){
                txt_from_date.setText(sp.getString("from_mDay", "")+"-"+sp.getString("from_mMonth", "")+"-"+sp.getString("from_mYear", "")+", "+ (from_hours+12)+":"+ from_minute + " am" );
            }
            else if(from_hours == 12){
                txt_from_date.setText(sp.getString("from_mDay", "")+"-"+sp.getString("from_mMonth", "")+"-"+sp.getString("from_mYear", "")+", "+ (from_hours)+":"+ from_minute + " pm" );
            }else{
                txt_from_date.setText(sp.getString("from_mDay", "")+"-"+sp.getString("from_mMonth", "")+"-"+sp.getString("from_mYear", "")+", "+ (from_hours)+":"+ from_minute + " am" );
            }
            // The stored month is 1-based, and 1 is subtracted to match Calendar's 0-based months.
            // A missing month defaults to "1" and becomes 0.
            from_mYear = Integer.parseInt(sp.getString("from_mYear", "0"));
            from_mMonth = Integer.parseInt(sp.getString("from_mMonth", "1")) - 1;
            from_mDay = Integer.parseInt(sp.getString("from_mDay", "0"));
            from_mHour = from_hours;
            from_mMinute = from_minute;
            from_date = sp.getString("from_date","");
            to_date = sp.getString("to_date","");
            from_time = sp.getString("from_time","");
            to_time = sp.getString("to_time","");
            // Round trips are priced per day. A date_count of 3 with a stored price of "1200"
            // gives 3600, shown as "Total Price : ₹3600" and kept in total_price.
            if (trip_type.getText().toString().equals("Round Trip")) {
                days_count.setText("Total days: "+sp.getInt("date_count", 0));
                int round_car_price = sp.getInt("date_count", 0)*Integer.parseInt(sp_trip_booking.getString("price", ""));
                car_price.setText("Total Price : ₹"+ round_car_price);
                total_price = String.valueOf(round_car_price);
                try {
                    other_city = sp.getString("other_city", "");
                } catch (Exception e) {}
                int to_hours = sp.getInt("to_hour", 0);
                int to_minute = sp.getInt("to_minute", 0);
                // The same 12-hour conversion as the start time, applied to the return time.
                if (to_hours > 12) {
                    txt_to_date.setText(sp.getString("to_mDay", "") + "-" + sp.getString("to_mMonth", "") + "-" + sp.getString("to_mYear", "") + ", " + (to_hours - 12) + ":" + to_minute + " pm");
                } else if (to_hours == 0) {
                    txt_to_date.setText(sp.getString("to_mDay", "") + "-" + sp.getString("to_mMonth", "") + "-" + sp.getString("to_mYear", "") + ", " + (to_hours + 12) + ":" + to_minute + " am");
                } else if(to_hours == 12){
                    txt_to_date.setText(sp.getString("to_mDay", "") + "-" + sp.getString("to_mMonth", "") + "-" + sp.getString("to_mYear", "") + ", " +(to_hours) + ":" + to_minute + " pm");
                }else {
                    txt_to_date.setText(sp.getString("to_mDay", "") + "-" + sp.getString("to_mMonth", "") + "-" + sp.getString("to_mYear", "") + ", " +to_hours + ":" + to_minute + " am");
                }
            }  else {
                car_price.setText("₹" + sp_trip_booking.getString("price", ""));
            }

            car_id = sp_trip_booking.getString("car_id", "");
            driver_id = sp_trip_booking.getString("driver_id", "");


            // Loads the car's images for the pager; this request only runs when a car is stored.
            get_slider_images(sp_trip_booking.getString("car_id", ""));

        }


        // The confirm dialog is built once per view creation and reused on every btn_confirm
        // press. Its text fields are refreshed each time before it is shown.
        final Dialog d = new Dialog(getContext());
        d.setTitle("Select Date and Time");
        d.setContentView(R.layout.dialog_confirm_single);
        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        linear_offer_txt = d.findViewById(R.id.linear_offer_txt);
        offer_summery = d.findViewById(R.id.offer_summery);
        linear_discount = d.findViewById(R.id.linear_discount);
        confirm_offer_amount = d.findViewById(R.id.confirm_offer_amount);
        confirm_offer = d.findViewById(R.id.confirm_offer);
        remaining_amount = d.findViewById(R.id.confirm_remaining_amount);
        TextView total_amount = d.findViewById(R.id.confirm_total_amount);
        TextView text_confirm = d.findViewById(R.id.confirm_text);
        Button btn_yes = d.findViewById(R.id.trip_confirm);
        Button btn_cancel = d.findViewById(R.id.trip_cancel);
        TextView text_confirm_oneway = d.findViewById(R.id.confirm_text_oneway);
        LinearLayout linear_confirm_text = d.findViewById(R.id.linear_confirm_text);

        // Round trips show both notices, including the per-km charge built from price_per_km.
        // Other trip types hide the first notice's container and show only the tax notice.
        if (trip_type.getText().toString().equals("Round Trip")) {
            text_confirm.setText("If km Exceeds More Than 300/km Per Day than per km. "+price_per_km+" Rs Charge will be Applicable.");
            text_confirm_oneway.setText("Additional Tax: Additional Gov. Tax GST, Toll, Parking, State Tax Charge Will Be Remain.");
        } else {
            linear_confirm_text.setVisibility(View.GONE);
            text_confirm_oneway.setText("Additional Tax: Additional Gov. Tax GST, Toll, Parking, State Tax Charge Will Be Remain.");
        }




        // This local copy of the same "trip_booking" file is what the listeners below read.
        SharedPreferences sp_trip_booking = getActivity().getSharedPreferences("trip_booking", Context.MODE_PRIVATE);

        // Yes starts the online payment through pay() and closes the dialog; the booking itself is
        // posted by addTrip.
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences sp = getContext().getSharedPreferences("user_login", Context.MODE_PRIVATE);

               pay();


                d.dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });



        // The calendar icon and both date/time texts all open the same date/time editor.
        calender_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                get_dialog();
            }
        });

        txt_from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               get_dialog();
            }
        });
        txt_to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                get_dialog();
            }
        });

        // Computes the amounts shown in the confirm dialog, then validates passengers and
        // addresses in order. The dialog is shown only when every check passes, and its window
        // size is applied after show().
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 500 is subtracted from the total before any discount. A total of "3600" starts
                // pay_amount at 3100.
                pay_amount = Integer.parseInt(total_price)-500;
                price_discount = 0;
                if(sp_trip_booking.getString("offer_from", "").equals("admin")){
                    // Type "1" subtracts admin_offer_amount as a flat sum. An amount of "200"
                    // turns 3100 into 2900, and price_discount becomes 200.
                    if(sp_trip_booking.getString("admin_offer_type", "").equals("1")){//fix amount
                        price_discount = Integer.parseInt(sp_trip_booking.getString("admin_offer_amount","0"));
                        pay_amount = pay_amount - price_discount;
                    }else if(sp_trip_booking.getString("admin_offer_type", "").equals("2")){//percentage
                        // Type "2" is a percentage of the full total in int arithmetic, truncated
                        // before it is stored. 3600 at 10 gives 360, while 2450 at 15 gives
                        // 36750/100 = 367.
                        price_discount = Integer.parseInt(total_price)*Integer.parseInt(sp_trip_booking.getString("admin_offer_amount","0"))/100;
                        pay_amount = pay_amount - price_discount;
                    }
                }else  if(sp_trip_booking.getString("offer_from", "").equals("prime_offer")){
                    if(sp_trip_booking.getString("admin_offer_type", "").equals("1")){//fix amount
                        price_discount = Integer.parseInt(sp_trip_booking.getString("admin_offer_amount","0"));
                        pay_amount = pay_amount - price_discount;
                    }else if(sp_trip_booking.getString("admin_offer_type", "").equals("2")){//percentage
                        price_discount = Integer.parseInt(total_price)*Integer.parseInt(sp_trip_booking.getString("admin_offer_amount","0"))/100;
                        pay_amount = pay_amount - price_discount;
                    }
                }
                // Point redemption stacks on top of any offer. With 2900 left and finel_discount
                // 74.95, pay_amount becomes 2825.05 and price_discount grows by 74.95.
                if(add_point_check.isChecked()){
                    pay_amount = pay_amount - finel_discount;
                    price_discount = price_discount + finel_discount;
                    confirm_offer_amount.setText(""+finel_discount);
                    confirm_offer.setText(claim_info);
                }

                total_amount.setText(total_price);
                remaining_amount.setText(""+pay_amount);
                if(add_point_check.isChecked()){


                    linear_discount.setVisibility(View.VISIBLE);
                }else{

                    linear_discount.setVisibility(View.GONE);
                }
                // The offer row is hidden only when no offer title was set; otherwise it shows the
                // offer name.
                if(txt_offer_title.getText().toString().equals("No Offer Applied.")){
                    linear_offer_txt.setVisibility(View.GONE);
                }else{
                    offer_summery.setText(txt_offer_title.getText().toString());
                }
                // An empty count is rejected first. Otherwise both the entered count and person
                // are parsed, and a count up to and including person passes.
                if(number_of_member.getText().toString().trim().equals("")){
                    number_of_member.setError("Please Select Number Of Persons.");
                    Toast.makeText(getContext(), "Please Select Number Of Persons.", Toast.LENGTH_SHORT).show();
                }else  if(Integer.parseInt(number_of_member.getText().toString()) <= Integer.parseInt(person)) {

                    // Airport "from" trips require only the destination address and "to" trips
                    // only the pickup. "both" needs neither, because those fields were hidden in
                    // the setup above. All other trip types require both addresses.
                    if (sp.getString("trip_type", "").equals("Airport")) {
                        if (sp.getString("trip", "").equals("from")) {

                            if (to_address.getText().toString().trim().equals("")) {
                                to_address.setError("Please Enter Address");
                                Toast.makeText(getContext(), "Please Enter Address.", Toast.LENGTH_SHORT).show();
                            } else {
                                d.show();

                                d.getWindow().setAttributes(lp);
                            }

                        } else if (sp.getString("trip", "").equals("to")) {

                            if (from_address.getText().toString().trim().equals("")) {
                                from_address.setError("Please Enter Address");
                                Toast.makeText(getContext(), "Please Enter Address.", Toast.LENGTH_SHORT).show();
                            } else {
                                d.show();

                                d.getWindow().setAttributes(lp);
                            }

                        } else if (sp.getString("trip", "").equals("both")) {
                            d.show();

                            d.getWindow().setAttributes(lp);
                        }
                    } else {

                        if (from_address.getText().toString().trim().equals("")) {
                            from_address.setError("Please Enter Address");
                            Toast.makeText(getContext(), "Please Enter Address.", Toast.LENGTH_SHORT).show();
                        } else if (to_address.getText().toString().trim().equals("")) {
                            to_address.setError("Please Enter Address");
                            Toast.makeText(getContext(), "Please Enter Address.", Toast.LENGTH_SHORT).show();
                        } else {
                            d.show();

                            d.getWindow().setAttributes(lp);
                        }

                    }



                }
                else {
                    number_of_member.setError("You Can't Add More Than "+person +" Persons");
                }
            }
        });




        return view;
    }

//Add Trip
    public void addTrip() {
        // Builds and posts the booking. It reads the shared fields and views at call time and
        // validates the required values, showing only the first failure. On success it clears
        // "trip_data", claims redeemed points if the checkbox is on, and replaces this screen with
        // ThankYouFragment.
        final String user_id = getContext().getSharedPreferences("user_login", Context.MODE_PRIVATE).getString("customer_id","");

        final String driver_id = this.driver_id;
        final String driver_code = this.driver_code.getText().toString().trim();
        final String owner_code = this.owner_code.getText().toString().trim();
        final String trip_from_date = this.from_date;
        final String trip_to_date = this.to_date;
        final String trip_from_time = this.from_time;
        final String trip_to_time = this.to_time;
        // A hidden address field (Airport trips) falls back to the city name from "trip_data".
        final String pickup_address = from_address.getVisibility() == View.VISIBLE ? from_address.getText().toString().trim() : sp.getString("from_city", "");
        final String destination_address = to_address.getVisibility() == View.VISIBLE ? to_address.getText().toString().trim() : sp.getString("to_city", "");
        final String total_amount = this.total_price;
        final String offer_name = sp_trip_booking.getString("offer", "");

        String offer_id = "";
        String offer_status = "";

        // Offer id and status "0" are sent only when an offer name is stored; otherwise both go as
        // empty strings.
        if(offer_name != null && !sp_trip_booking.getString("offer", "").equals("")){
            offer_id = sp_trip_booking.getString("offer_id", "");
            offer_status = "0";
        }

        AdvancedPayment = advanced_payment;
        PaymentMethod = payment_method;
        TransactionNo = transaction_no;
        validate = true;

        // The return date and time are required only for round trips. If the checks below also
        // fail, their message replaces this one, while validate stays false.
        if (trip_type.getText().toString().equals("Round Trip")) {
            if (trip_to_date.isEmpty()) {
                validate = false;
                msg = "Please Select To Date.";
            } else if (trip_to_time.isEmpty()) {
                validate = false;
                msg = "Please Select To Time.";
            }
        }

        final String car_id = this.car_id;
        final String from_city = sp.getString("from_city", "").trim();
        final String to_city = sp.getString("to_city", "").trim();
        final String voucher_code = this.voucher_code.getText().toString().trim();
        final String trip_type_name = trip_type.getText().toString().trim();
        final String gstin = this.gstin.getText().toString().trim();
        final String total_person = number_of_member.getText().toString().trim();

        // An else-if chain, so only the first failing check sets msg. A total of "0" or an empty
        // total counts as missing.
        if (car_id.isEmpty()) {
            msg = "Please Select Car First.";
            validate = false;
        } else if (total_amount.isEmpty() || total_amount.equals("0")) {
            msg = "Total Price Can not be 0.";
            validate = false;
        } else if (trip_type_name.isEmpty()) {
            msg = "Please Select Trip Type.";
            validate = false;
        } else if (pickup_address.isEmpty()) {
            msg = "Please Select From Address.";
            validate = false;
        } else if (destination_address.isEmpty()) {
            msg = "Please Select To Address.";
            validate = false;
        } else if (from_city.isEmpty()) {
            msg = "Please Select From City.";
            validate = false;
        } else if (to_city.isEmpty()) {
            msg = "Please Select To City.";
            validate = false;
        } else if (trip_from_date.isEmpty()) {
            msg = "Please Select From Date.";
            validate = false;
        } else if (trip_from_time.isEmpty()) {
            msg = "Please Select From Time.";
            validate = false;
        } else if (total_person.isEmpty()) {
            msg = "Please Select Number Of Member.";

        }

        final String finalOffer_id = offer_id;
        final String finalOffer_status = offer_status;
        url = baseUrl + "add_trip.php";
        RequestQueue requestQueue = CarsApi.requestQueue(getContext());
        // On failure the request is skipped, HomeActivity.linearLayout is hidden and msg is shown.
        if (!validate) {
            HomeActivity.linearLayout.setVisibility(View.GONE);
            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
        } else {
            // The same fields are joined into a query string, which goes to the log below.
            String final_url = url+"?user_id="+user_id;
            if(driver_id != null){
                final_url = final_url + "&driver_id="+driver_id;
            }if(driver_code != null){
                final_url = final_url + "&driver_code="+driver_code;
            }if(owner_code != null){
                final_url = final_url + "&owner_code="+owner_code;
            }if(AdvancedPayment != null){
                final_url = final_url + "&advanced_payment="+AdvancedPayment;
            }if(AdvancedPayment != null){
                final_url = final_url + "&received_amount="+AdvancedPayment;
            }if(PaymentMethod != null){
                final_url = final_url + "&payment_method=Pay Online via "+PaymentMethod;
            }if(TransactionNo != null){
                final_url = final_url + "&transaction_no="+TransactionNo;
            }if(voucher_code != null){
                final_url = final_url + "&voucher_code="+voucher_code;
            }if(gstin != null){
                final_url = final_url + "&gstin="+gstin;
            }

            final_url = final_url + "&total_amount="+total_amount;
            final_url = final_url + "&trip_from_date="+trip_from_date;
            final_url = final_url + "&trip_to_date="+trip_to_date;
            final_url = final_url + "&trip_from_time="+trip_from_time;
            final_url = final_url + "&trip_to_time="+trip_to_time;
            final_url = final_url + "&pickup_address="+pickup_address;
            final_url = final_url + "&destination_address="+destination_address;
            final_url = final_url + "&car_id="+car_id;
            final_url = final_url + "&from_city="+from_city;
            final_url = final_url + "&to_city="+to_city;
            final_url = final_url + "&trip_type="+trip_type_name;

            final_url = final_url + "&no_of_member="+total_person;
            final_url = final_url + "&offer_id="+finalOffer_id;
            final_url = final_url + "&offer_status="+finalOffer_status;

            if(trip_type.getText().toString().equals("Round Trip")){
                if(other_city != null){
                    final_url = final_url + "&other_city="+other_city;
                }
            }


            Log.e("ubm url", final_url);

            // Posts form parameters from getParams to add_trip.php. The response must be JSON with
            // "success" and "message", and on success also "thanks_msg", "trip_price",
            // "advance_amount" and "trip_id".
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {

                        JSONObject object = new JSONObject(response);
                        request_status = object.getBoolean("success");

                        msg = object.getString("message");

                        if (request_status) {
                            // The overlay is hidden before the isAdded check, because it belongs
                            // to HomeActivity and must go away even if this fragment has been
                            // detached.
                            HomeActivity.linearLayout.setVisibility(View.GONE);
                            if (!isAdded()) {
                                return;
                            }
                            // Clears the search choices so a new booking starts empty;
                            // "trip_booking" is left as is.
                            SharedPreferences sp = getContext().getSharedPreferences("trip_data", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.clear();
                            editor.commit();


                            Toast.makeText(getContext(), "Trip Added Successfully", Toast.LENGTH_SHORT).show();


                            // ThankYouFragment receives the server's amounts plus the locally
                            // computed pay_amount. claim_info and point are filled only when
                            // points were redeemed.
                            Bundle bundle = new Bundle();
                            bundle.putString("thanks_msg", object.getString("thanks_msg"));
                            bundle.putString("ride_price", object.getString("trip_price"));
                            bundle.putString("advance_amount", object.getString("advance_amount"));
                            bundle.putString("pay_amount", String.valueOf(pay_amount));
                            if(sp_trip_booking.getString("offer", "")!= null){
                                if(add_point_check.isChecked()){
                                    bundle.putString("claim_info", claim_info);
                                    bundle.putString("point", String.valueOf(finel_discount));
                                    // The point claim is tied to the trip_id just returned. It
                                    // sends finel_discount with status "1" and runs as a separate
                                    // request after the trip exists.
                                    claim_point(user_id, object.getString("trip_id"), String.valueOf(finel_discount), "1", claim_info);
                                }else{
                                    bundle.putString("claim_info", "");
                                    bundle.putString("point", "");
                                }
                            }else{
                                bundle.putString("claim_info", "");
                                bundle.putString("point", "");
                            }

                            ThankYouFragment thankYouFragment = new ThankYouFragment();
                            thankYouFragment.setArguments(bundle);
                            FragmentTransaction ft = getActivity()
                                    .getSupportFragmentManager()
                                    .beginTransaction();
                            ft.replace(R.id.home_fram, thankYouFragment, thankYouFragment.getClass().getSimpleName());
                            ft.addToBackStack(null);
                            ft.commit();
                        } else {
                            msg = object.getString("message");
                            HomeActivity.linearLayout.setVisibility(View.GONE);
                            if (!isAdded()) {
                                return;
                            }
                            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        HomeActivity.linearLayout.setVisibility(View.GONE);
                        if (!isAdded()) {
                            return;
                        }
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    HomeActivity.linearLayout.setVisibility(View.GONE);
                    if (!isAdded()) {
                        return;
                    }
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                }
            }) {
                // Volley calls this when it sends the body, so the captured values are fixed, but
                // price_discount and finel_discount are read from the fields at that moment.
                // Entries for driver, codes, payment and gstin are added only when they are
                // non-null.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("user_id", user_id);
                    if(driver_id != null){
                        params.put("driver_id", driver_id);
                    }if(driver_code != null){
                        params.put("driver_code", driver_code);
                    }if(owner_code != null){
                        params.put("owner_code", owner_code);
                    }
                    if(AdvancedPayment != null){
                        params.put("advanced_payment", AdvancedPayment);
                    }
                    if(AdvancedPayment != null){
                        params.put("received_amount", AdvancedPayment);
                    }
                    if(PaymentMethod != null){
                        params.put("payment_method", "Pay Online via "+PaymentMethod);
                    }
                    if(TransactionNo != null){
                        params.put("transaction_no", TransactionNo);
                    }
                    if(voucher_code != null){
                        params.put("voucher_code", voucher_code);
                    }
                    if(gstin != null){
                        params.put("gstin", gstin);
                    }

                    params.put("total_amount", total_amount);
                    params.put("trip_from_date", trip_from_date);
                    params.put("trip_to_date", trip_to_date);
                    params.put("trip_from_time", trip_from_time);
                    params.put("trip_to_time", trip_to_time);
                    params.put("pickup_address", pickup_address);
                    params.put("destination_address", destination_address);
                    params.put("car_id", car_id);
                    params.put("from_city", from_city);
                    params.put("to_city", to_city);
                    params.put("trip_type", trip_type_name);
                    params.put("no_of_member", total_person);
                    params.put("offer_id", finalOffer_id);
                    params.put("offer_status", finalOffer_status);
                    params.put("discount_amount", String.valueOf(price_discount));
                    params.put("point_claim", String.valueOf(finel_discount));
                    if(trip_type.getText().toString().equals("Round Trip")){
                        if(other_city != null){
                            params.put("other_city", other_city);
                        }
                    }

                    return params;
                }
            };
            // Each attempt waits up to 5000 ms, with Volley's default retry count and backoff
            // multiplier.
            int socketTimeout = 5000;
            RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            request.setRetryPolicy(retryPolicy);
            requestQueue.add(request);
        }
    }

    /**
     * While this screen is in front, HomeActivity shows the text title "Summery" instead of its
     * image title.
     */
    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.title_main.setVisibility(View.VISIBLE);
        HomeActivity.title_image.setVisibility(View.GONE);
        HomeActivity.title_main.setText("Summery");

    }

    /**
     * Restores HomeActivity's image title when leaving, undoing onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        HomeActivity.title_main.setVisibility(View.GONE);
        HomeActivity.title_image.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the Checkout payment sheet for the advance amount, prefilled with the name, email and
     * phone stored in "user_login".
     */
    public void pay(){

        final Checkout checkout = new Checkout();
        checkout.setKeyID(PayOnlineConfig.KEY_ID);

        SharedPreferences sp = getContext().getSharedPreferences("user_login", Context.MODE_PRIVATE);
        try {
            // The amount is sent in currency subunits. An advanced_payment of "500" becomes
            // 50000.0 and is passed as the string "50000.0".
            Double a = Double.parseDouble(advanced_payment);
            a = a * 100;
            JSONObject options = new JSONObject();
            options.put("name", "Sample Media House");
            JSONObject prefill = new JSONObject();
            prefill.put("name", sp.getString("first_name","") + " " + sp.getString("last_name",""));
            prefill.put("email", sp.getString("email",""));
            prefill.put("contact", sp.getString("phone_no",""));
            options.put("prefill", prefill);
            options.put("description", "The Prime Rides Online Ride Booking");
            options.put("currency", "INR");
            options.put("amount", "" + a);//pass amount in currency subunits

            checkout.open(getActivity(), options);
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the car's images and, on success, fills the pager, attaches the dot indicator and
     * starts auto-sliding. Failures only set msg and show nothing.
     */
    public void get_slider_images(String car_id) {


        sliderImages = new ArrayList<>();


        // car_id travels in the query string even though the request is a POST with no body.
        url = baseUrl + "get_cars_images.php?car_id=" + car_id;
        RequestQueue requestQueue = CarsApi.requestQueue(getContext());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded()) {
                    return;
                }
                try {
                    request_status = response.getBoolean("success");
                    if (request_status) {
                        JSONArray array = response.getJSONArray("result");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object1 = array.getJSONObject(i);
                            SliderImages sliderImg = new SliderImages();
                            sliderImg.setImage_id(object1.getString("image_id"));
                            sliderImg.setImage_name(object1.getString("image_name"));
                            sliderImg.setCar_id(object1.getString("car_id"));
                            sliderImg.setEntry_date(object1.getString("entry_date"));
                            sliderImages.add(sliderImg);
                        }
                        // The adapter is created only after the whole list is built, so the pager
                        // never sees a partial list.
                        mPager.setAdapter(new MyAdapter(getActivity(), sliderImages));
                        indicator.setViewPager(mPager);
                        autoSlider(sliderImages);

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

    //Auto Slider
    public void autoSlider(final ArrayList<SliderImages> slider_image) {
        // First change after 500 ms, then every 3000 ms. Each tick hops to the UI thread, because
        // ViewPager must be changed there.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // After detach getActivity() is null and the tick does nothing; the timer itself
                // keeps running.
                if(getActivity() != null)
                {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With 3 images, count takes the values 0, 1, 2 and 3, and each one is
                            // set on the pager. At 4 the count exceeds the size, so it resets to 0
                            // and the pager returns to the first page.
                            if (count <= slider_image.size()) {
                                mPager.setCurrentItem(count);
                                count++;

                            } else {
                                count = 0;
                                mPager.setCurrentItem(count);

                            }
                        }
                    });
                }
            }
        }, 500, 3000);
    }



    /**
     * Opens a dialog to change the start date and time, plus the return date and time for round
     * trips. The pickers write straight into the shared fields. Cancelling restores the old
     * values, and Submit checks that the start is far enough ahead before updating the summary
     * and, for round trips, the day count and price.
     */
    public void get_dialog(){

        final Dialog d = new Dialog(getContext());
        d.setTitle("Select Date and Time");
        d.setContentView(R.layout.date_time_dialoge_single);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;


        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        LinearLayout linear_from_date = (LinearLayout) d.findViewById(R.id.linear_from_date);
        LinearLayout linear_from_time = (LinearLayout) d.findViewById(R.id.linear_from_time);
        LinearLayout linear_to_date = (LinearLayout) d.findViewById(R.id.linear_to_date);
        LinearLayout linear_to_time = (LinearLayout) d.findViewById(R.id.linear_to_time);

        final Button btn_from_date = (Button) d.findViewById(R.id.btn_from_date);
        final Button btn_from_time = (Button) d.findViewById(R.id.btn_from_time);
        final Button btn_to_date = (Button) d.findViewById(R.id.btn_to_date);
        final Button btn_to_time = (Button) d.findViewById(R.id.btn_to_time);
        final Button btn_find_car = d.findViewById(R.id.btn_dialog_find_car);
        btn_find_car.setText("Submit");


        // The start time comes from the current fields, but the return time comes from the stored
        // "to_hour"/"to_minute", not from a value picked earlier.
        final int from_hours = from_mHour;
        final int from_minute = from_mMinute;
        final int to_hour = sp.getInt("to_hour", 0);
        final int to_minute = sp.getInt("to_minute", 0);
        // The date text looks like "d-m-y, time", so the part before the first comma is the date
        // shown on the buttons.
        String[] from_date_parts = txt_from_date.getText().toString().split(",");
        String[] to_date_parts = txt_to_date.getText().toString().split(",");

        btn_from_date.setText(from_date_parts[0]);
        btn_to_date.setText(to_date_parts[0]);

        if(from_hours > 12){
            btn_from_time.setText((from_hours-12)+":"+ from_minute + " pm");
        }else if(from_hours == 0){
            btn_from_time.setText((from_hours+12)+":"+ from_minute + " am");
        }
        else if(from_hours == 12){
            btn_from_time.setText(from_hours+":"+ from_minute + " pm");
        }else {
            btn_from_time.setText(from_hours +":"+from_minute + " am");
        }


        if(to_hour > 12){
            btn_to_time.setText((to_hour-12)+":"+ to_minute + " pm");
        }else if(to_hour == 0){
            btn_to_time.setText((to_hour+12)+":"+ to_minute + " am");
        }else if(to_hour == 12){
            btn_to_time.setText(to_hour+":"+ to_minute + " pm");
        }
        else {
            btn_to_time.setText(to_hour +":"+ to_minute + " am");
        }

        // One-way and airport trips hide the return rows, and Submit then checks only the start
        // values.
        if (!trip_type.getText().toString().equals("Round Trip")){
            linear_to_date.setVisibility(View.GONE);
            linear_to_time.setVisibility(View.GONE);
        }

        // Snapshot of every field the pickers may change, kept for the cancel handler below.
        final String last_from_date = from_date, last_from_time = from_time, last_to_date = to_date, last_to_time = to_time;
        final int last_mYear = from_mYear, last_mMonth = from_mMonth, last_mDay = from_mDay, last_mHour = from_mHour, last_mMinute = from_mMinute;
        // Runs when the dialog is cancelled by back or an outside touch and puts the fields back.
        // Submit closes the dialog with dismiss(), which does not trigger this listener, so
        // submitted values stay.
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                from_date = last_from_date;
                from_time = last_from_time;
                to_date = last_to_date;
                to_time = last_to_time;
                from_mYear = last_mYear;
                from_mMonth = last_mMonth;
                from_mDay = last_mDay;
                from_mHour = last_mHour;
                from_mMinute = last_mMinute;
            }
        });


        btn_find_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Current Date Time
                long currentTimestamp = System.currentTimeMillis();

                Calendar calendar = Calendar.getInstance();
                // Builds the chosen start moment from the from_m* fields; seconds are set to 0, so
                // only minutes count.
                calendar.set(from_mYear, from_mMonth, from_mDay, from_mHour, from_mMinute, 0);
                long requestTimestamp = calendar.getTimeInMillis();

                if (trip_type.getText().toString().equals("Round Trip")) {
                    if (from_date == null) {
                        Toast.makeText(getContext(), "Select From Date First", Toast.LENGTH_SHORT).show();
                    } else if (from_time == null) {
                        Toast.makeText(getContext(), "Select From Time First", Toast.LENGTH_SHORT).show();
                    } else if (to_date == null) {
                        Toast.makeText(getContext(), "Select to Date First", Toast.LENGTH_SHORT).show();
                    } else if (to_time == null) {
                        Toast.makeText(getContext(), "Select To Time First", Toast.LENGTH_SHORT).show();
                    }else {
                        time_error = 0;

                        // A start whose gap from now is under 9600000 ms is rejected and the
                        // dialog stays open; a start in the past gives a negative gap and is
                        // rejected too.
                        if ((requestTimestamp - currentTimestamp) < 9600000L) {

                            Toast.makeText(getContext(), "Please Select Time After 2 Hours", Toast.LENGTH_SHORT).show();
                            time_error = 1;
                        }

                        if (time_error == 0){

                            // The start text reuses the 12-hour label on the button, while the
                            // return text uses the raw 24-hour to_time string.
                            txt_from_date.setText(from_date + ", " + btn_from_time.getText().toString());
                            txt_to_date.setText(to_date + ", " + to_time);

                            // The day count comes from HomeFragment.count_date on the two date
                            // strings; it is multiplied by the stored per-trip price. 4 days at
                            // "1200" gives 4800, which also becomes total_price.
                            int count = HomeFragment.count_date(from_date, to_date);
                            days_count.setText("Total days: " + count);

                            int price = count * Integer.parseInt(sp_trip_booking.getString("price", ""));

                            car_price.setText("Total Price : ₹" + price);
                            total_price = String.valueOf(price);

                            d.dismiss();
                        }




                    }
                } else if (from_date == null) {
                    Toast.makeText(getContext(), "Select From Date First", Toast.LENGTH_SHORT).show();
                } else if (from_time == null) {
                    Toast.makeText(getContext(), "Select From Time First", Toast.LENGTH_SHORT).show();
                } else {
                    time_error = 0;

                      // Same time check for trips without a return; only the start text changes,
                      // and the price is left alone.
                      if ((requestTimestamp - currentTimestamp) < 9600000L) {

                         Toast.makeText(getContext(), "Please Select Time After 2 Hours", Toast.LENGTH_SHORT).show();
                        time_error = 1;
                    }
                    if (time_error == 0) {
                        txt_from_date.setText(from_date + ", " + btn_from_time.getText().toString());
                        d.dismiss();
                    }
                }
            }
        });
        linear_from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get the current date
                final Calendar c = Calendar.getInstance();
                // The picker opens on today, not on the previously chosen date.
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                // date picker dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // The from_m* fields take the picker's 0-based month, while the
                                // button label and from_date add 1 for display and for the server.
                                from_mYear = year;
                                from_mMonth = monthOfYear;
                                from_mDay = dayOfMonth;
                                btn_from_date.setText(dayOfMonth + "-"
                                        + (monthOfYear + 1) + "-" + year);
                                from_date = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;

                            }
                        }, mYear, mMonth, mDay);
                // The minimum is now minus one second, so today stays selectable while earlier
                // days are blocked.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
            }
        });
        // Same picker as the row above, attached to the button itself so a tap on either opens it.
        btn_from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get the current date
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                // date picker dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                from_mYear = year;
                                from_mMonth = monthOfYear;
                                from_mDay = dayOfMonth;
                                btn_from_date.setText(dayOfMonth + "-"
                                        + (monthOfYear + 1) + "-" + year);
                                from_date = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

                datePickerDialog.show();
            }

        });

        linear_from_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                // The picker opens on the stored start time, not on a time picked earlier in this
                // dialog. The final false selects 12-hour picker mode.
                mHour = sp.getInt("from_hour", 0);
                mMinute = sp.getInt("from_minute", 0);

                // time picker dialog
                TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog,
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view, int hour,
                                                  int minute) {

                                // Sets both the string sent to the server and the numeric fields
                                // used by the Submit time check, then relabels the button in
                                // 12-hour form.
                                from_time = hour+":"+minute;
                                from_mHour = hour;
                                from_mMinute = minute;
                                if(hour > 12){//if clock time is greter then 12
                                    btn_from_time.setText((hour-12)+":"+ minute + " pm");
                                }else if(hour == 0){
                                    btn_from_time.setText((hour+12)+":"+ minute + " am");
                                }
                                else if(hour == 12){
                                    btn_from_time.setText(hour+":"+ minute + " pm");
                                }else {
                                    btn_from_time.setText(hour +":"+ minute + " am");
                                }
                            }
                        }, mHour, mMinute, false);
                timePickerDialog.show();

            }
        });
        // Same picker as the row above, attached to the button itself.
        btn_from_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                mHour = sp.getInt("from_hour", 0);
                mMinute = sp.getInt("from_minute", 0);

                // time picker dialog
                TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog,
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view, int hour,
                                                  int minute) {

                                from_time = hour + ":" + minute;
                                from_mHour = hour;
                                from_mMinute = minute;
                                if(hour > 12){//if clock time is greter then 12
                                    btn_from_time.setText((hour-12)+":"+ minute + " pm");
                                }else if(hour == 0){
                                    btn_from_time.setText((hour+12)+":"+ minute + " am");
                                }
                                else if(hour == 12){
                                    btn_from_time.setText(hour+":"+ minute + " pm");
                                }else {
                                    btn_from_time.setText(hour +":"+ minute + " am");
                                }

                            }
                        }, mHour, mMinute, false);
                timePickerDialog.show();

            }

        });

        // Return-date pickers set only to_date and the label. The return date is not part of the
        // time check, only of the day count.
        linear_to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get the current date
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                // date picker dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                btn_to_date.setText(dayOfMonth + "-"
                                        + (monthOfYear + 1) + "-" + year);
                                to_date = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

                datePickerDialog.show();
            }
        });
        // Same picker as the row above, attached to the button itself.
        btn_to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get the current date
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                // date picker dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                btn_to_date.setText(dayOfMonth + "-"
                                        + (monthOfYear + 1) + "-" + year);
                                to_date = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

                datePickerDialog.show();
            }

        });

        linear_to_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                // Opens on the stored return time.
                mHour = sp.getInt("to_hour", 0);
                mMinute = sp.getInt("to_minute", 0);


                // time picker dialog
                TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                        android.R.style.Theme_Holo_Light_Dialog,
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view, int hour,
                                                  int minute) {

                                // Only the to_time string and the button label change; no numeric
                                // field holds the return time.
                                to_time = hour+":"+minute;
                                if(hour > 12){//if clock time is greter then 12
                                    btn_to_time.setText((hour-12)+":"+ minute + " pm");
                                }else if(hour == 0){
                                    btn_to_time.setText((hour+12)+":"+ minute + " am");
                                }else if(hour == 12){
                                    btn_to_time.setText(hour +":" + minute + " pm");
                                }
                                else {
                                    btn_to_time.setText(hour +":"+ minute + " am");
                                }


                            }
                        }, mHour, mMinute, false);
                timePickerDialog.show();

            }
        });

        // Same picker as the row above, attached to the button itself.
        btn_to_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                mHour = sp.getInt("to_hour", 0);
                mMinute = sp.getInt("to_minute", 0);


                // time picker dialog
                TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                        android.R.style.Theme_Holo_Light_Dialog,
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view, int hour,
                                                  int minute) {

                                to_time = hour+":"+minute;
                                if(hour > 12){//if clock time is greter then 12
                                    btn_to_time.setText((hour-12)+":"+ minute + " pm");
                                }else if(hour == 0){
                                    btn_to_time.setText((hour+12)+":"+ minute + " am");
                                }else if(hour == 12){
                                    btn_to_time.setText(hour +":" + minute + " pm");
                                }
                                else {
                                    btn_to_time.setText(hour +":"+ minute + " am");
                                }


                            }
                        }, mHour, mMinute, false);
                timePickerDialog.show();

            }
        });

        // The size settings in lp take effect only once they are applied to the window after
        // show().
        d.show();
        d.getWindow().setAttributes(lp);

    }
    /**
     * Captures the back key on the root view, which needs focus in touch mode to receive key
     * events.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_DOWN of the back key is handled; every other key and action returns
                // false and goes on to the default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN){
                    if((keyCode == KeyEvent.KEYCODE_BACK) ){
                        // An open drawer is closed first. Otherwise a confirmation dialog asks
                        // whether to leave the booking page.
                        if(HomeActivity.drawer.isDrawerOpen(GravityCompat.START)){
                            HomeActivity.drawer.closeDrawer(GravityCompat.START);
                        }else{
                            final Dialog d = new Dialog(getContext());
                            d.setContentView(R.layout.alert_dialog_single);
                            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                            lp.copyFrom(d.getWindow().getAttributes());
                            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;


                            d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            TextView txt_title = d.findViewById(R.id.dialog_txt_title);
                            Button btn_yes = d.findViewById(R.id.dialog_btn_yes);
                            Button btn_no = d.findViewById(R.id.dialog_btn_no);
                            txt_title.setText("Sure You Want To Exit Booking Page.");

                            btn_no.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            d.dismiss();
                                        }
                                    }
                            );
                            btn_yes.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Leaving starts HomeActivity again instead of popping
                                            // the back stack.
                                            startActivity(new Intent(getContext(), HomeActivity.class));
                                        }
                                    }
                            );
                            d.show();
                            d.getWindow().setAttributes(lp);

                        }

                        // Returning true consumes the back press in both branches, so the fragment
                        // is not popped by the system.
                        return true;
                    } else{
                        return false;
                    }
                } else{
                    return false;
                }

            }
        });
    }


    /**
     * Fetches the user's point history and computes how much can be redeemed on this booking. It
     * shows the redeem checkbox with the unclaimed balance and installs the listener that adjusts
     * pay_amount when the box is toggled.
     */
    public void get_point() {

        // amount is reset before the request, so repeated calls do not add to an old total.
        amount = 0;
        SharedPreferences sp = getContext().getSharedPreferences("user_login", Context.MODE_PRIVATE);
        String user_id = sp.getString("customer_id","");
        String role_id = sp.getString("role_id","");

        // The customer id goes in as driver_id together with role_id, in the query string of a
        // POST.
        url = baseUrl + "get_driver_point.php?driver_id="+user_id+"&role_id="+role_id;

        RequestQueue requestQueue = CarsApi.requestQueue(getContext());

        Log.e("ubm url", url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    request_status = response.getBoolean("success");

                    if (request_status) {
                        JSONArray jsonArray = response.getJSONArray("result");
                        // Earned points are parsed as int and added up in amount; a non-integer
                        // value throws NumberFormatException, which this catch does not handle.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            DriverPointDetails details = new DriverPointDetails();
                            details.setPoints(jsonObject.getString("points"));
                            int points = Integer.parseInt(jsonObject.getString("points"));
                            amount = points + amount;

                        }

                        // Points already claimed are parsed as doubles and subtracted from earned
                        // points to get the unclaimed balance.
                        JSONArray jsonArray1 = response.getJSONArray("result_claim_point");
                        double amount1 = 0;
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
                            String point = jsonObject1.getString("point");
                            double points1 = Double.parseDouble(point);
                            amount1 = amount1 + points1;

                        }
                        // point_use from "trip_booking" is the percentage of the unclaimed balance
                        // that may be used per booking.
                        int percentage = Integer.parseInt(sp_trip_booking.getString("point_use", ""));

                        // share of the still unclaimed points that may be redeemed
                        double finel_claim_amount = (amount - amount1) * percentage / 100.0;
                        // Rounds to at most two decimals. Earned 1000, claimed 250.5 and point_use
                        // 10 give 749.5 × 10 / 100 = 74.95 as finel_discount.
                        DecimalFormat df = new DecimalFormat("########.##");
                        finel_discount = Double.parseDouble(df.format(finel_claim_amount));

                        df = new DecimalFormat("########.##");
                        // With the same numbers the label reads "10% Of 749.5 Points".
                        claim_info = percentage + "% Of "+df.format(amount - amount1)+" Points";

                        card_check.setVisibility(View.VISIBLE);
                        df = new DecimalFormat("########.##");
                        String points2 =df.format(amount - amount1);
                        add_point_check.setText("Redeem Points ("+ points2 +")");
                        txt_redeem_point_info.setText("You can redeem "+ percentage +"% points per booking.");
                        // Toggling the box recomputes only the point part from total_price minus
                        // 500. btn_confirm recomputes the full amount, offers included, each time
                        // it is pressed.
                        add_point_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if(add_point_check.isChecked()){
                                    // Checked: remaining = total − 500 − finel_discount, and the
                                    // discount row shows the claim. With 3600 and 74.95 the result
                                    // is 3025.05.
                                    pay_amount = Integer.parseInt(total_price)-500;
                                    pay_amount = pay_amount - finel_discount;
                                    price_discount = finel_discount;
                                    remaining_amount.setText("" + pay_amount);
                                    confirm_offer.setText(claim_info);
                                    confirm_offer_amount.setText(""+finel_discount);
                                }else{
                                    // Unchecked: remaining goes back to total − 500, and
                                    // price_discount is set to 0.
                                    pay_amount = Integer.parseInt(total_price)-500;
                                    price_discount = 0;
                                    remaining_amount.setText("" + pay_amount);

                                }
                            }
                        });

                    } else {
                        msg = response.getString("message");
                        // On failure or a malformed response the redeem card stays hidden.
                        card_check.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    msg = e.getMessage();
                    card_check.setVisibility(View.GONE);
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                msg = error.getMessage();
                card_check.setVisibility(View.GONE);
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(jsonObjectRequest);
    }
    /**
     * Records a point claim for a booked trip. The fields are posted as form parameters; on any
     * outcome it hides HomeActivity.linearLayout and makes the activity window touchable again.
     */
    public void claim_point(String user_id, String trip_id, String point, String status, String claim_info) {



        url = baseUrl + "add_point_claim_request.php";

        RequestQueue requestQueue = CarsApi.requestQueue(getContext());
        Log.e("ubm url", url + "?user_id="+user_id+"&point="+point+"?trip_id="+trip_id+"?status="+status+"?claim_info="+claim_info);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject object = new JSONObject(response);
                    request_status = object.getBoolean("success");
                    msg = object.getString("message");
                    HomeActivity.linearLayout.setVisibility(View.GONE);
                    // Removing FLAG_NOT_TOUCHABLE makes the activity window accept touches again.
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                    // Only failures show a toast; a successful claim is silent.
                    if(!request_status){
                        HomeActivity.linearLayout.setVisibility(View.GONE);
                        Toast.makeText(getContext(), "Something Went Wrong, Please Try Again Later.", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    msg = e.getMessage();
                    HomeActivity.linearLayout.setVisibility(View.GONE);
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                msg = error.getMessage();
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                HomeActivity.linearLayout.setVisibility(View.GONE);
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        }) {
            // The values come from the method arguments captured at call time.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("user_id", user_id);
                params.put("point", point);
                params.put("trip_id", trip_id);
                params.put("status", status);
                params.put("claim_info", claim_info);

                return params;
            }
        };
        // Same 5000 ms timeout and default retry policy as the booking request.
        int socketTimeout = 5000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(retryPolicy);
        requestQueue.add(request);


    }

}
