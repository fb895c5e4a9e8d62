/*
 * Shows the signed-in customer's trips in one of five status tabs and reloads them on demand. A
 * tab click, a pull-to-refresh or the first view creation each reads customer_id from the
 * "user_login" preferences and calls get_trip_data with the current trip_status. get_trip_data
 * sends a Volley POST and rebuilds the RecyclerView adapter from the JSON "result" array, or shows
 * the not-found panel. The fragment also drives shared views on HomeActivity: the loading bar, the
 * title text and image, and the drawer. Pressing back on this view either closes the drawer or
 * swaps in HomeFragment.
 */
package u.primecabs;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTripFragment extends Fragment {
    /**
     * Request code for the storage permission request; onRequestPermissionsResult matches on it to
     * tell this request from others.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    /**
     * url holds the last request address built by get_trip_data, and trip_status the digit "1" to
     * "5" of the selected tab, which refreshes reuse.
     */
    String url, trip_status;
    TextView my_trip_txt_1, my_trip_txt_2, my_trip_txt_3, my_trip_txt_4,my_trip_txt_5;
    RecyclerView recyclerView;
    LinearLayout linear_data_not_found;
    SwipeRefreshLayout refreshLayout;
    RecyclerMyTripAdapter adapter;
    /**
     * Each fragment instance builds its own CarsApi. The two fields below read from it once, at
     * construction.
     */
    CarsApi apiObject = new CarsApi();
    String msg = apiObject.err_msg;
    String baseUrl = apiObject.getBaseUrl();
    /**
     * Holds the "success" flag of the latest parsed response; getBoolean gives a primitive that is
     * boxed here.
     */
    Boolean request_status;
    /**
     * Replaced by a new list on every get_trip_data call. Its identity is what lets stale
     * responses recognise themselves and stop.
     */
    ArrayList<MyTripDetails> arrayList;
    public MyTripFragment() {
        // Starts on the first trip tab
        trip_status = "1";
    }

    /**
     * Binds the views, requests the storage permission if needed, and loads the current tab right
     * away. It then wires the refresh gesture and the five tab listeners, which all go through
     * get_trip_data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_trip, container, false);

        linear_data_not_found = view.findViewById(R.id.linear_data_not_found);
        recyclerView = view.findViewById(R.id.recycler_my_trip);
        // A grid with a span count of 1 lays the trips out as a single-column list.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        refreshLayout = view.findViewById(R.id.refresh_trip);

        my_trip_txt_1 = view.findViewById(R.id.my_trip_txt_1);
        my_trip_txt_2 = view.findViewById(R.id.my_trip_txt_2);
        my_trip_txt_3 = view.findViewById(R.id.my_trip_txt_3);
        my_trip_txt_4 = view.findViewById(R.id.my_trip_txt_4);
        my_trip_txt_5 = view.findViewById(R.id.my_trip_txt_5);

        // Kept final so the listeners below can read it. customer_id is read again at each click
        // or refresh, so the current stored value is always used, and a missing key gives "".
        final SharedPreferences prefs = getContext().getSharedPreferences("user_login", Context.MODE_PRIVATE);
        InternetCheckingFragment.internet_checking(getActivity(), "");

        // The permission prompt is asynchronous and does not hold back the trip load below. Its
        // answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);

        }
        // Pull-to-refresh reloads whichever tab trip_status names at that moment.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // get_trip_data turns the spinner off again almost at once. The shared loading bar
                // shown next is what stays up until a response arrives.
                refreshLayout.setRefreshing(true);
                HomeActivity.linearLayout.setVisibility(View.VISIBLE);
                get_trip_data(prefs.getString("customer_id", ""), trip_status);

            }
        });

        // First load uses trip_status as it stands, "1" for a newly constructed fragment.
        HomeActivity.linearLayout.setVisibility(View.VISIBLE);
        get_trip_data(prefs.getString("customer_id", ""), trip_status);

        // Tab styling rule used throughout: the selected tab gets the round_white background with
        // black text, and the other four get a transparent background with white text.
        my_trip_txt_1.setBackground(getResources().getDrawable(R.drawable.round_white));
        my_trip_txt_1.setTextColor(getResources().getColor(android.R.color.black));
        my_trip_txt_2.setBackground(getResources().getDrawable(android.R.color.transparent));
        my_trip_txt_2.setTextColor(getResources().getColor(android.R.color.white));
        my_trip_txt_3.setBackground(getResources().getDrawable(android.R.color.transparent));
        my_trip_txt_3.setTextColor(getResources().getColor(android.R.color.white));
        my_trip_txt_4.setBackground(getResources().getDrawable(android.R.color.transparent));
        my_trip_txt_4.setTextColor(getResources().getColor(android.R.color.white));
        my_trip_txt_5.setBackground(getResources().getDrawable(android.R.color.transparent));
        my_trip_txt_5.setTextColor(getResources().getColor(android.R.color.white));

        // Each tab listener follows the same order. It sets trip_status first so a later
        // pull-to-refresh reloads this tab, then shows the loader, fetches, and restyles all five
        // tabs. For example, tapping tab 3 requests status=3 and highlights only my_trip_txt_3.
        my_trip_txt_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trip_status = "1";
                HomeActivity.linearLayout.setVisibility(View.VISIBLE);
                get_trip_data(prefs.getString("customer_id", ""), trip_status);
                my_trip_txt_1.setBackground(getResources().getDrawable(R.drawable.round_white));
                my_trip_txt_1.setTextColor(getResources().getColor(android.R.color.black));
                my_trip_txt_2.setBackground(getResources().getDrawable(android.R.color.transparent));
                my_trip_txt_2.setTextColor(getResources().getColor(android.R.color.white));
                my_trip_txt_3.setBackground(getResources().getDrawable(android.R.color.transparent));
                my_trip_txt_3.setTextColor(getResources().getColor(android.R.color.white));
                my_trip_txt_4.setBackground(getResources().getDrawable(android.R.color.transparent));
                my_trip_txt_4.setTextColor(getResources().getColor(android.R.color.white));
                my_trip_txt_5.setBackground(getResources().getDrawable(android.R.color.transparent));
                my_trip_txt_5.setTextColor(getResources().getColor(android.R.color.white));
            }
        });

        // Same steps as tab 1, with status "2" and my_trip_txt_2 highlighted.
        my_trip_txt_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trip_status = "2";
                HomeActivity.linearLayout.setVisibility(View.VISIBLE);
                get_trip_data(prefs.getString("customer_id", ""), trip_status);
                my_trip_txt_2.setBackground(getResources().getDrawable(R.drawable.round_white));
                my_trip_txt_2.setTextColor(getResources().getColor(android.R.color.black));
                my_trip_txt_1.setBackground(getResources().getDrawable(android.R.color.transparent));
                my_trip_txt_1.setTextColor(getResources().getColor(android.R.color.white));
                my_trip_txt_3.setBackground(getResources().getDrawable(android.R.color.transparent));
                my_trip_txt_3.setTextColor(getResources().getColor(android.R.color.white));
                my_trip_txt_4.setBackground(getResources().getDrawable(android.R.color.transparent));
                my_trip_txt_4.setTextColor(getResources().getColor(android.R.color.white));
                my_trip_txt_5.setBackground(getResources().getDrawable(android.R.color.transparent));
                my_trip_txt_5.setTextColor(getResources().getColor(android.R.color.white));
            }
        });

        // Same steps, with status "3".
        my_trip_txt_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trip_status = "3";
                HomeActivity.linearLayout.setVisibility(View.VISIBLE);
                get_trip_data(prefs.getString("customer_id", ""), trip_status);
                my_trip_txt_3.setBackground(getResources().getDrawable(R.drawable.round_white));
                my_trip_txt_3.setTextColor(getResources().getColor(android.R.color.black));
                my_trip_txt_2.setBackground(getResources().getDrawable(android.R.color.transparent));
                my_trip_txt_2.setTextColor(getResources().getColor(android.R.color.white));
                my_trip_txt_1.setBackground(getResources().getDrawable(android.R.color.transparent));
                my_trip_txt_1.setTextColor(getResources().getColor(android.R.color.white));
                my_trip_txt_4.setBackground(getResources().getDrawable(android.R.color.transparent));
                my_trip_txt_4.setTextColor(getResources().getColor(android.R.color.white));
                my_trip_txt_5.setBackground(getResources().getDrawable(android.R.color.transparent));
                my_trip_txt_5.setTextColor(getResources().getColor(android.R.color.white));
            }
        });
        // Same steps, with status "4".
        my_trip_txt_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trip_status = "4";
                HomeActivity.linearLayout.setVisibility(View.VISIBLE);
                get_trip_data(prefs.getString("customer_id", ""), trip_status);
                my_trip_txt_4.setBackground(getResources().getDrawable(R.drawable.round_white));
                my_trip_txt_4.setTextColor(getResources().getColor(android.R.color.black));
                my_trip_txt_2.setBackground(getResources().getDrawable(android.R.color.transparent));
                my_trip_txt_2.setTextColor(getResources().getColor(android.R.color.white));
                my_trip_txt_1.setBackground(getResources().getDrawable(android.R.color.transparent));
                my_trip_txt_1.setTextColor(getResources().getColor(android.R.color.white));
                my_trip_txt_3.setBackground(getResources().getDrawable(android.R.color.transparent));
                my_trip_txt_3.setTextColor(getResources().getColor(android.R.color.white));
                my_trip_txt_5.setBackground(getResources().getDrawable(android.R.color.transparent));
                my_trip_txt_5.setTextColor(getResources().getColor(android.R.color.white));
            }
        });
        // Same steps, with status "5".
        my_trip_txt_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trip_status = "5";
                HomeActivity.linearLayout.setVisibility(View.VISIBLE);
                get_trip_data(prefs.getString("customer_id", ""), trip_status);
                my_trip_txt_5.setBackground(getResources().getDrawable(R.drawable.round_white));
                my_trip_txt_5.setTextColor(getResources().getColor(android.R.color.black));
                my_trip_txt_2.setBackground(getResources().getDrawable(android.R.color.transparent));
                my_trip_txt_2.setTextColor(getResources().getColor(android.R.color.white));
                my_trip_txt_1.setBackground(getResources().getDrawable(android.R.color.transparent));
                my_trip_txt_1.setTextColor(getResources().getColor(android.R.color.white));
                my_trip_txt_4.setBackground(getResources().getDrawable(android.R.color.transparent));
                my_trip_txt_4.setTextColor(getResources().getColor(android.R.color.white));
                my_trip_txt_3.setBackground(getResources().getDrawable(android.R.color.transparent));
                my_trip_txt_3.setTextColor(getResources().getColor(android.R.color.white));
            }
        });

        return view;
    }

    /**
     * Shows the "Your Trip" text title in place of the title image while this fragment is resumed.
     * onPause reverses it so other screens get the image back.
     */
    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.title_main.setVisibility(View.VISIBLE);
        HomeActivity.title_image.setVisibility(View.GONE);
        HomeActivity.title_main.setText("Your Trip");
    }

    @Override
    public void onPause() {
        // Undoes onResume's swap: hides the text title and shows the image again.
        super.onPause();
        HomeActivity.title_main.setVisibility(View.GONE);
        HomeActivity.title_image.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches one tab's trips and rebuilds the list. Each call starts a fresh list, and an answer
     * that arrives after a later call has started is dropped, so nothing from an earlier tab or
     * refresh is carried over. Example:
     * customer_id "42" and status "3" give baseUrl + "get_my_trip.php?user_id=42&status=3". An
     * empty customer_id is still sent.
     */
    public void get_trip_data(String customer_id, String trip_status) {
        url = baseUrl + "get_my_trip.php?user_id=" + customer_id + "&status=" + trip_status;
        // The queue comes from CarsApi.requestQueue for the current context. Volley delivers both
        // callbacks below on the main thread, so they can touch views directly.
        final RequestQueue requestQueue = CarsApi.requestQueue(getContext());
        // The fresh list is also the staleness token: the callbacks compare their captured copy
        // with the field and do nothing once a newer call has replaced it.
        arrayList = new ArrayList<>();
        final ArrayList<MyTripDetails> list = arrayList;
        // The swipe spinner is stopped before the request leaves. From here
        // HomeActivity.linearLayout is the only progress sign, and every response path below
        // hides it again.
        refreshLayout.setRefreshing(false);
        // Logs the full request URL, including the user id and status.
        Log.e("ubm url", url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A mismatch means another tab or refresh started after this request. Returning
                // here leaves the loader and the list to that newer request.
                if (list != arrayList) {
                    return;
                }
                try {
                    // A missing or non-boolean "success" throws JSONException and takes the catch
                    // path, which shows the not-found panel.
                    request_status = response.getBoolean("success");

                    if (request_status) {
                        // The shared loader is hidden before the isAdded check. It belongs to
                        // HomeActivity, so it must be cleared even if this fragment has been
                        // detached.
                        HomeActivity.linearLayout.setVisibility(View.GONE);

                        JSONArray jsonArray = response.getJSONArray("result");
                        // Every listed key must be present in each element, or getString throws
                        // and the catch runs. Items parsed before that point stay in arrayList and
                        // are handed to the adapter there. Keys are used exactly as the server
                        // sends them, including "trip_from_Time".
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            MyTripDetails myTripDetails = new MyTripDetails();
                            myTripDetails.setTrip_id(jsonObject.getString("trip_id"));
                            myTripDetails.setUser_id(jsonObject.getString("user_id"));
                            myTripDetails.setTrip_from_date(jsonObject.getString("trip_from_date"));
                            myTripDetails.setTrip_to_date(jsonObject.getString("trip_to_date"));
                            myTripDetails.setTrip_from_time(jsonObject.getString("trip_from_Time"));
                            myTripDetails.setTrip_to_time(jsonObject.getString("trip_to_time"));
                            myTripDetails.setFrom_city(jsonObject.getString("from_city"));
                            myTripDetails.setTo_city(jsonObject.getString("to_city"));
                            myTripDetails.setTrip_type(jsonObject.getString("trip_type"));
                            // Car image and name go into the nested carsDetails object, and rating
                            // into ratingReviewDetails, rather than into fields of the trip
                            // itself.
                            myTripDetails.carsDetails.setCar_image(jsonObject.getString("car_image"));
                            myTripDetails.carsDetails.setCar_name(jsonObject.getString("car_name"));
                            myTripDetails.setStatus(jsonObject.getString("status"));
                            myTripDetails.setDriver_id(jsonObject.getString("driver_id"));
                            myTripDetails.setNo_of_member(jsonObject.getString("no_of_member"));
                            myTripDetails.setOther_city(jsonObject.getString("other_city"));
                            myTripDetails.setTotal_amount(jsonObject.getString("total_amount"));
                            myTripDetails.setAdvanced_payment(jsonObject.getString("advanced_payment"));
                            myTripDetails.setReceived_amount(jsonObject.getString("received_amount"));
                            myTripDetails.setDiscount_amount(jsonObject.getString("discount_amount"));
                            myTripDetails.setClaim_info(jsonObject.getString("claim_info"));
                            myTripDetails.setPickup_address(jsonObject.getString("pickup_address"));
                            myTripDetails.setDestination_address(jsonObject.getString("destination_address"));
                            myTripDetails.ratingReviewDetails.setRating(jsonObject.getString("rating"));

                            arrayList.add(myTripDetails);
                        }
                        // After detach, getContext is null and the views belong to a discarded
                        // layout, so nothing below may run.
                        if (!isAdded()) {
                            return;
                        }
                        // With success true the panel is hidden even when "result" is empty, which
                        // leaves an empty list on screen.
                        linear_data_not_found.setVisibility(View.GONE);
                        adapter = new RecyclerMyTripAdapter(getContext(), arrayList);
                        recyclerView.setAdapter(adapter);
                    } else {
                        HomeActivity.linearLayout.setVisibility(View.GONE);
                        if (!isAdded()) {
                            return;
                        }
                        linear_data_not_found.setVisibility(View.VISIBLE);
                        adapter = new RecyclerMyTripAdapter(getContext(), arrayList);
                        recyclerView.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    HomeActivity.linearLayout.setVisibility(View.GONE);
                    if (!isAdded()) {
                        return;
                    }
                    linear_data_not_found.setVisibility(View.VISIBLE);
                    adapter = new RecyclerMyTripAdapter(getContext(), arrayList);
                    recyclerView.setAdapter(adapter);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (list != arrayList) {
                    return;
                }
                HomeActivity.linearLayout.setVisibility(View.GONE);
                if (!isAdded()) {
                    return;
                }
                linear_data_not_found.setVisibility(View.VISIBLE);
                adapter = new RecyclerMyTripAdapter(getContext(), arrayList);
                recyclerView.setAdapter(adapter);
            }
        });
        // Queued last, after both callbacks and the list token are in place.
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Makes the root view focusable and focused so that its key listener receives the hardware
     * back key.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of back is handled and consumed. Other keys and key-up
                // events return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // With the drawer open, back only closes it, and the fragment stays shown.
                        if (HomeActivity.drawer.isDrawerOpen(GravityCompat.START)) {
                            HomeActivity.drawer.closeDrawer(GravityCompat.START);
                        } else {
                            Fragment fragment = new HomeFragment();
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            FragmentTransaction ft = fragmentManager.beginTransaction();
                            // Replaces the contents of home_fram with a new HomeFragment, tagged
                            // by its simple class name. Adding to the back stack means a later
                            // back returns here.
                            ft.replace(R.id.home_fram, fragment, fragment.getClass().getSimpleName());
                            ft.addToBackStack(null);
                            ft.commit();
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }

    }
}
