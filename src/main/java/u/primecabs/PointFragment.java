/*
 * Shows a wallet screen with the user's point balance, an HTML description of the point scheme and
 * a two-column grid of offers loaded from the server. onCreateView sends get_description,
 * get_driver_point and get_data through the Volley queue from CarsApi, and each response writes
 * into this fragment's fields and views. get_driver_point sets total_point and pointStr, which the
 * claim button reads later. Users whose stored role_id is "2" also get the tab toggle and the
 * claim flow: claim_request posts the balance, then runs get_driver_point and check_point again to
 * refresh the screen. onResume and onPause show and hide shared views of HomeActivity as a
 * matching pair.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlResImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class PointFragment extends Fragment {

    ImageView point_back;
    RecyclerView recycler_point;
    RecyclerOfferAdapter adapter;
    /**
     * url is overwritten by every request method before it builds its request; each request reads
     * the string when it is constructed, so a later call does not change where an earlier request
     * goes.
     */
    String msg,url;
    /**
     * get_driver_point, get_description and check_point each replace this list with an empty one;
     * only get_driver_point adds entries, one DriverPointDetails per earned-point row.
     */
    ArrayList<DriverPointDetails> arrayList;
    /**
     * Shared by every response handler; it holds the "success" flag of whichever response was
     * parsed last.
     */
    Boolean request_status;
    Button btn_all_offers,btn_your_rewards;
    TextView point,point_second,txt_data_not_found,point_note;
    Button claim_point;
    ArrayList<PrimeOffersClass> arrayList_list;
    SharedPreferences loginData;
    HtmlTextView description;
    /**
     * Balance left after claims, set by get_driver_point; it stays 0 until that response arrives,
     * so the claim button shows the minimum-points toast until then.
     */
    double total_point;
    /**
     * total_point formatted with "#######.##" and sent as the claimed amount; it is null before
     * the first balance response.
     */
    String pointStr;
    CarsApi apiObject = new CarsApi();
    String baseUrl = apiObject.getBaseUrl();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_point, container, false);
        txt_data_not_found = view.findViewById(R.id.txt_data_not_found);
        point_second = view.findViewById(R.id.point_second);
        point_back = view.findViewById(R.id.point_back);
        btn_all_offers = view.findViewById(R.id.btn_all_offers);
        btn_your_rewards = view.findViewById(R.id.btn_your_rewards);
        point = view.findViewById(R.id.point);
        description = view.findViewById(R.id.point_description);
        claim_point = view.findViewById(R.id.claim_point);
        point_note = view.findViewById(R.id.point_note);
        recycler_point = view.findViewById(R.id.recycler_point);
        // Offers are laid out two per row.
        recycler_point.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // customer_id and role_id are read from "user_login" with "" as the default, so a missing
        // id is sent as an empty parameter.
        loginData = getContext().getSharedPreferences("user_login", Context.MODE_PRIVATE);
        // The three requests go out together and may finish in any order; they update different
        // views and share only the msg and request_status fields.
        get_description();
        get_driver_point();
        get_data(loginData.getString("customer_id",""),"all offers");
        point_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(),HomeActivity.class);
                startActivity(intent);
            }
        });
        // The all-offers tab starts highlighted to match the "all offers" load just sent.
        btn_all_offers.setBackgroundResource(R.color.blue);
        btn_all_offers.setTextColor(getResources().getColor(android.R.color.white));
        btn_your_rewards.setTextColor(getResources().getColor(android.R.color.black));
        btn_your_rewards.setBackgroundResource(R.drawable.round);
        // Only role "2" gets the pending-claim check and working tab buttons; for any other role
        // the claim button and note are hidden and the tabs have no click listener.
        if(loginData.getString("role_id","").equals("2"))
        {
            check_point(loginData.getString("customer_id",""), loginData.getString("role_id",""));


            btn_your_rewards.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Each tap reloads the list from the server. The tapped tab is then painted
                    // blue with white text, and the other is reset to the round drawable with
                    // black text.
                    get_data(loginData.getString("customer_id",""),"rewards");
                    btn_your_rewards.setBackgroundResource(R.color.blue);
                    btn_your_rewards.setTextColor(getResources().getColor(android.R.color.white));
                    btn_all_offers.setTextColor(getResources().getColor(android.R.color.black));
                    btn_all_offers.setBackgroundResource(R.drawable.round);
                }
            });
            btn_all_offers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Same load and colour swap as the rewards tab, with the roles of the two
                    // buttons reversed.
                    get_data(loginData.getString("customer_id",""),"all offers");
                    btn_all_offers.setBackgroundResource(R.color.blue);
                    btn_all_offers.setTextColor(getResources().getColor(android.R.color.white));
                    btn_your_rewards.setTextColor(getResources().getColor(android.R.color.black));
                    btn_your_rewards.setBackgroundResource(R.drawable.round);
                }
            });
        }
        else {
            claim_point.setVisibility(View.GONE);
            point_note.setVisibility(View.GONE);
        }
        //internet_check
        InternetCheckingFragment.internet_checking(getActivity(),"");
        claim_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The threshold compares the unformatted balance: 10 passes, and 9.99 shows the
                // toast.
                if(total_point >= 10) {
                    // The overlay is shown and the window is made untouchable so a second claim
                    // cannot be tapped; claim_request's response and error handlers clear both.
                    HomeActivity.linearLayout.setVisibility(View.VISIBLE);
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    // The displayed balance, without the currency symbol, is sent as the claimed
                    // amount, with status "0".
                    claim_request(loginData.getString("customer_id",""), loginData.getString("role_id",""), pointStr, "0");
                } else {
                    Toast.makeText(getContext(),"Minimum 10 Points Required",Toast.LENGTH_SHORT).show();
                }

            }
        });
        return view;

    }

    /**
     * Fetches earned points and past claims and shows earned minus claimed as the balance.
     * Example: result points "5", "8" and "3" sum to 16, and one claim of "4.5" leaves 11.5, which
     * is formatted as "11.5" and shown after the INR symbol; a balance of 12.0 formats as "12".
     */
    public void get_driver_point()
    {
        SharedPreferences loginData = getContext().getSharedPreferences("user_login", Context.MODE_PRIVATE);
        final String customer_id = loginData.getString("customer_id","");
        final String role = loginData.getString("role_id","");
        // driver_id and role_id travel in the query string of a POST that has no body.
        url = baseUrl+"get_driver_point.php"+"?driver_id="+customer_id+"&role_id="+role;
        RequestQueue requestQueue = CarsApi.requestQueue(getContext());


        arrayList  = new ArrayList<>();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject danish) {

                try {
                    request_status = danish.getBoolean("success");
                    if(request_status) {

                        double totalPoint = 0, claimPoint = 0;
                        JSONArray jsonArray = danish.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            DriverPointDetails pointDetails = new DriverPointDetails();
                            pointDetails.setRide_point_id(jsonObject.getString("ride_point_id"));
                            pointDetails.setDriver_id(jsonObject.getString("driver_id"));
                            pointDetails.setTrip_id(jsonObject.getString("trip_id"));
                            pointDetails.setPoints(jsonObject.getString("points"));
                            pointDetails.setEntry_date(jsonObject.getString("entry_date"));
                            // Each "points" value is parsed as a whole number, while claimed
                            // amounts below are parsed as decimals; both add into doubles.
                            totalPoint = totalPoint + Integer.parseInt(jsonObject.getString("points"));
                            arrayList.add(pointDetails);

                        }
                        // Claims are read only when "success" is true; the response must hold both
                        // arrays, or the JSONException catch skips the balance update.
                        JSONArray jsonArray_result_claim = danish.getJSONArray("result_claim_point");
                        for (int i = 0; i < jsonArray_result_claim.length(); i++) {
                            JSONObject jsonObject = jsonArray_result_claim.getJSONObject(i);
                            claimPoint = claimPoint + Double.parseDouble(jsonObject.getString("point"));

                        }

                        // Allows up to two decimal places and drops trailing zeros and a bare
                        // decimal point; the pattern has no grouping separator.
                        DecimalFormat df = new DecimalFormat("#######.##");
                        // total_point is assigned before formatting, so the claim check sees the
                        // new value even if setting the text fails.
                        total_point = (totalPoint - claimPoint);
                        try {
                            pointStr = df.format(total_point);
                            // The same balance is shown in two places, prefixed by the INR symbol
                            // as rendered for the default locale.
                            point.setText(Currency.getInstance("INR").getSymbol() + pointStr);
                            point_second.setText(Currency.getInstance("INR").getSymbol() + pointStr);
                        } catch (Exception e) {
                            msg = e.getMessage();
                        }
                    }
                    else
                    {
                        // When "success" is false nothing on screen changes; the server message is
                        // kept only in msg.
                        msg = danish.getString("message");
                    }

                }
                catch (JSONException e)
                {
                    msg =  e.getMessage();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError herry) {

                msg = herry.getMessage();
                 }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Loads the scheme description from the first element of "result" and renders its HTML into
     * the HtmlTextView, resolving image references through HtmlResImageGetter. An empty result
     * array throws JSONException, and the catch stores its message in msg.
     */
    public void get_description() {
        url = baseUrl+"get_point_details.php";
        RequestQueue requestQueue = CarsApi.requestQueue(getContext());


        arrayList  = new ArrayList<>();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject danish) {

                try {
                    request_status = danish.getBoolean("success");
                    if(request_status) {
                        JSONArray jsonArray = danish.getJSONArray("result");
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        description.setHtml(jsonObject.getString("description"),
                                new HtmlResImageGetter(description));
                    }
                    else
                    {
                        msg = danish.getString("message");
                    }

                }
                catch (JSONException e)
                {
                    msg =  e.getMessage();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError herry) {

                msg = herry.getMessage();
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * For role "2" this shows HomeActivity's prime_wings and navigation views, hides the toolbar
     * and swaps the image title for the "MY WALLET" text; onPause reverses each change.
     */
    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences loginData = getContext().getSharedPreferences("user_login", Context.MODE_PRIVATE);

        if(loginData.getString("role_id","").equals("2")) {

            HomeActivity.prime_wings.setVisibility(View.VISIBLE);
            HomeActivity.navigation.setVisibility(View.VISIBLE);

        }
        HomeActivity.toolbar.setVisibility(View.GONE);
        HomeActivity.title_main.setVisibility(View.VISIBLE);
        HomeActivity.title_image.setVisibility(View.GONE);

        HomeActivity.title_main.setText("MY WALLET");
    }

    @Override
    public void onPause() {
        super.onPause();

        // Role is read again so that exactly the views onResume showed for role "2" are hidden.
        SharedPreferences loginData = getContext().getSharedPreferences("user_login", Context.MODE_PRIVATE);

        if(loginData.getString("role_id","").equals("2")) {

            HomeActivity.prime_wings.setVisibility(View.GONE);
            HomeActivity.navigation.setVisibility(View.GONE);

        }

        HomeActivity.toolbar.setVisibility(View.VISIBLE);
        HomeActivity.title_main.setVisibility(View.GONE);
        HomeActivity.title_image.setVisibility(View.VISIBLE);
    }

    /**
     * Posts a claim as the form fields user_id, point and status; role_id is not sent and is only
     * passed on to check_point after a success. On success the claimed amount is saved under
     * "point" in "point_data", then the balance and the pending-claim state are reloaded.
     */
    public void claim_request(final String customer_id, final String role_id, final String point, final String status) {

        url = baseUrl + "add_point_claim_request.php";
        RequestQueue queue = CarsApi.requestQueue(getContext());

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A response that arrives after the fragment is detached is dropped here, before
                // getActivity() or getContext() is used.
                if (!isAdded()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    request_status = jsonObject.getBoolean("success");
                    msg = jsonObject.getString("message");
                    HomeActivity.linearLayout.setVisibility(View.GONE);
                    // The overlay and touch block set by the claim button are cleared once the
                    // server answers, whether or not it accepted the claim.
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    if (request_status) {
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("point_data", Context.MODE_PRIVATE).edit();
                        editor.putString("point", point);
                        // commit writes synchronously, so the value is stored before the refresh
                        // requests go out.
                        editor.commit();
                        // Fetching the balance again shows the reduced amount; check_point then
                        // hides the claim button if the server reports a pending claim.
                        get_driver_point();
                        check_point(customer_id, role_id);

                    } else {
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
                if (!isAdded()) {
                    return;
                }
                // Network failure shows the Volley message, which may be null, in a long toast
                // after clearing the overlay and touch block.
                msg = error.getMessage();
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                HomeActivity.linearLayout.setVisibility(View.GONE);
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", customer_id);
                params.put("point", point);
                params.put("status", status);

                return params;
            }
        };
        // Setting Timeout
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Asks whether a claim is pending. A "success" of true leaves the claim button as it is; false
     * hides it and writes the requested amount into point_note, e.g. "Note :- 12 point Requested
     * for Claim" for a "point" of "12".
     */
    public void check_point(String customer_id, String role_id) {

        // user_id and role_id are passed in the query string; the logged URL below is the exact
        // request target.
        url = baseUrl+"check_point_claim_request.php"+"?user_id="+customer_id+"&role_id="+role_id;
        RequestQueue requestQueue = CarsApi.requestQueue(getContext());

        arrayList  = new ArrayList<>();
        Log.e("ubm url",url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject danish) {

                try {
                    msg = danish.getString("message");
                    request_status = danish.getBoolean("success");
                    if(request_status) {

                        JSONObject jsonObject = danish.getJSONObject("result");

                    }
                    else
                    {
                        msg = danish.getString("message");
                        claim_point.setVisibility(View.GONE);
                        point_note.setText("Note :- "+danish.getString("point")+" point Requested for Claim");

                    }

                }
                catch (JSONException e)
                {
                    msg =  e.getMessage();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError herry) {

                msg = herry.getMessage();
            }
        });
        requestQueue.add(jsonObjectRequest);

    }
    /**
     * The root view takes focus so it receives key events. On key-down, back closes the drawer if
     * it is open, otherwise it starts HomeActivity and finishes the current activity; only back is
     * consumed, and other keys return false.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        if (HomeActivity.drawer.isDrawerOpen(GravityCompat.START)) {
                            HomeActivity.drawer.closeDrawer(GravityCompat.START);
                        } else {

                            Intent intent = new Intent(getContext(),HomeActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }
    /**
     * Loads offers for one tab. Callers here pass "all offers" or "rewards" as from, which is sent
     * with customer_id as form fields and also handed to RecyclerOfferAdapter. The log line shows
     * the parameters in query form only; the request carries them in its body.
     */
    public  void get_data(final String customer_id,final String from) {
        arrayList_list = new ArrayList<>();
        url = baseUrl+"get_exclusive_offers.php";
        RequestQueue queue = CarsApi.requestQueue(getContext());
        Log.e("ubm url",url+"?customer_id="+customer_id+"&from="+from);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Responses for a detached fragment are ignored before any view is touched.
                if (!isAdded()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    request_status = jsonObject.getBoolean("success");
                    msg = jsonObject.getString("message");
                    if (request_status) {
                        HomeActivity.linearLayout.setVisibility(View.GONE);
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        // Each result row becomes one PrimeOffersClass; a missing key in any row
                        // throws and sends control to the catch with the rows parsed so far.
                        for (int i = 0; i <jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            PrimeOffersClass primeOffersClass = new PrimeOffersClass();
                            primeOffersClass.setOffer_status(jsonObject1.getString("offer_status"));
                            primeOffersClass.setId(jsonObject1.getString("offer_id"));
                            primeOffersClass.setOfferImage(jsonObject1.getString("offer_image"));
                            primeOffersClass.setOfferTitle(jsonObject1.getString("offer_title"));
                            primeOffersClass.setOfferDescription(jsonObject1.getString("offer_description"));
                            primeOffersClass.setOfferCode(jsonObject1.getString("offer_code"));
                            primeOffersClass.setExpiry_date(jsonObject1.getString("expiry_date"));
                            arrayList_list.add(primeOffersClass);

                        }
                        txt_data_not_found.setVisibility(View.GONE);
                        recycler_point.setVisibility(View.VISIBLE);
                        // The adapter gets mode "summery" only when the fragment was created with
                        // arguments whose "from" is "summery"; with no arguments it gets "".
                        if (getArguments()!= null && getArguments().getString("from").equals("summery")) {
                            adapter = new RecyclerOfferAdapter(getContext(), arrayList_list, from, "summery");
                            recycler_point.setAdapter(adapter);
                        }else{
                            adapter = new RecyclerOfferAdapter(getContext(), arrayList_list, from, "");
                            recycler_point.setAdapter(adapter);
                        }
                    } else {
                        txt_data_not_found.setVisibility(View.VISIBLE);
                        recycler_point.setVisibility(View.GONE);
                        HomeActivity.linearLayout.setVisibility(View.GONE);
                        msg = jsonObject.getString("message");
                        adapter = new RecyclerOfferAdapter(getContext(), arrayList_list, from, "");
                        recycler_point.setAdapter(adapter);
                    }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        txt_data_not_found.setVisibility(View.VISIBLE);
                        recycler_point.setVisibility(View.GONE);

                        msg = e.getMessage();
                        HomeActivity.linearLayout.setVisibility(View.GONE);
                        adapter = new RecyclerOfferAdapter(getContext(), arrayList_list, from,"");
                        recycler_point.setAdapter(adapter);

                    }

            }
        }, new Response.ErrorListener() {
            // Network failure hides the grid but leaves the previous adapter in place.
            @Override
            public void onErrorResponse(VolleyError error) {
                msg = error.getMessage();
                HomeActivity.linearLayout.setVisibility(View.GONE);
                txt_data_not_found.setVisibility(View.VISIBLE);
                recycler_point.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("customer_id", customer_id);
                params.put("from", from);

                return params;
            }
        };
        // Setting Timeout
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }
}
