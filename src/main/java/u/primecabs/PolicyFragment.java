/*
 * Shows the privacy policy. onCreateView shows HomeActivity's loading overlay, posts to
 * get_privacy_policy.php, and on reply renders the first result's privacy_content as HTML in both
 * a TextView and a WebView. Every response path hides the overlay; success false, parse failures
 * and network errors also show a toast while the fragment is attached. onResume and onPause swap
 * HomeActivity's title between the "POLICY" text and the title image, and the back key returns to
 * HomeFragment.
 */
package u.primecabs;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolicyFragment extends Fragment {

    TextView privacy_policy_content;
    WebView description;
    ArrayList<PolicyDetails> arrayList;
    Boolean request_status;
    String msg,url;
    CarsApi apiObject = new CarsApi();
    String baseUrl = apiObject.getBaseUrl();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_policy, container, false);

        privacy_policy_content = view.findViewById(R.id.privacy_policy_content);
        description = view.findViewById(R.id.description);

        // The overlay stays until one of the response handlers below hides it.
        HomeActivity.linearLayout.setVisibility(View.VISIBLE);

        url = baseUrl + "get_privacy_policy.php";
        RequestQueue requestQueue = CarsApi.requestQueue(getContext());
        arrayList = new ArrayList<>();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject danish) {

                try {
                    // message is read before success, so a response without a "message" key goes
                    // straight to the catch even if it succeeded.
                    msg = danish.getString("message");
                    request_status = danish.getBoolean("success");
                    if(request_status) {
                        HomeActivity.linearLayout.setVisibility(View.GONE);
                        JSONArray jsonArray = danish.getJSONArray("result");
                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                        // API 24 and later use compact mode, which separates block elements with
                        // single line breaks; older versions use the one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            privacy_policy_content.setText(Html.fromHtml(jsonObject.getString("privacy_content"), Html.FROM_HTML_MODE_COMPACT) );

                        }

                        else {
                            privacy_policy_content.setText(Html.fromHtml(jsonObject.getString("privacy_content")));
                        }

                        // The same HTML goes into the WebView with a null encoding.
                        description.loadData(jsonObject.getString("privacy_content"), "text/html", null);

                    }
                    else
                    {
                        HomeActivity.linearLayout.setVisibility(View.GONE);
                        msg = danish.getString("message");
                        // The toast is skipped once the fragment is detached, because getContext()
                        // would return null; the overlay has already been hidden above.
                        if (!isAdded()) {
                            return;
                        }
                        Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
                    }

                }
                catch (JSONException e)
                {
                    msg =  e.getMessage();
                    HomeActivity.linearLayout.setVisibility(View.GONE);
                    if (!isAdded()) {
                        return;
                    }
                    Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError herry) {

                msg = herry.getMessage();
                HomeActivity.linearLayout.setVisibility(View.GONE);
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(jsonObjectRequest);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        HomeActivity.title_main.setVisibility(View.VISIBLE);
        HomeActivity.title_image.setVisibility(View.GONE);

        HomeActivity.title_main.setText("POLICY");
    }

    @Override
    public void onPause() {
        super.onPause();

        HomeActivity.title_main.setVisibility(View.GONE);
        HomeActivity.title_image.setVisibility(View.VISIBLE);
    }

    /**
     * On key-down, back closes the drawer if it is open, otherwise it replaces the home_fram
     * content with a new HomeFragment tagged by its class name and adds the transaction to the
     * back stack, so popping it shows this fragment again.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( event.getAction() == KeyEvent.ACTION_DOWN ) {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        if (HomeActivity.drawer.isDrawerOpen(GravityCompat.START)) {
                            HomeActivity.drawer.closeDrawer(GravityCompat.START);
                        }
                        else {

                            Fragment fragment = new HomeFragment();
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fm.beginTransaction();
                            fragmentTransaction.replace(R.id.home_fram, fragment, fragment.getClass().getSimpleName());
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                        return true;
                    }
                }
                return false;
            }
        } );
    }
}
