/*
 * Lists the customer's claimed ride points. One request to get_point_history_claim.php with the
 * customer_id from user_login returns a result array, which becomes PointDetails rows in a
 * one-column grid and a summed total. The shared HomeActivity progress layout is shown on create
 * and hidden on every response path. A false success flag, a JSON error or a network error shows
 * the not-found panel instead of the list.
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

public class ClaimPointFragment extends Fragment {
    RecyclerView recyclerView;
    RecyclerPointAdapter adapter;
    ArrayList<PointDetails> arrayList;
    String url;
    Boolean request_status;
    String msg;
    TextView total;
    LinearLayout linear_claim_data_not_found;

    CarsApi apiObject = new CarsApi();
    String baseUrl = apiObject.getBaseUrl();

    /**
     * Shows the overlay, runs the internet check with an empty string and starts the fetch; the
     * list and total are filled in later, when the reply arrives.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.fragment_claim_point, container, false);

        linear_claim_data_not_found=(LinearLayout) v.findViewById(R.id.linear_claim_data_not_found);

        recyclerView=(RecyclerView) v.findViewById(R.id.recycler_claim);
        // A span count of 1 lays the items out as a single vertical column.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),1));

        total=(TextView) v.findViewById(R.id.claim_total);

        HomeActivity.linearLayout.setVisibility(View.VISIBLE);
        InternetCheckingFragment.internet_checking(getActivity(),"");
        get_point_data();

        return v;
    }
    /**
     * A new arrayList is created on each call, so a repeated fetch replaces the rows instead of
     * appending to them. If no customer_id is stored it defaults to "", and the request is still
     * sent.
     */
    public void get_point_data(){
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user_login",Context.MODE_PRIVATE);
        String customer_id = sharedPreferences.getString("customer_id","");
        url =  baseUrl + "get_point_history_claim.php"+"?user_id="+customer_id;
        RequestQueue requestQueue = CarsApi.requestQueue(getContext());
        arrayList = new ArrayList<>();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    request_status=response.getBoolean("success");
                    if(request_status) {
                        HomeActivity.linearLayout.setVisibility(View.GONE);
                        // Stops if the fragment is no longer attached, since getContext() is
                        // needed to build the adapter.
                        if (!isAdded()) {
                            return;
                        }
                        JSONArray results = response.getJSONArray("result");
                        for (int i = 0; i<results.length(); i++) {
                            JSONObject jsonObject = results.getJSONObject(i);
                            PointDetails pointDetails = new PointDetails();
                            pointDetails.setRide_point_id(jsonObject.getString("ride_point_id"));
                            pointDetails.setCustomer_id(jsonObject.getString("customer_id"));
                            pointDetails.setTrip_id(jsonObject.getString("trip_id"));
                            pointDetails.setPoints(jsonObject.getString("points"));
                            pointDetails.setStatus(jsonObject.getString("status"));
                            pointDetails.setEntry_date(jsonObject.getString("entry_date"));

                            arrayList.add(pointDetails);
                        }

                        // Sums the points as doubles. For example "10", "2.5" and "0.25" give
                        // 12.75, shown as "Total Claim Point :- 12.75". The pattern keeps at most
                        // two decimals and drops trailing zeros, so 12.0 shows as "12".
                        double sum = 0;
                        for(int i=0;i<arrayList.size();i++){
                            sum+=Double.parseDouble(arrayList.get(i).getPoints().toString());
                        }
                        total.setText("Total Claim Point :- "+new DecimalFormat("#######.##").format(sum));
                        linear_claim_data_not_found.setVisibility(View.GONE);
                        adapter = new RecyclerPointAdapter(getContext(),arrayList,"claim");
                        recyclerView.setAdapter(adapter);

                    }else {
                        // With success false the message is kept but not shown, and only the
                        // not-found panel appears.
                        msg=response.getString("message");
                        HomeActivity.linearLayout.setVisibility(View.GONE);
                        linear_claim_data_not_found.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {

                    msg=e.getMessage();
                    HomeActivity.linearLayout.setVisibility(View.GONE);
                    linear_claim_data_not_found.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                msg=error.getMessage();
                HomeActivity.linearLayout.setVisibility(View.GONE);
                linear_claim_data_not_found.setVisibility(View.VISIBLE);
            }
        });

        requestQueue.add(jsonObjectRequest);
    }
}
