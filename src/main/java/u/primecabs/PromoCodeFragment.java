/*
 * Shows the server's promo offers in a single-column list, or a not-found panel when there are
 * none or the fetch fails. onCreateView binds the views, shows HomeActivity's shared linearLayout
 * and starts promo_data. The asynchronous Volley callbacks of promo_data hide that layout again
 * and then either attach a RecyclerPromoAdapter or reveal linear_promo_data_not_found. onResume
 * and onPause swap HomeActivity's title text and title image, so the title reads PROMO OFFERS only
 * while this fragment is resumed. A key listener set in onViewCreated makes the back key close the
 * drawer or replace this screen with HomeFragment.
 */
package u.primecabs;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoCodeFragment extends Fragment {

    /**
     * baseUrl is read once, when the fragment is constructed, from a fresh CarsApi; the request
     * URL is built by appending a script name to it.
     */
    CarsApi apiObject = new CarsApi();
    String baseUrl = apiObject.getBaseUrl();
    String url;
    String msg;
    Boolean request_status;
    /**
     * Recreated on every promo_data call, so a repeat fetch replaces the list rather than
     * appending to it.
     */
    ArrayList<PromoCodeDetails> arrayList;
    RecyclerView recyclerView;
    /**
     * Panel shown instead of the list when the server reports no success, the JSON cannot be
     * parsed, or the network request fails.
     */
    LinearLayout linear_promo_data_not_found;
    public PromoCodeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_promo_code, container, false);

        linear_promo_data_not_found = view.findViewById(R.id.linear_promo_data_not_found);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_promo);
        // A grid with a span count of 1 lays the items out as one vertical column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);

        // Made visible before the fetch; the success, failure, parse-error and network-error paths
        // all set it back to GONE.
        HomeActivity.linearLayout.setVisibility(View.VISIBLE);
        // The fetch starts here, so each time the view is recreated, for example after returning
        // from the back stack, the list is loaded again.
        promo_data();

        return view;

    }
    @Override
    public void onResume() {
        super.onResume();

        // HomeActivity's title views are static and shared between screens, so onPause reverses
        // these calls and the next screen starts from the image title.
        HomeActivity.title_main.setVisibility(View.VISIBLE);
        HomeActivity.title_image.setVisibility(View.GONE);
        HomeActivity.title_main.setText("PROMO OFFERS");

    }
    @Override
    public void onPause() {
        super.onPause();
        HomeActivity.title_main.setVisibility(View.GONE);
        HomeActivity.title_image.setVisibility(View.VISIBLE);
    }

    public void promo_data() {

        url = baseUrl + "get_promo.php";
        RequestQueue requestQueue = CarsApi.requestQueue(getContext());

        arrayList = new ArrayList<>();

        // POST with a null body, so the script receives no parameters; the reply is parsed as a
        // JSON object with success, result and, on failure, message.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // getBoolean throws JSONException if success is missing or cannot be
                            // read as a boolean, which lands in the catch below and shows the
                            // not-found panel.
                            request_status = response.getBoolean("success");

                            if (request_status) {
                                HomeActivity.linearLayout.setVisibility(View.GONE);

                                JSONArray jsonArray = response.getJSONArray("result");

                                // Every entry must carry all five string keys; one missing key
                                // throws out of the loop, and the list is dropped in favour of the
                                // not-found panel.
                                for (int i=0;i<jsonArray.length();i++){
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    PromoCodeDetails promoCodeDetails = new PromoCodeDetails();

                                    promoCodeDetails.setPromo_id(jsonObject.getString("promo_id"));
                                    promoCodeDetails.setPromo_title(jsonObject.getString("promo_title"));
                                    promoCodeDetails.setPromo_description(jsonObject.getString("promo_description"));
                                    promoCodeDetails.setStatus(jsonObject.getString("status"));
                                    promoCodeDetails.setEntry_date(jsonObject.getString("entry_date"));

                                    arrayList.add(promoCodeDetails);

                                }

                                Log.e("dev_user", " "+arrayList.size());

                                linear_promo_data_not_found.setVisibility(View.GONE);
                                // The reply can arrive after the fragment has been removed, when
                                // getContext returns null, so the adapter is only built while the
                                // fragment is attached.
                                if (!isAdded()) {
                                    return;
                                }
                                RecyclerPromoAdapter recyclerAdapter = new RecyclerPromoAdapter(getContext(), arrayList);
                                recyclerView.setAdapter(recyclerAdapter);

                            } else {
                                // A false success flag is treated like an empty result: the panel
                                // is shown and the server's message is kept in msg.
                                HomeActivity.linearLayout.setVisibility(View.GONE);
                                linear_promo_data_not_found.setVisibility(View.VISIBLE);
                                msg = response.getString("message");

                            }

                        } catch (Exception e) {
                            // Catching Exception rather than only JSONException also covers
                            // runtime failures thrown inside the parsing branch.
                            msg = e.getMessage();
                            linear_promo_data_not_found.setVisibility(View.VISIBLE);
                            HomeActivity.linearLayout.setVisibility(View.GONE);

                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network and HTTP failures end here; Volley's error message may be null.
                msg = error.getMessage();
                linear_promo_data_not_found.setVisibility(View.VISIBLE);
                HomeActivity.linearLayout.setVisibility(View.GONE);

            }
        });

        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view has to be focusable and hold focus to receive key events, otherwise the
        // listener below never runs.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                if( event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    if( keyCode == KeyEvent.KEYCODE_BACK )
                    {
                        if (HomeActivity.drawer.isDrawerOpen(GravityCompat.START)) {
                            HomeActivity.drawer.closeDrawer(GravityCompat.START);
                        } else {

                            // Back does not pop the stack: it pushes a new HomeFragment into
                            // home_fram and records that transaction, so each such press adds one
                            // back-stack entry.
                            Fragment fragment = new HomeFragment();
                            FragmentTransaction fragTran = getActivity().getSupportFragmentManager().beginTransaction();
                            fragTran.replace(R.id.home_fram, fragment, fragment.getClass().getSimpleName());
                            fragTran.addToBackStack(null);
                            fragTran.commit();

                        }
                        // Returning true consumes the back key, so the activity's default back
                        // handling does not also run for this press.
                        return true;
                    }

                }

                // Other keys, and every action other than key-down, fall through to normal
                // handling.
                return false;
            }
        } );
    }
}
