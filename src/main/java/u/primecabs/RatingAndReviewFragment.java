/*
 * Fetches the rating and review history from the server and lists it in a single-column
 * RecyclerView, reporting any failure with a long Toast. onCreateView binds the list, shows
 * HomeActivity's shared linearLayout and starts get_all_rating_review. The Volley callbacks of
 * that request hide the layout on every outcome, then either attach a RecyclerRatingAdapter or
 * toast the server or error message. onResume and onPause toggle HomeActivity's title text and
 * title image. onViewCreated turns the back key into closing the drawer when it is open, or else
 * pushing a new HomeFragment.
 */
package u.primecabs;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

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
import org.json.JSONException;
import org.json.JSONObject;

public class RatingAndReviewFragment extends Fragment {

    CarsApi apiObject = new CarsApi();
    /**
     * Read once at construction; the request URL appends get_rating.php to it.
     */
    String baseUrl = apiObject.getBaseUrl();
    String url;
    String msg;
    Boolean request_status;

    RecyclerView recyclerView;
    /**
     * Recreated on each fetch, so a repeated call never mixes old and new reviews.
     */
    ArrayList<RatingReviewDetails> arrayList;

    public RatingAndReviewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_rating_and_review, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_rating_review);
        // Span count 1 gives a single vertical column of reviews.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);

        // Shown before the request; every callback path below sets it back to GONE, including the
        // ones that return early when detached.
        HomeActivity.linearLayout.setVisibility(View.VISIBLE);

            get_all_rating_review();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        HomeActivity.title_main.setVisibility(View.VISIBLE);
        HomeActivity.title_image.setVisibility(View.GONE);
        // These title changes are reversed in onPause, because HomeActivity's title views are
        // static and shared by every screen.
        HomeActivity.title_main.setText("RATING HiSTORY");

    }

    @Override
    public void onPause() {
        super.onPause();
        HomeActivity.title_main.setVisibility(View.GONE);
        HomeActivity.title_image.setVisibility(View.VISIBLE);
    }

    public void get_all_rating_review(){

        url = baseUrl + "get_rating.php";
        RequestQueue requestQueue = CarsApi.requestQueue(getContext());

        arrayList = new ArrayList<>();

        // POST with no body; the reply must be a JSON object carrying message, success and, on
        // success, a result array.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // message is read before success, so a reply without a message key
                            // falls into the JSONException branch even when success is true.
                            msg = response.getString("message");
                            request_status = response.getBoolean("success");

                            if (request_status) {
                                HomeActivity.linearLayout.setVisibility(View.GONE);

                                JSONArray jsonArray = response.getJSONArray("result");

                                // Each entry needs all ten keys; one missing key aborts the loop,
                                // and the parse error is toasted instead of showing a partial
                                // list.
                                for (int i=0;i<jsonArray.length();i++){
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    RatingReviewDetails ratingReviewDetails = new RatingReviewDetails();

                                    ratingReviewDetails.setReview_id(jsonObject.getString("review_id"));
                                    ratingReviewDetails.setUser_id(jsonObject.getString("user_id"));
                                    ratingReviewDetails.setTrip_id(jsonObject.getString("trip_id"));
                                    ratingReviewDetails.setDriver_id(jsonObject.getString("driver_id"));
                                    ratingReviewDetails.setReview(jsonObject.getString("review"));
                                    ratingReviewDetails.setRating(jsonObject.getString("rating"));
                                    ratingReviewDetails.setStatus(jsonObject.getString("status"));
                                    ratingReviewDetails.setEntry_date(jsonObject.getString("entry_date"));
                                    // The reviewer's first and last name go into the nested
                                    // usersDetails object, which therefore has to exist as soon as
                                    // RatingReviewDetails is constructed.
                                    ratingReviewDetails.usersDetails.setFirst_name(jsonObject.getString("first_name"));
                                    ratingReviewDetails.usersDetails.setLast_name(jsonObject.getString("last_name"));

                                    arrayList.add(ratingReviewDetails);

                                }

                                // A reply arriving after the fragment has been detached would find
                                // getContext returning null, so the list is only attached while
                                // the fragment is added.
                                if (!isAdded()) {
                                    return;
                                }
                                RecyclerRatingAdapter recyclerAdapter = new RecyclerRatingAdapter(getContext(), arrayList);
                                recyclerView.setAdapter(recyclerAdapter);

                            } else {
                                // On success false nothing is attached to the list; the message,
                                // already read above, is read again and shown in a Toast.
                                HomeActivity.linearLayout.setVisibility(View.GONE);
                                msg = response.getString("message");
                                // Toast needs a context, which is null once the fragment is
                                // detached, so the message is dropped in that case.
                                if (!isAdded()) {
                                    return;
                                }
                                Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();

                            }

                        } catch (JSONException e) {
                            // Only JSONException is caught here; any other runtime exception from
                            // the parsing branch propagates out of the callback.
                            msg = e.getMessage();
                            HomeActivity.linearLayout.setVisibility(View.GONE);
                            if (!isAdded()) {
                                return;
                            }
                            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();

                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network and HTTP failures end here; the layout is hidden before the attachment
                // check, so it does not stay visible even when the fragment is gone.
                msg = error.getMessage();
                HomeActivity.linearLayout.setVisibility(View.GONE);
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();

            }
        });

        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view must be focusable and focused, or the key listener below never receives
        // the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Only the key-down half of a press is acted on.
                if( event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    if( keyCode == KeyEvent.KEYCODE_BACK )
                    {
                        if (HomeActivity.drawer.isDrawerOpen(GravityCompat.START)) {
                            HomeActivity.drawer.closeDrawer(GravityCompat.START);
                        } else {

                            // Back pushes a fresh HomeFragment into home_fram rather than popping,
                            // and records the transaction on the back stack.
                            Fragment fragment = new HomeFragment();
                            FragmentTransaction fragTran = getActivity().getSupportFragmentManager().beginTransaction();
                            fragTran.replace(R.id.home_fram, fragment, fragment.getClass().getSimpleName());
                            fragTran.addToBackStack(null);
                            fragTran.commit();

                        }
                        // Consumes the back key so the activity does not also handle it.
                        return true;
                    }

                }

                return false;
            }
        } );
    }
}
