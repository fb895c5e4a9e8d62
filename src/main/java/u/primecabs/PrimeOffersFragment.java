/*
 * Shows prime offers in a two-column grid. When its view is created, it reads the customer id from
 * the "user_login" preferences and posts it, with "all offers", to get_exclusive_offers.php
 * through Volley. The reply's success flag decides the result: either a RecyclerOfferAdapter
 * filled with the parsed offers, or the not-found layout plus a toast. It also drives
 * HomeActivity's static views. HomeActivity.linearLayout is made visible before the request and
 * hidden when a reply or error arrives, and the title views are switched in onResume and switched
 * back in onPause. The back key closes the drawer if it is open. Otherwise, when the arguments say
 * "summery", it resets the "trip_booking" offer preferences and opens CarViewFragment; in any
 * other case it starts HomeActivity.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrimeOffersFragment extends Fragment {

    CarsApi apiObject = new CarsApi();
    /**
     * Resolved once, when the fragment is constructed; every request URL is built from it.
     */
    String baseUrl = apiObject.getBaseUrl();
    Boolean request_status;
    String msg, url;
    LinearLayout linear_prime_data_not_found;
    RecyclerView recyclerView;
    RecyclerOfferAdapter adapter;
/**
 * Replaced by a new list at each get_data call, so an adapter built on an earlier call keeps its
 * own old list.
 */
ArrayList<PrimeOffersClass> arrayList_list;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_prime_offers, container, false);

        // Stays visible until one of the response handlers hides it.
        HomeActivity.linearLayout.setVisibility(View.VISIBLE);

        linear_prime_data_not_found = (LinearLayout) view.findViewById(R.id.linear_prime_data_not_found);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_prime_offers);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        InternetCheckingFragment.internet_checking(getActivity(), "");


        // A missing customer_id defaults to an empty string, and that empty string is still sent
        // to the server.
        SharedPreferences prefs = getContext().getSharedPreferences("user_login", Context.MODE_PRIVATE);
        String customer_id = prefs.getString("customer_id", "");


        // The "all offers" value goes both into the POST parameters and into each adapter as its
        // from argument.
        get_data(customer_id, "all offers");

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with onPause, which restores the title image and hides this text when the
        // fragment leaves the screen.
        HomeActivity.title_main.setVisibility(View.VISIBLE);
        HomeActivity.title_image.setVisibility(View.GONE);
        HomeActivity.title_main.setText("PRIME OFFERS");

    }

    @Override
    public void onPause() {
        super.onPause();
        HomeActivity.title_main.setVisibility(View.GONE);
        HomeActivity.title_image.setVisibility(View.VISIBLE);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The root view must be focusable and hold focus, or it receives no key events and the
        // back handler below never runs.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled; the matching ACTION_UP falls through to return
                // false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (HomeActivity.drawer.isDrawerOpen(GravityCompat.START)) {
                            HomeActivity.drawer.closeDrawer(GravityCompat.START);
                        } else {



// In the "summery" case, the offer fields in "trip_booking" are blanked and offer_from is set to
// prime_offer. Then home_fram is replaced by CarViewFragment, added to the back stack so that
// going back returns here.
if (getArguments()!=null&&getArguments().getString("from").equals("summery")) {


    SharedPreferences.Editor editor = getContext().getSharedPreferences("trip_booking", Context.MODE_PRIVATE).edit();

    editor.putString("offer", "");
    editor.putString("offer_id","");
    editor.putString("admin_offer_amount","");
    editor.putString("offer_from","prime_offer");
    editor.putString("admin_offer_type","");
    editor.apply();
    editor.commit();
    Fragment carViewFragment = new CarViewFragment();
    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.home_fram, carViewFragment, carViewFragment.getClass().getSimpleName());
    transaction.addToBackStack(null);
    transaction.commit();

}
else {
    // Any other caller gets a new HomeActivity started with a plain intent.
    Intent intent = new Intent(getContext(), HomeActivity.class);
    startActivity(intent);
}
                        }
                        // Returning true consumes the back press, so the system's default back
                        // handling does not also run.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void get_data(final String customer_id, final String from) {
        arrayList_list = new ArrayList<>();
        url = baseUrl + "get_exclusive_offers.php";
        // Logs the call as a query string, although the values are actually sent as POST form
        // parameters.
        Log.e("ubm url", url + "?customer_id=" + customer_id + "&from=" + from);
        RequestQueue queue = CarsApi.requestQueue(getContext());


        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the fragment has been detached; returning
                        // here avoids touching a null activity or context.
                        if (!isAdded()) {
                            return;
                        }

                        try {
                            JSONObject object = new JSONObject(response);

                            // Runs only if the body parsed as JSON; touch input on the window is
                            // enabled again here.
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            // A missing success or message key throws JSONException and goes to
                            // the catch block.
                            request_status = object.getBoolean("success");
                            msg = object.getString("message");

                            if (request_status) {
                                linear_prime_data_not_found.setVisibility(View.GONE);

                                HomeActivity.linearLayout.setVisibility(View.GONE);

                                JSONArray jsonArray = object.getJSONArray("result");

                                // Any missing key in an item throws mid-loop. For example, if the
                                // third item lacks offer_code, the first two offers remain in
                                // arrayList_list, and the catch block shows them together with the
                                // not-found layout.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    PrimeOffersClass primeOffersClass = new PrimeOffersClass();

                                    primeOffersClass.setOffer_status(jsonObject.getString("offer_status"));
                                    primeOffersClass.setId(jsonObject.getString("offer_id"));
                                    primeOffersClass.setOfferImage(jsonObject.getString("offer_image"));
                                    primeOffersClass.setOfferTitle(jsonObject.getString("offer_title"));
                                    primeOffersClass.setOfferDescription(jsonObject.getString("offer_description"));
                                    primeOffersClass.setOfferCode(jsonObject.getString("offer_code"));
                                    primeOffersClass.setExpiry_date(jsonObject.getString("expiry_date"));


                                    arrayList_list.add(primeOffersClass);
                                }


                                // The fourth adapter argument tells it whether the fragment was
                                // opened from "summery".
                                if (getArguments()!=null&&getArguments().getString("from").equals("summery")) {
                                    adapter = new RecyclerOfferAdapter(getContext(), arrayList_list, from, "summery");
                                    recyclerView.setAdapter(adapter);

                                }else {
                                    adapter = new RecyclerOfferAdapter(getContext(), arrayList_list, from,"");
                                    recyclerView.setAdapter(adapter);

                                }

                            } else {

                                HomeActivity.linearLayout.setVisibility(View.GONE);
                                linear_prime_data_not_found.setVisibility(View.VISIBLE);

                                // An adapter over the empty list is set so that any grid from
                                // before is cleared, and the server's message is then shown as a
                                // toast.
                                adapter = new RecyclerOfferAdapter(getContext(), arrayList_list, from,"");
                                recyclerView.setAdapter(adapter);

                                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            msg = e.getMessage();


                            HomeActivity.linearLayout.setVisibility(View.GONE);
                            linear_prime_data_not_found.setVisibility(View.VISIBLE);

                            // The adapter gets whatever offers were parsed before the exception.
                            adapter = new RecyclerOfferAdapter(getContext(), arrayList_list, from,"");
                            recyclerView.setAdapter(adapter);

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or HTTP error, no adapter is set and no toast is shown;
                        // only the message is stored.
                        msg = error.getMessage();


                        HomeActivity.linearLayout.setVisibility(View.GONE);
                        linear_prime_data_not_found.setVisibility(View.VISIBLE);


                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as form-encoded body parameters of the POST.
                Map<String, String> params = new HashMap<>();

                params.put("customer_id", customer_id);
                params.put("from", from);

                return params;
            }
        };

        // Each attempt waits 5000 ms before timing out, with Volley's default retry count and
        // backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(postRequest);

    }

}
