/*
 * Shows the list of cars for the trip saved in the "trip_data" preferences, then adds the offers
 * the signed-in customer may apply. onCreateView and the swipe-to-refresh listener both reset the
 * offers list, show HomeActivity's progress layout and call get_cars_data. That request builds a
 * new adapter over the cars and the offers list, then calls get_data. get_data fills that same
 * offers list and notifies the adapter. While resumed, the fragment takes over HomeActivity's
 * title bar, and it handles the device back key itself.
 */
package u.primecabs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarSelectFragment extends Fragment {
    RecyclerView recyclerView;
    SwipeRefreshLayout refresh;
    /**
     * Holds the "success" flag of whichever response was parsed last; both requests write it.
     */
    Boolean request_status;
    /**
     * Cars parsed from the latest get_cars_data response; replaced with a new list at the start of
     * each load.
     */
    ArrayList<CarsDetails> arrayList;
    /**
     * Offers list handed to the adapter by reference, so get_data can append to it after the
     * adapter exists and then needs only a notifyDataSetChanged call.
     */
    ArrayList<PrimeOffersClass> arrayList_list;
    RecyclerCarsAdapter adapter;
    String url;
    LinearLayout linear_car_data_not_found;
    CarsApi apiObject = new CarsApi();
    /**
     * Starts as the shared help message from CarsApi and is later overwritten by a server message,
     * a JSON error text or a Volley error text.
     */
    String msg = apiObject.getErr_msg();
    String baseUrl = apiObject.getBaseUrl();

    public CarSelectFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_car_select, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.cars_recycler);
        linear_car_data_not_found = (LinearLayout) view.findViewById(R.id.linear_car_data_not_found);
        // A grid with span count 1 lays the cards out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        InternetCheckingFragment.internet_checking(getActivity(),""); // internet checking

        refresh = (SwipeRefreshLayout)view.findViewById(R.id.refresh);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh() {
                refresh.setRefreshing(true);
                // A fresh offers list before each reload keeps offers from an earlier load from
                // being appended again, since the new adapter is built around this list.
                arrayList_list = new ArrayList<PrimeOffersClass>();
                HomeActivity.linearLayout.setVisibility(View.VISIBLE); // show progress bar
                get_cars_data();
            }
        });
        arrayList_list = new ArrayList<PrimeOffersClass>();
        HomeActivity.linearLayout.setVisibility(View.VISIBLE); // show progress bar
        get_cars_data();
        return view;
    }

    /**
     * Switches HomeActivity's shared title bar to a text title and a grey background while this
     * screen shows; onPause puts back the image title and white background, so the two must change
     * together.
     */
    @Override
    public void onResume() { // update action bar
        super.onResume();
        HomeActivity.title_main.setVisibility(View.VISIBLE);
        HomeActivity.title_image.setVisibility(View.GONE);
        HomeActivity.title_main.setText("SEARCH CAR");
        HomeActivity.coordinatorLayout.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.grey_lite));
    }

    @Override
    public void onPause() {
        super.onPause();
        HomeActivity.title_main.setVisibility(View.GONE);
        HomeActivity.title_image.setVisibility(View.VISIBLE);
        HomeActivity.coordinatorLayout.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.white));
    }

    /**
     * Posts from_city, to_city and trip_type, each defaulting to an empty string, to get_cars.php.
     * On success it rebuilds the cars list and adapter and then starts get_data. On a false flag,
     * a parse error or a network error it hides the progress layout and shows the not-found layout
     * with a toast.
     */
    public void get_cars_data(){ // load all cars
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("trip_data",Context.MODE_PRIVATE);
        final String from_city = sharedPreferences.getString("from_city","");
        final String to_city = sharedPreferences.getString("to_city","");
        final String trip_type = sharedPreferences.getString("trip_type","");
        arrayList = new ArrayList<>();
        // Stops the swipe spinner at once; from here the HomeActivity progress layout is the only
        // busy indicator until a response arrives.
        refresh.setRefreshing(false);

        url = baseUrl+"get_cars.php";
        Log.e("ubm url",url+"?from_city="+from_city+"&to_city="+to_city+"&trip_type="+trip_type);

        RequestQueue queue = CarsApi.requestQueue(getContext());
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response can arrive after the fragment has left its activity, when
                // getActivity and getContext return null, so nothing is touched then.
                if (!isAdded()) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Lets the window accept touches again if FLAG_NOT_TOUCHABLE was set on it.
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    // getBoolean throws JSONException when "success" is missing, which sends the
                    // response to the catch block and the not-found layout.
                    request_status = jsonObject.getBoolean("success");
                    msg = jsonObject.getString("message");

                    if (request_status){
                        HomeActivity.linearLayout.setVisibility(View.GONE);
                        JSONArray jsonArray = jsonObject.getJSONArray("result");

                        // Every listed key must be present on each item: one missing key makes
                        // getString throw, and no car is shown, not even the items already parsed,
                        // because the adapter is never set.
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject11 = jsonArray.getJSONObject(i);
                            CarsDetails carsDetails = new CarsDetails();
                            carsDetails.setCar_id(jsonObject11.getString("car_id"));
                            carsDetails.setCar_name(jsonObject11.getString("car_name"));
                            carsDetails.setCategory_id(jsonObject11.getString("category_id"));
                            carsDetails.setShort_description(jsonObject11.getString("short_description"));
                            carsDetails.setCar_image(jsonObject11.getString("car_image"));
                            carsDetails.setCar_description(jsonObject11.getString("car_description"));
                            carsDetails.setEntry_date(jsonObject11.getString("entry_date"));
                            carsDetails.setStatus(jsonObject11.getString("status"));
                            carsDetails.setDescription(jsonObject11.getString("description"));
                            carsDetails.setPrice(jsonObject11.getString("price"));
                            carsDetails.setTotal_offers("");
                            carsDetails.setNo_passenger(jsonObject11.getString("no_passenger"));
                            carsDetails.setPrice_per_km(jsonObject11.getString("price_per_km"));
                            carsDetails.setDriver_id(jsonObject11.getString("driver_id"));
                            // point_use is read from the top-level response, not from the item, so
                            // every car gets the same value.
                            carsDetails.setPoint_use(jsonObject.getString("point_use"));
                            arrayList.add(carsDetails);
                        }
                        linear_car_data_not_found.setVisibility(View.GONE);
                        // When the fragment was opened with an "offer" argument, that offer and
                        // its "offer_id" go to the adapter; offer_id is null if only "offer" was
                        // supplied. Otherwise both are passed as empty strings.
                        if (getArguments() != null && getArguments().getString("offer")!= null) {
                            adapter = new RecyclerCarsAdapter(getContext(), arrayList, trip_type, getArguments().getString("offer"),getArguments().getString("offer_id"),arrayList_list);
                            recyclerView.setAdapter(adapter);
                        }
                        else {
                            adapter = new RecyclerCarsAdapter(getContext(),arrayList,trip_type,"","",arrayList_list);
                            recyclerView.setAdapter(adapter);
                        }

                        SharedPreferences sharedPreferences = getContext().getSharedPreferences("user_login", Context.MODE_PRIVATE);
                        // Falls back to customer id "1" when no login has been saved.
                        String customer_id = sharedPreferences.getString("customer_id", "1");

                        // get_data must run only after the adapter is assigned, since its success
                        // path calls adapter.notifyDataSetChanged.
                        get_data(customer_id);

                    }else {
                        HomeActivity.linearLayout.setVisibility(View.GONE);
                        linear_car_data_not_found.setVisibility(View.VISIBLE);
                        Toast.makeText(getContext(),"Data Not Found",Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = e.getMessage();
                    HomeActivity.linearLayout.setVisibility(View.GONE);
                    linear_car_data_not_found.setVisibility(View.VISIBLE);
                    Toast.makeText(getContext(),msg, Toast.LENGTH_LONG).show();
                    Log.e("ubm url", "error",e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The progress layout belongs to HomeActivity and is hidden before the attachment
                // check; the fragment's own views and the toast are skipped when it is detached.
                msg = error.getMessage();
                HomeActivity.linearLayout.setVisibility(View.GONE);
                if (!isAdded()) {
                    return;
                }
                linear_car_data_not_found.setVisibility(View.VISIBLE);
                Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
                Log.e("ubm url", "volley error",error);
            }
        }){
            // Volley sends these as a form-encoded POST body.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("from_city", from_city);
                params.put("to_city", to_city);
                params.put("trip_type", trip_type);
                return params;
            }
        };

        // 5000 ms initial timeout, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Making the root view focusable in touch mode and requesting focus lets it receive key
     * events. On back key down, an open navigation drawer is closed; otherwise HomeActivity is
     * started again and the current activity finishes. Returning true consumes the back key; other
     * keys return false and pass on.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) { // handle device back button
        super.onViewCreated(view, savedInstanceState);
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                if( event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    switch( keyCode )
                    {
                        case KeyEvent.KEYCODE_BACK:

                            if (HomeActivity.drawer.isDrawerOpen(GravityCompat.START)){
                                HomeActivity.drawer.closeDrawer(GravityCompat.START);
                            }else {
                                startActivity(new Intent(getContext(),HomeActivity.class));
                                getActivity().finish();
                            }
                            return true;
                    }
                }
                return false;
            }
        } );
    }

    /**
     * Loads offers for the customer from get_exclusive_offers.php, with the customer id and source
     * as query parameters and no body. Each offer is appended to arrayList_list, the list the
     * current adapter holds, and the adapter is notified once after the loop. On a false flag, a
     * parse error or a network error only msg and the progress layout change, so the cars stay on
     * screen without offers.
     */
    public void get_data(String customer_id) {

        url = baseUrl+"get_exclusive_offers.php?customer_id="+customer_id+"&from=admin offers";
        RequestQueue queue = CarsApi.requestQueue(getContext());
        Log.e("ubm url",url);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {

                    request_status = jsonObject.getBoolean("success");

                    if (request_status){

                        HomeActivity.linearLayout.setVisibility(View.GONE);
                        JSONArray jsonArray = jsonObject.getJSONArray("result");

                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject11 = jsonArray.getJSONObject(i);

                            PrimeOffersClass primeOffersClass = new PrimeOffersClass();
                            primeOffersClass.setOffer_status(jsonObject11.getString("offer_status"));
                            primeOffersClass.setId(jsonObject11.getString("offer_id"));
                            primeOffersClass.setAdmin_offer_amount(jsonObject11.getString("admin_offer_amount"));
                            primeOffersClass.setAdmin_offer_type(jsonObject11.getString("admin_offer_type"));
                            primeOffersClass.setOfferImage(jsonObject11.getString("offer_image"));
                            primeOffersClass.setOfferTitle(jsonObject11.getString("offer_title"));
                            primeOffersClass.setOfferDescription(jsonObject11.getString("offer_description"));
                            primeOffersClass.setOfferCode(jsonObject11.getString("offer_code"));
                            primeOffersClass.setExpiry_date(jsonObject11.getString("expiry_date"));
                            arrayList_list.add(primeOffersClass);
                        }
                        adapter.notifyDataSetChanged();

                    }else {
                        HomeActivity.linearLayout.setVisibility(View.GONE);
                        msg = jsonObject.getString("message");
                    }
                } catch (JSONException e) {
                    msg = e.getMessage();
                    HomeActivity.linearLayout.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                msg = error.getMessage();
                HomeActivity.linearLayout.setVisibility(View.GONE);
            }
        });

        queue.add(request);

    }
}
