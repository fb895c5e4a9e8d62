/*
 * Lists a driver's trips and lets the driver move a trip from approved to started to completed.
 * onBindViewHolder fills each row and shows the start button for status "2" or the complete button
 * for status "3", but only when type is "Current Rides". It also builds a confirmation dialog on
 * each bind whose yes button calls update_status with the next status. update_status posts the
 * change to the server, shows HomeActivity.linearLayout while waiting, and on success replaces the
 * home_fram container with a new fragment. Tapping a row opens MyTripViewFragment with the trip's
 * fields in a Bundle.
 */
package u.primecabs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RecyclerMyRidesAdapter extends RecyclerView.Adapter<RecyclerMyRidesAdapter.ViewHOlder> {

    Context context;
    ArrayList<MyTripDetails> arrayList;
    /**
     * type decides whether the start and complete buttons can appear (only "Current Rides"). from
     * decides the row limit in getItemCount and which fragment replaces the screen after a status
     * change ("main" or anything else).
     */
    String type, from;
    CarsApi apiObject = new CarsApi();
    /**
     * url is rebuilt from baseUrl on each update_status call.
     */
    String url, baseUrl = apiObject.getBaseUrl();
    /**
     * msg and request_status hold the last server reply or error and are shared by every request
     * this adapter sends.
     */
    String msg;
    Boolean request_status;

    public RecyclerMyRidesAdapter(Context context, ArrayList<MyTripDetails> arrayList, String type, String from) {
        this.context = context;
        this.arrayList = arrayList;
        this.type = type;
        this.from = from;
    }

    @NonNull
    @Override
    public ViewHOlder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.recycler_my_rides_single, null);
        return new ViewHOlder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHOlder holder, int position) {
        // A to-date of the text "null" or "0000-00-00" marks a trip with no return date. In that
        // case the from date gets a "Pickup Date" label and the trip_to section is hidden.
        if (arrayList.get(position).getTrip_to_date().equals("null") || arrayList.get(position).getTrip_to_date().equals("0000-00-00")) {
            holder.from_date.setText("Pickup Date : " + arrayList.get(position).getTrip_from_date());
            holder.trip_to.setVisibility(View.GONE);
        } else {
            holder.from_date.setText(arrayList.get(position).getTrip_from_date());
            holder.to_date.setText(arrayList.get(position).getTrip_to_date());
        }
        holder.from_city.setText(arrayList.get(position).getFrom_city());
        holder.to_city.setText(arrayList.get(position).getTo_city());
        // customerDetails is read directly here and must be non-null for every trip, as must
        // carsDetails once the row is tapped.
        holder.customer_name.setText(arrayList.get(position).customerDetails.getFirst_name());
        holder.my_rides_customer_mobile.setText("Mo : +91" + arrayList.get(position).getPhone_no());
        holder.trip_type.setText(arrayList.get(position).getTrip_type());
        holder.my_rides_pickup_time.setText(arrayList.get(position).getTrip_from_time());

        // Buttons follow the status codes mapped further down, where "2" is Approve and "3" is In
        // progress. An approved trip can be started and an in-progress one completed; any other
        // status, or any list type other than "Current Rides", shows neither button.
        if (type.equals("Current Rides")) {

            if (arrayList.get(position).getStatus().equals("2")) {
                holder.btn_start.setVisibility(View.VISIBLE);
                holder.btn_complete.setVisibility(View.GONE);
            } else if (arrayList.get(position).getStatus().equals("3")) {
                holder.btn_start.setVisibility(View.GONE);
                holder.btn_complete.setVisibility(View.VISIBLE);
            } else {
                holder.btn_start.setVisibility(View.GONE);
                holder.btn_complete.setVisibility(View.GONE);
            }
        } else {
            holder.btn_start.setVisibility(View.GONE);
            holder.btn_complete.setVisibility(View.GONE);
        }

        //my rides dialog

        final Dialog d = new Dialog(context);
        // A new Dialog is built on every bind and shared by this row's start and complete buttons.
        // Each button sets its own title, message and yes action before showing it.
        d.setContentView(R.layout.alert_dialog_single);
        // lp copies the window's current attributes and asks for full width and content height; it
        // is applied only after show(), further down.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView txt_title = (TextView) d.findViewById(R.id.dialog_txt_title);
        Button btn_yes = (Button) d.findViewById(R.id.dialog_btn_yes);
        Button btn_no = (Button) d.findViewById(R.id.dialog_btn_no);
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        holder.btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The driver id sent with the update is the "customer_id" stored in the user_login
                // preferences, read at the moment the button is pressed.
                final SharedPreferences sharedPreferences = context.getSharedPreferences("user_login", Context.MODE_PRIVATE);
                Calendar cal = Calendar.getInstance();
                int hours = cal.get(Calendar.HOUR_OF_DAY);
                int minutes = cal.get(Calendar.MINUTE);
                // The current time becomes hours:minutes:00, zero-padded, for example 9:05 gives "09:05:00".
                String sCurrentTime = String.format("%02d:%02d:00", hours, minutes);

                // Times are compared as strings, which orders them correctly only when
                // getFrom_time_24 uses the same zero-padded HH:mm:ss layout. For example,
                // "09:05:00" against "10:30:00" is negative, so the toast below is shown instead
                // of the dialog.
                if (sCurrentTime.compareTo(arrayList.get(position).getFrom_time_24()) >= 0) {

                    // With any other type the tap shows nothing, matching the bind step that hides
                    // this button for such lists.
                    if (type.equals("Current Rides")) {

                        txt_title.setText("Comfirmation");
                        TextView txt_message = (TextView) d.findViewById(R.id.dialog_txt_message);
                        txt_message.setVisibility(View.VISIBLE);
                        txt_message.setText("You Want To Start This Ride...");
                        txt_title.setPaintFlags(txt_title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        // The yes listener is replaced on every press, so it always sends the
                        // action of the button pressed last: "3" here, to start the trip.
                        btn_yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                d.dismiss();
                                // The shared progress view is shown before the request and hidden
                                // again by update_status in every reply and error path.
                                HomeActivity.linearLayout.setVisibility(View.VISIBLE);
                                // Arguments follow update_status's order: the trip's user_id goes
                                // in as customer_id and its device token as registration_ids.
                                update_status("3", arrayList.get(position).getTrip_id(), sharedPreferences.getString("customer_id", ""),
                                        arrayList.get(position).getUser_id(), holder, arrayList.get(position).getDevice_token());
                            }
                        });
                        d.show();
                        d.getWindow().setAttributes(lp);

                    }
                } else {
                    Toast.makeText(context, "This Ride Is Starting From " + arrayList.get(position).getTrip_from_time(), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Same flow as start but with no time check, sending status "4" to complete a trip that is
        // in progress.
        holder.btn_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SharedPreferences sharedPreferences = context.getSharedPreferences("user_login", Context.MODE_PRIVATE);
                if (type.equals("Current Rides")) {

                    txt_title.setText("Comfirmation");
                    TextView txt_message = (TextView) d.findViewById(R.id.dialog_txt_message);
                    txt_message.setVisibility(View.VISIBLE);
                    txt_message.setText("You Want To Complete This Ride...");
                    txt_title.setPaintFlags(txt_title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    btn_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            d.dismiss();
                            HomeActivity.linearLayout.setVisibility(View.VISIBLE);
                            update_status("4", arrayList.get(position).getTrip_id(), sharedPreferences.getString("customer_id", ""),
                                    arrayList.get(position).getUser_id(), holder, arrayList.get(position).getDevice_token());
                        }
                    });
                    d.show();
                    d.getWindow().setAttributes(lp);
                }
            }
        });

        // Read once per bind to supply the driver_id put into the detail screen's Bundle.
        final SharedPreferences loginData = context.getSharedPreferences("user_login", Context.MODE_PRIVATE);

          /* on item Click Fragment change */
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes every shown field plus type and from to MyTripViewFragment. That fragment
                // replaces the home_fram content and is added to the back stack, so Back returns
                // to this list.
                Fragment fragment = null;

                Bundle bundle = new Bundle();
                bundle.putString("car_image", arrayList.get(position).carsDetails.getCar_image());
                bundle.putString("car_name", arrayList.get(position).carsDetails.getCar_name());
                bundle.putString("from_date", arrayList.get(position).getTrip_from_date());
                bundle.putString("from_time", arrayList.get(position).getTrip_from_time());
                bundle.putString("to_date", arrayList.get(position).getTrip_to_date());
                bundle.putString("to_time", arrayList.get(position).getTrip_to_time());
                bundle.putString("from_address", arrayList.get(position).getPickup_address());
                bundle.putString("to_address", arrayList.get(position).getDestination_address());
                bundle.putString("other_city", arrayList.get(position).getOther_city());
                bundle.putString("from_city", arrayList.get(position).getFrom_city());
                bundle.putString("to_city", arrayList.get(position).getTo_city());
                bundle.putString("trip_type", arrayList.get(position).getTrip_type());
                bundle.putString("user_id", arrayList.get(position).getUser_id());
                bundle.putString("trip_id", arrayList.get(position).getTrip_id());
                bundle.putString("member", arrayList.get(position).getNo_of_member());
                bundle.putString("driver_id", loginData.getString("customer_id", ""));
                bundle.putString("type", type);
                bundle.putString("from", from);
                bundle.putString("name", arrayList.get(position).customerDetails.getFirst_name());
                bundle.putString("mobile", "Mo : +91" + arrayList.get(position).getPhone_no());
                // Numeric status codes become labels; a code outside "1" to "5" leaves "status"
                // out of the Bundle.
                if (arrayList.get(position).getStatus().equals("1")) {
                    bundle.putString("status", "Pending");
                } else if (arrayList.get(position).getStatus().equals("2")) {
                    bundle.putString("status", "Approve");
                } else if (arrayList.get(position).getStatus().equals("3")) {
                    bundle.putString("status", "In progress");
                } else if (arrayList.get(position).getStatus().equals("4")) {
                    bundle.putString("status", "Completed");
                } else if (arrayList.get(position).getStatus().equals("5")) {
                    bundle.putString("status", "Cancelled");
                }

                fragment = new MyTripViewFragment();
                fragment.setArguments(bundle);

                // The cast requires the adapter's context to be a HomeActivity; any other Context
                // throws ClassCastException here.
                FragmentTransaction transaction = ((HomeActivity) context).getSupportFragmentManager().beginTransaction();

                transaction.replace(R.id.home_fram, fragment, fragment.getClass().getSimpleName());

                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

    }

    @Override
    public int getItemCount() {
        // With from equal to "main", at most one row is shown: 5 trips give a count of 1, and an
        // empty list gives 0. Otherwise every trip is shown.
        if (from.equals("main")) {
            if (arrayList.size() == 0) {
                return arrayList.size();
            } else {
                return 1;
            }
        } else {
            return arrayList.size();
        }
    }

    /**
     * Each position reports its own view type, so RecyclerView only reuses a holder for the same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Holds the row's views, each looked up once when the holder is created.
     */
    class ViewHOlder extends RecyclerView.ViewHolder {
        TextView customer_name, trip_to, to_date, from_date, from_city, to_city, trip_type,
                my_rides_customer_mobile,my_rides_pickup_time,txt_refresh_note;
        Button btn_start, btn_complete;

        public ViewHOlder(View itemView) {
            super(itemView);

            my_rides_customer_mobile = itemView.findViewById(R.id.my_rides_customer_mobile);
            my_rides_pickup_time = itemView.findViewById(R.id.my_rides_pickup_time);
            txt_refresh_note = itemView.findViewById(R.id.txt_refresh_note);
            btn_complete = itemView.findViewById(R.id.my_rides_complete);
            trip_type = itemView.findViewById(R.id.my_rides_trip_type);
            trip_to = itemView.findViewById(R.id.my_trip_to);
            customer_name = itemView.findViewById(R.id.my_rides_customer_name);
            from_date = itemView.findViewById(R.id.my_rides_from_date);
            to_date = itemView.findViewById(R.id.my_rides_to_date);
            from_city = itemView.findViewById(R.id.my_rides_from_city);
            to_city = itemView.findViewById(R.id.my_rides_to_city);
            btn_start = itemView.findViewById(R.id.my_rides_start);
        }
    }

    /**
     * Posts the trip id, new status, driver id, customer id and device token as form fields to
     * driver_my_rides_status.php. It expects JSON back with a boolean "success" and a "message".
     * Volley delivers the reply on the main thread, so the listeners can touch views directly.
     */
    private void update_status(final String status, final String trip_id, final String driver_id,
                               final String customer_id, final ViewHOlder holder, final String registration_ids) {
        url = baseUrl + "driver_my_rides_status.php";
        RequestQueue requestQueue = CarsApi.requestQueue(context);
        Log.e("ubm url", url + " " + trip_id + " " + status + " " + driver_id + " " + customer_id);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing key or a non-JSON reply throws and lands in the catch below, which
                    // hides the progress view and shows the exception message.
                    request_status = jsonObject.getBoolean("success");
                    msg = jsonObject.getString("message");
                    // On success the row's buttons are switched first and then the screen is
                    // replaced. On failure only the server's message is shown and the row is left
                    // unchanged.
                    if (request_status) {
                        HomeActivity.linearLayout.setVisibility(View.GONE);
                        // Status "3" means started, so the start button gives way to complete. The
                        // home_fram content is then replaced with DriverHomeFragment when from is
                        // "main" and with MyRidesFragment otherwise, each added to the back stack.
                        if (status.equals("3")) {
                            holder.btn_start.setVisibility(View.GONE);
                            holder.btn_complete.setVisibility(View.VISIBLE);
                            if (from.equals("main")) {
                                Fragment fragment = null;

                                fragment = new DriverHomeFragment();

                                FragmentTransaction transaction = ((HomeActivity) context).getSupportFragmentManager().beginTransaction();

                                transaction.replace(R.id.home_fram, fragment, fragment.getClass().getSimpleName());

                                transaction.addToBackStack(null);
                                transaction.commit();
                            } else {
                                Fragment fragment = null;

                                fragment = new MyRidesFragment();

                                FragmentTransaction transaction = ((HomeActivity) context).getSupportFragmentManager().beginTransaction();

                                transaction.replace(R.id.home_fram, fragment, fragment.getClass().getSimpleName());

                                transaction.addToBackStack(null);
                                transaction.commit();
                            }

                        } else if (status.equals("4")) {
                            // Status "4" means completed, so both buttons are hidden before the
                            // same fragment replacement as above.
                            holder.btn_start.setVisibility(View.GONE);
                            holder.btn_complete.setVisibility(View.GONE);
                            if (from.equals("main")) {
                                Fragment fragment = null;

                                fragment = new DriverHomeFragment();

                                FragmentTransaction transaction = ((HomeActivity) context).getSupportFragmentManager().beginTransaction();

                                transaction.replace(R.id.home_fram, fragment, fragment.getClass().getSimpleName());

                                transaction.addToBackStack(null);
                                transaction.commit();
                            } else {
                                Fragment fragment = null;

                                fragment = new MyRidesFragment();

                                FragmentTransaction transaction = ((HomeActivity) context).getSupportFragmentManager().beginTransaction();

                                transaction.replace(R.id.home_fram, fragment, fragment.getClass().getSimpleName());

                                transaction.addToBackStack(null);
                                transaction.commit();
                            }
                        }
                    } else {
                        HomeActivity.linearLayout.setVisibility(View.GONE);
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    HomeActivity.linearLayout.setVisibility(View.GONE);
                    msg = e.getMessage();
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and timeouts also hide the progress view and show Volley's error
                // message.
                HomeActivity.linearLayout.setVisibility(View.GONE);
                msg = error.getMessage();
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("trip_id", trip_id);
                params.put("status", status);
                params.put("driver_id", driver_id);
                params.put("customer_id", customer_id);
                params.put("registration_ids", registration_ids);
                return params;
            }
        };
        // Each attempt waits 5000 ms, using Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
