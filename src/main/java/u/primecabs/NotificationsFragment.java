/*
 * Shows the signed-in customer's notifications in a one-column list and tells the server they have
 * been seen. onCreateView reads the customer id from the "user_login" preferences and calls
 * HomeActivity.count with zero. It then queues two separate Volley POSTs: get_notification turns
 * the server's "result" array into NotificationList items and sets a new adapter, and
 * notification_update sends the customer id and stored push token. Both callbacks write to the
 * shared request_status, msg and url fields. onResume and onPause switch HomeActivity's shared
 * header views, and the key listener set in onViewCreated handles the back button.
 */
package u.primecabs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsFragment extends Fragment{


    RecyclerView recyclerView;

    RecyclerNotificationsAdapter adapter;

    ArrayList<NotificationList> arrayList;

    /**
     * Both response callbacks overwrite request_status and msg, so they hold whichever response
     * arrived last; each callback reads them only straight after setting them.
     */
    Boolean  request_status;

    String msg, user_id, url;

    TextView data_not_found;

    CarsApi apiObject = new CarsApi();

    /**
     * Worked out once when the fragment is built; each request URL is this base plus a script
     * name, such as "get_notifications.php".
     */
    String baseUrl = apiObject.getBaseUrl();


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);

        recyclerView = (RecyclerView)view.findViewById(R.id.recycler_notifications);

        data_not_found = (TextView) view.findViewById(R.id.data_not_found);

        // A span count of 1 makes the grid act as a plain vertical list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1);

        recyclerView.setLayoutManager(gridLayoutManager);

        SharedPreferences customer_login = getContext().getSharedPreferences("user_login", Context.MODE_PRIVATE);
        // Falls back to an empty string when no customer is stored, and that empty id is still
        // sent by notification_update.
        user_id = customer_login.getString("customer_id", "");
        HomeActivity.count(getContext(),0);

        get_notification();

        // Queued right after the fetch without waiting for its result, so the two requests can
        // finish in either order.
        notification_update(user_id);

        return view;
    }



    public void get_notification(){
        // A new list on each call, so calling the fetch again replaces the items instead of
        // appending duplicates.
        arrayList = new ArrayList<>();

        url = baseUrl+"get_notifications.php";

        RequestQueue requestQueue = CarsApi.requestQueue(getContext());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new com.android.volley.Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The response can arrive after the fragment has been detached; returning here
                // avoids using a null context or views that are gone.
                if (!isAdded()) {
                    return;
                }

                try {
                    // A missing or non-boolean "success" throws JSONException, which goes to the
                    // catch below and shows the parser message in a toast.
                    request_status = response.getBoolean("success");

                    if (request_status){

                        JSONArray array = response.getJSONArray("result");
                        for (int i=0; i<array.length(); i++){

                            // This runs only inside the loop, so an empty "result" array leaves
                            // the not-found text as the layout set it and installs an adapter with
                            // no rows.
                            data_not_found.setVisibility(View.GONE);

                            JSONObject values = array.getJSONObject(i);

                            NotificationList notification = new NotificationList();

                            // If any item lacks one of these four keys, parsing stops with
                            // JSONException; items read before it stay in arrayList, but the
                            // adapter below is never set.
                            notification.setNotificationId(values.getString("notification_id"));
                            notification.setNotificationTitle(values.getString("notification_title"));
                            notification.setNotificationImage(values.getString("notification_image"));
                            notification.setNotificationDescription(values.getString("notification_desc"));

                            arrayList.add(notification);
                        }

                        // A new adapter is attached on each successful fetch instead of notifying
                        // an existing one.
                        adapter = new RecyclerNotificationsAdapter(getContext(), arrayList);
                        recyclerView.setAdapter(adapter);
                    }
                    else {
                        // When "success" is false the server's "message" is shown; if "message" is
                        // missing, this throws and the catch shows the parser message instead.
                        msg = response.getString("message");
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    msg = e.getMessage();
                    Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
                }


            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                msg = error.getMessage();
                Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
            }
        }
        );
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences customer_Login = getContext().getSharedPreferences("user_login",Context.MODE_PRIVATE);
        String value_is_customer = customer_Login.getString("role_id","");

        // Only role "2" shows prime_wings and the navigation view; onPause hides them again under
        // the same check, so the two calls stay paired.
        if (value_is_customer.equals("2")){
            HomeActivity.prime_wings.setVisibility(View.VISIBLE);
            HomeActivity.navigation.setVisibility(View.VISIBLE);
        }

        HomeActivity.title_main.setVisibility(View.VISIBLE);
        HomeActivity.title_image.setVisibility(View.GONE);

        HomeActivity.title_main.setText("NOTIFICATION");
    }

    @Override
    public void onPause() {
        super.onPause();

        SharedPreferences customer_Login = getContext().getSharedPreferences("user_login",Context.MODE_PRIVATE);
        String value_is_customer = customer_Login.getString("role_id","");

        if (value_is_customer.equals("2")){
            HomeActivity.prime_wings.setVisibility(View.GONE);
            HomeActivity.navigation.setVisibility(View.GONE);
        }

        // Puts back the image header that onResume hid, so the next screen starts from the image
        // header rather than the notification title.
        HomeActivity.title_main.setVisibility(View.GONE);
        HomeActivity.title_image.setVisibility(View.VISIBLE);

    }

    public void notification_update(final String customer_id){

        final SharedPreferences ubm_firebase = getActivity().getSharedPreferences("ubm_firebase",Context.MODE_PRIVATE);
        // Empty string when no push token has been stored; it is still sent.
        final String token = ubm_firebase.getString("regId","");

        // Reassigning the shared url field does not affect the fetch request, because that request
        // already took its URL when it was built.
        url = baseUrl+"update_notification_count.php";

        RequestQueue requestQueue = CarsApi.requestQueue(getContext());

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url ,

                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            // A StringRequest gives raw text, so the body is parsed here; text
                            // that is not JSON goes to the catch and shows a toast.
                            JSONObject jsonObject = new JSONObject(response);
                            request_status = jsonObject.getBoolean("success");
                            // Read before the success check, so a success reply without "message"
                            // still throws and shows a toast.
                            msg = jsonObject.getString("message");

                            // Nothing happens on success; the user sees this request only when
                            // parsing or the network fails.
                            if (request_status){

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            msg = e.getMessage();
                            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                msg = error.getMessage();
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        }
        ){
            @Override
            protected Map<String, String> getParams(){
                // Volley calls this when it builds the POST body and sends the values
                // form-encoded.
                Map<String,String> params = new HashMap<>();

                params.put("customer_id", customer_id);
                params.put("token", token);


                return params;
            }
        };
        // 5000 ms timeout per attempt, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // The root view must be focusable in touch mode and hold focus, or its OnKeyListener never
        // receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener(){

            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ){
                // Acting only on ACTION_DOWN handles each press once instead of again on key up.
                if( event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    if( keyCode == KeyEvent.KEYCODE_BACK )
                    {
                        // A back press with the drawer open only closes the drawer and does not
                        // change the screen.
                        if (HomeActivity.drawer.isDrawerOpen(GravityCompat.START)) {
                            HomeActivity.drawer.closeDrawer(GravityCompat.START);
                        }else {

                            HomeFragment home = new HomeFragment();
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            // Puts a new HomeFragment in home_fram on the back stack, so this
                            // screen can be returned to.
                            transaction.replace(R.id.home_fram, home, home.getClass().getSimpleName());
                            transaction.addToBackStack(null);
                            transaction.commit();

                        }
                        // Returning true consumes the back press, so the default back handling
                        // does not also run.
                        return true;
                    }
                }
                return false;
            }
        } );

    }

}
