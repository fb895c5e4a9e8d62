/*
 * Loads the logged-in driver's rides with trip_type 1 from driver_rides.php and lists them in a
 * one-column RecyclerView, showing a no-ride label when the list is empty. The request starts from
 * onCreateView with HomeActivity's shared loading overlay shown. Both Volley listeners hide the
 * overlay before checking isAdded, so a reply that arrives after the fragment has left does not
 * touch its views. Each result object becomes a MyTripDetails with its nested customer and car
 * records filled. Back closes an open drawer first.
 */
package u.primecabs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The driver's home: the current ride, with Start and Complete, from driver_rides.php.
 */
public class DriverHomeFragment extends Fragment {

    RecyclerView recyclerView;
    TextView no_ride;
    ArrayList<MyTripDetails> arrayList;
    Boolean request_status;
    String url;
    CarsApi apiObject = new CarsApi();
    /**
     * Starts as CarsApi's err_msg and is overwritten by the server message of an unsuccessful
     * reply. Every toast here shows whatever it holds last.
     */
    String msg = apiObject.err_msg;
    String baseUrl = apiObject.getBaseUrl();

    public DriverHomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_driver_home, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.driver_home_recycler);
        // A one-column grid lays the rides out as a plain vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        no_ride = (TextView) view.findViewById(R.id.txt_no_ride);

        // The overlay goes up before the request is queued and stays up until one of the listeners
        // hides it.
        HomeActivity.linearLayout.setVisibility(View.VISIBLE);
        get_current_rides();
        return view;
    }

    public void get_current_rides() {

        // The id is read from the user_login preferences under customer_id, defaulting to empty,
        // and sent as driver_id in the query.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("user_login", Context.MODE_PRIVATE);
        String id = sharedPreferences.getString("customer_id", "");

        url = baseUrl + "driver_rides.php?driver_id=" + id + "&trip_type=1";
        RequestQueue queue = CarsApi.requestQueue(getContext());
        // Rebuilt on each call, so a reload never appends to an earlier list.
        arrayList = new ArrayList<>();

        // POST with no body; all parameters travel in the URL query.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    HomeActivity.linearLayout.setVisibility(View.GONE);
                    // Once the overlay is hidden, a detached fragment stops here, before
                    // getContext() or its views are used.
                    if (!isAdded()) {
                        return;
                    }
                    request_status = response.getBoolean("success");
                    if (request_status) {
                        JSONArray resultArr = response.getJSONArray("result");

                        // Every key below is read with getString, which throws when a key is
                        // missing. One bad object therefore aborts the whole list and goes to the
                        // catch, where no adapter is set.
                        for (int i = 0; i < resultArr.length(); i++) {
                            JSONObject obj1 = resultArr.getJSONObject(i);

                            MyTripDetails tripDetails = new MyTripDetails();
                            tripDetails.setTrip_id(obj1.getString("trip_id"));
                            tripDetails.setUser_id(obj1.getString("user_id"));
                            // The name is not split; the server's customer_name goes whole into
                            // first_name.
                            tripDetails.customerDetails.setFirst_name(obj1.getString("customer_name"));
                            tripDetails.carsDetails.setCar_name(obj1.getString("car_name"));
                            tripDetails.carsDetails.setCar_image(obj1.getString("car_image"));
                            tripDetails.setTrip_from_date(obj1.getString("trip_from_date"));
                            tripDetails.setTrip_to_date(obj1.getString("trip_to_date"));
                            tripDetails.setTrip_from_time(obj1.getString("trip_from_time"));
                            tripDetails.setTrip_to_time(obj1.getString("trip_to_time"));
                            tripDetails.setFrom_city(obj1.getString("from_city"));
                            tripDetails.setTo_city(obj1.getString("to_city"));
                            tripDetails.setPickup_address(obj1.getString("pickup_address"));
                            tripDetails.setDestination_address(obj1.getString("destination_address"));
                            tripDetails.setTrip_type(obj1.getString("trip_type"));
                            tripDetails.setStatus(obj1.getString("status"));
                            tripDetails.setNo_of_member(obj1.getString("no_of_member"));
                            tripDetails.setOther_city(obj1.getString("other_city"));
                            tripDetails.setPhone_no(obj1.getString("phone_no"));
                            tripDetails.setFrom_time_24(obj1.getString("from_time_24"));
                            tripDetails.setTo_time_24(obj1.getString("to_time_24"));
                            tripDetails.setDevice_token(obj1.getString("device_token"));

                            arrayList.add(tripDetails);
                        }
                    } else {
                        // The message is kept for later toasts, not shown now. The list stays
                        // empty, so below the label is shown and an empty adapter is set.
                        msg = response.getString("message");
                    }
                    no_ride.setVisibility(arrayList.size() > 0 ? View.GONE : View.VISIBLE);
                    // A fresh adapter is created for each load.
                    recyclerView.setAdapter(new RecyclerMyRidesAdapter(getContext(), arrayList, "Current Rides", "main"));

                } catch (JSONException e) {
                    HomeActivity.linearLayout.setVisibility(View.GONE);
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
                // On a network or HTTP failure the label is shown and the current msg is toasted.
                // The RecyclerView keeps whatever adapter it had.
                no_ride.setVisibility(View.VISIBLE);
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });

        queue.add(request);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of back is consumed; everything else passes on.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (HomeActivity.drawer.isDrawerOpen(GravityCompat.START)) {
                        HomeActivity.drawer.closeDrawer(GravityCompat.START);
                    } else {
                        // The driver's root screen: back asks to leave the app, as LogInFragment does.
                        final Dialog d = new Dialog(getContext());
                        d.setContentView(R.layout.alert_dialog_single);
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        // Copies the dialog's window attributes so only width and height differ.
                        // They are applied after show().
                        lp.copyFrom(d.getWindow().getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        TextView text = (TextView) d.findViewById(R.id.dialog_txt_title);
                        Button dialog_btn_yes = (Button) d.findViewById(R.id.dialog_btn_yes);
                        Button dialog_btn_no = (Button) d.findViewById(R.id.dialog_btn_no);
                        text.setText("Are you sure you want to exit?");
                        dialog_btn_no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                d.dismiss();
                            }
                        });
                        dialog_btn_yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // finishAffinity finishes this activity and those below it in the
                                // task that share its affinity.
                                getActivity().finishAffinity();
                            }
                        });
                        d.show();
                        d.getWindow().setAttributes(lp);
                    }
                    // Consumed in both branches, so the system never handles this back press
                    // itself.
                    return true;
                }
                return false;
            }
        });
    }
}
