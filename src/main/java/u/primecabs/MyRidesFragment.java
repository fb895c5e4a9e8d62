/*
 * Shows the logged-in user's rides of one category in a list, chosen from a three-entry spinner or
 * reloaded by swipe-to-refresh. Both the spinner listener and the refresh listener map the
 * selected label to a trip type code and call get_rides_data. That method posts a Volley request,
 * parses the "result" array into MyTripDetails objects and installs a fresh
 * RecyclerMyRidesAdapter. linearLayout is shown before each load and hidden when a response or
 * error arrives, and the refresh indicator is cleared at the same points. The back key is
 * intercepted to close the home drawer or swap in DriverHomeFragment.
 */
package u.primecabs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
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

public class MyRidesFragment extends Fragment {

    Spinner spinner;
    /**
     * These labels are also the keys matched in both listeners, so renaming an entry here without
     * changing those string comparisons means selecting it loads nothing.
     */
    String[] spin={"Current Rides","Past Rides","Upcoming Rides"};
    RecyclerView recyclerView;
    ArrayList<MyTripDetails> arrayList;
    RecyclerMyRidesAdapter adapter;
    Boolean request_status;
    SwipeRefreshLayout refresh;
    TextView not_found;
    /**
     * Static, so every instance of this fragment shares one reference: the one from the most
     * recently created view.
     */
    static  LinearLayout linearLayout;


    String url;

    CarsApi apiObject=new CarsApi();
    /**
     * Starts as the API's generic err_msg and is overwritten by the server's "message" whenever a
     * load reports failure, so later error toasts show that last message instead.
     */
    String msg=apiObject.err_msg;

    String baseUrl=apiObject.getBaseUrl();

    public MyRidesFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

       View view= inflater.inflate(R.layout.fragment_my_rides, container, false);

        spinner=(Spinner)view.findViewById(R.id.rides_spinner);
        recyclerView=(RecyclerView)view.findViewById(R.id.rides_recycler);
        // A single-column grid, which lays rows out like a vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),1));
        linearLayout=(LinearLayout)view.findViewById(R.id.linear_my_rides);
        refresh=(SwipeRefreshLayout)view.findViewById(R.id.my_rides_refresh);
        not_found=(TextView)view.findViewById(R.id.txt_not_found);

        InternetCheckingFragment.internet_checking(getActivity(),"");

        ArrayAdapter<String> arrayAdapter=new ArrayAdapter<>(getContext(),android.R.layout.simple_list_item_1,spin);
        spinner.setAdapter(arrayAdapter);
        // Index 0 makes "Current Rides" the default; the spinner reports its initial selection to
        // the listener after layout, which triggers the first load with trip type "1".
        spinner.setSelection(0);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                 // The position argument is ignored and the label text decides; for example,
                 // choosing "Past Rides" falls into the second branch and calls
                 // get_rides_data("2","Past Rides").
                 if(spinner.getSelectedItem().equals("Current Rides")){
                     linearLayout.setVisibility(View.VISIBLE);
                     get_rides_data("1","Current Rides");

                }else if (spinner.getSelectedItem().equals("Past Rides")){
                     linearLayout.setVisibility(View.VISIBLE);
                     get_rides_data("2","Past Rides");

                 }else if (spinner.getSelectedItem().equals("Upcoming Rides")){
                     linearLayout.setVisibility(View.VISIBLE);
                     get_rides_data("3","Upcoming Rides");
                 }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The indicator stays on until the response or error listener clears it.
                refresh.setRefreshing(true);
                // Same label-to-code mapping as the spinner, so a refresh reloads whichever
                // category is currently selected.
                if(spinner.getSelectedItem().equals("Current Rides")){
                    linearLayout.setVisibility(View.VISIBLE);
                    get_rides_data("1","Current Rides");

                }else if (spinner.getSelectedItem().equals("Past Rides")){
                    linearLayout.setVisibility(View.VISIBLE);
                    get_rides_data("2","Past Rides");

                }else if (spinner.getSelectedItem().equals("Upcoming Rides")){
                    linearLayout.setVisibility(View.VISIBLE);
                    get_rides_data("3","Upcoming Rides");
                }
            }
        });


        return view;
    }

    /**
     * Loads one ride category. trip_type is "1" (current), "2" (past) or "3" (upcoming), and ride_label
     * is the matching label handed to the adapter.
     */
    public void get_rides_data(String trip_type,String ride_label){

        // Reads the id stored under "customer_id" in the "user_login" preferences; if nothing was
        // saved, the empty default goes into the query as an empty driver_id.
        SharedPreferences sharedPreferences= getContext().getSharedPreferences("user_login", Context.MODE_PRIVATE);
        String id=sharedPreferences.getString("customer_id","");

        // Example: with id "42" and trip type "2", the request goes to baseUrl +
        // "driver_rides.php?driver_id=42&trip_type=2"; the parameters travel in the query string
        // even though the method is POST with no body.
        url=baseUrl+"driver_rides.php?driver_id="+id+"&trip_type="+trip_type;

        // The app-wide request queue serves every load.
        RequestQueue queue= CarsApi.requestQueue(getContext());

        // A new list per load, so results of a previous category are not carried into the next
        // adapter.
        arrayList=new ArrayList<>();
        Log.e("ubm rides",url);

        JsonObjectRequest request2=new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response may arrive after the fragment is detached, when getContext()
                // returns null and view updates are pointless; returning early skips them.
                if (!isAdded()) {
                    return;
                }
                try {


                    // getBoolean throws JSONException if "success" is missing or is neither a
                    // boolean nor "true"/"false", which lands in the catch branch.
                    request_status = response.getBoolean("success");
                    if(request_status) {
                        refresh.setRefreshing(false);
                        linearLayout.setVisibility(View.GONE);

                        JSONArray resultArr = response.getJSONArray("result");

                        for (int i = 0; i < resultArr.length(); i++) {
                            JSONObject obj1 = resultArr.getJSONObject(i);

                                // Each entry is copied field by field, with car and customer
                                // values going into the nested objects MyTripDetails creates with
                                // itself. Any missing key throws, abandoning the whole batch and
                                // leaving the previous adapter in place.
                                MyTripDetails tripDetails=new MyTripDetails();
                                tripDetails.setTrip_id(obj1.getString("trip_id"));
                                tripDetails.setUser_id(obj1.getString("user_id"));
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

                        refresh.setRefreshing(false);
                        linearLayout.setVisibility(View.GONE);
                        not_found.setVisibility(View.GONE);
                        // A fresh adapter per load replaces the old one rather than notifying it;
                        // ride_label tells it which category it shows.
                        adapter=new RecyclerMyRidesAdapter(getContext(), arrayList,ride_label,"");
                        recyclerView.setAdapter(adapter);


                } else{
                        refresh.setRefreshing(false);
                        linearLayout.setVisibility(View.GONE);
                        not_found.setVisibility(View.VISIBLE);

                        // arrayList is still empty here, so installing this adapter clears the
                        // rows of the previous load while not_found is shown.
                        adapter=new RecyclerMyRidesAdapter(getContext(), arrayList,ride_label,"");
                        recyclerView.setAdapter(adapter);

                        msg=response.getString("message");
                        Toast.makeText(getContext(),"Data Not Found",Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // Parse failures show the current msg, which is err_msg unless an earlier
                    // failed response replaced it.
                    refresh.setRefreshing(false);
                    linearLayout.setVisibility(View.GONE);
                    Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same detach guard as in onResponse.
                if (!isAdded()) {
                    return;
                }
                refresh.setRefreshing(false);
                linearLayout.setVisibility(View.GONE);
                Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();

            }
        });

        // Volley runs the request off the main thread and delivers both listeners back on the main
        // thread.
        queue.add(request2);

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view must be focusable and hold focus for its key listener to receive the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( event.getAction() == KeyEvent.ACTION_DOWN ) {
                    switch( keyCode ) {

                        // Back first closes an open navigation drawer; otherwise it replaces the
                        // content of home_fram with DriverHomeFragment and adds the change to the
                        // back stack. Returning true consumes the key so the activity does not
                        // also handle it.
                        case KeyEvent.KEYCODE_BACK: {

                            if( HomeActivity.drawer.isDrawerOpen(GravityCompat.START)) {
                                HomeActivity.drawer.closeDrawer(GravityCompat.START);
                            }
                            else{

                                DriverHomeFragment fragment = new DriverHomeFragment();
                                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.replace(R.id.home_fram, fragment, fragment.getClass().getSimpleName());
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();
                            }
                            return true;
                        }
                    }
                }
                // Other keys and key-up events fall through to default handling.
                return false;
            }
        });
    }
}
