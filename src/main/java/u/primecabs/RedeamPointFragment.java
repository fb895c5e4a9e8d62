/*
 * Shows the signed-in customer's point history in a single-column list, with the summed total
 * above it. onCreateView binds the views, makes HomeActivity's shared linearLayout visible and
 * calls get_point_data. That method reads customer_id from the "user_login" preferences and sends
 * a Volley POST to get_point_history.php with the id in the query string. On success it parses
 * "result" into PointDetails, sums their points and gives the list to RecyclerPointAdapter. Every
 * response path, whether success, a false flag, a JSON error or a network error, hides the shared
 * linearLayout again. Any failure shows the not-found layout.
 */
package u.primecabs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedeamPointFragment extends Fragment {

    CarsApi apiObject=new CarsApi();
    TextView total;
    /**
     * Field initializers run in declaration order, so apiObject already exists when its base URL
     * is read here.
     */
    String baseUrl=apiObject.getBaseUrl();
    String url,msg;
    /**
     * A boxed Boolean receives the auto-boxed result of getBoolean and is unboxed in the if below.
     */
    Boolean request_status;
    LinearLayout linear_redeem_data_not_found;
    ArrayList<PointDetails> arrayList;
    RecyclerView recyclerView;
    RecyclerPointAdapter adapter;
    public RedeamPointFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= layoutInflater.inflate(R.layout.fragment_redeam_point, viewGroup, false);

        linear_redeem_data_not_found=(LinearLayout) view.findViewById(R.id.linear_redeem_data_not_found);
        total=(TextView) view.findViewById(R.id.redeam_total);
        recyclerView=(RecyclerView) view.findViewById(R.id.recycler_redeam);
        // A grid with a span count of 1 lays the rows out as one vertical column.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),1));

        // The shared view is made visible before the request starts. It stays up until one of the
        // response or error paths hides it.
        HomeActivity.linearLayout.setVisibility(View.VISIBLE);
        get_point_data();

        return view;
    }

    public void get_point_data(){

        // getActivity() must be non-null here, which holds when this is called from onCreateView.
        SharedPreferences sharedPreferences =getActivity().getSharedPreferences("user_login",Context.MODE_PRIVATE);
        // If no id is stored the default is an empty string, so the request still goes out with
        // "user_id=" and nothing after it.
        String customer_id= sharedPreferences.getString("customer_id","");
        url=baseUrl +"get_point_history.php?user_id="+customer_id;
        RequestQueue requestQueue= CarsApi.requestQueue(getContext());
        // A fresh list on every call means repeated calls do not pile up old rows.
        arrayList=new ArrayList<>();

        // POST with a null body: the only parameter the server gets is user_id in the URL.
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    request_status= response.getBoolean("success");

                    if (request_status){
                        HomeActivity.linearLayout.setVisibility(View.GONE);
                        // The shared view is hidden first, so it is cleared even when the response
                        // arrives after the fragment was detached. Only then does the code stop
                        // before touching this fragment's views or getContext().
                        if (!isAdded()) {
                            return;
                        }
                        JSONArray jsonArray=response.getJSONArray("result");

                        // Each element must hold all six keys as strings. One missing key throws
                        // JSONException, which abandons the whole list and shows the not-found
                        // layout instead of partial rows.
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject=jsonArray.getJSONObject(i);

                            PointDetails details=new PointDetails();
                            details.setRide_point_id(jsonObject.getString("ride_point_id"));
                            details.setCustomer_id(jsonObject.getString("customer_id"));
                            details.setTrip_id(jsonObject.getString("trip_id"));
                            details.setPoints(jsonObject.getString("points"));
                            details.setStatus(jsonObject.getString("status"));
                            details.setEntry_date(jsonObject.getString("entry_date"));

                            arrayList.add(details);
                        }

                        // Sums the points, e.g. "10" and "2.5" give 12.5.
                        double sum=0;
                        for (int j=0;j<arrayList.size();j++){
                            // A non-numeric points value throws NumberFormatException, which the
                            // JSONException catch below does not handle.
                            double value=Double.parseDouble(arrayList.get(j).getPoints().toString());
                            sum =sum+value;
                        }

                        // Hidden even when "result" is empty. In that case the list shows no rows
                        // and the total reads 0.
                        linear_redeem_data_not_found.setVisibility(View.GONE);
                        // The pattern keeps at most two decimals and drops trailing zeros, so 12.0
                        // prints as "12" and 3.456 as "3.46".
                        total.setText("Total Redeam Point :- "+new DecimalFormat("#######.##").format(sum));
                        // A new adapter is built for each response from the freshly parsed list
                        // and given the mode string "redeam".
                        adapter=new RecyclerPointAdapter(getContext(),arrayList,"redeam");
                        recyclerView.setAdapter(adapter);
                    }
                    else {

                        // A missing "message" key throws and falls into the catch below, which
                        // ends in the same visible state as this branch.
                        msg=response.getString("message");
                        HomeActivity.linearLayout.setVisibility(View.GONE);
                        linear_redeem_data_not_found.setVisibility(View.VISIBLE);
                    }

                }
                catch (JSONException e){

                    msg=e.getMessage();
                    HomeActivity.linearLayout.setVisibility(View.GONE);
                    linear_redeem_data_not_found.setVisibility(View.VISIBLE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Volley errors can carry a null message, so msg may end up null.
                msg=error.getMessage();
                HomeActivity.linearLayout.setVisibility(View.GONE);
                linear_redeem_data_not_found.setVisibility(View.VISIBLE);

            }
        });
    // Nothing is sent until the request is added to the queue that CarsApi.requestQueue returns.
    requestQueue.add(jsonObjectRequest);
    }


}
