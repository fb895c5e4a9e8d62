/*
 * Shows an About page. onCreateView inflates the layout, shows the shared HomeActivity loading
 * view and starts a Volley POST whose JSON reply fills an HTML-rendered text view and a
 * Glide-loaded image. The success, failure and error branches all hide that loading view, and they
 * touch the context only while the fragment is still attached. onResume and onPause swap the
 * toolbar between a text title and an image. A key listener on the root view turns Back into
 * closing the drawer or replacing this screen with HomeFragment. The static HomeActivity fields
 * must be set before this fragment is created.
 */
package u.primecabs;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsFragment extends Fragment {

    CarsApi apiObject = new CarsApi();
    /**
     * The base URL is read once, when the instance is built; about_us_data appends the endpoint
     * name to it.
     */
    String baseUrl = apiObject.getBaseUrl();
    ImageView imageView, ubm_icon;
    LinearLayout linea_about_us;
    TextView about_us_content;
    ArrayList<AboutUsDetails> arrayList;
    String url, msg;
    /**
     * This is a boxed Boolean, but if the reply has no "success" key, getBoolean throws
     * JSONException before the value is unboxed in the if.
     */
    Boolean request_status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.fragment_about_us, container, false);
        imageView = (ImageView) rootView.findViewById(R.id.about_img);
        linea_about_us = (LinearLayout) rootView.findViewById(R.id.linea_about_us);
        ubm_icon = (ImageView) rootView.findViewById(R.id.ubm_icon);
        about_us_content = (TextView) rootView.findViewById(R.id.about_us_content);

        // The loading view stays visible until one of the response branches hides it.
        HomeActivity.linearLayout.setVisibility(View.VISIBLE);

        about_us_data();

        ubm_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the icon opens a fixed web address in whichever app handles ACTION_VIEW.
                Intent a = new
                        Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.example/"));
                startActivity(a);
            }
        });



        return rootView;
    }

    public void about_us_data(){

        url = baseUrl + "get_about_us.php";

        // The app-wide request queue serves every call.
        RequestQueue requestQueue = CarsApi.requestQueue(getContext());

        // The POST carries a null body. Volley delivers both listeners on the main thread, so they
        // can update views directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try{

                    // The expected reply is either {"success": true, "result": {"description":
                    // ..., "page_image": ...}} or {"success": false, "message": ...}.
                    request_status = response.getBoolean("success");

                    if(request_status){

                        JSONObject jsonObject = response.getJSONObject("result");

                            linea_about_us.setVisibility(View.VISIBLE);
                            HomeActivity.linearLayout.setVisibility(View.GONE);

                        // From API 24 (N) the overload that takes flags is used; older versions
                        // have only the one-argument fromHtml.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            about_us_content.setText(Html.fromHtml(jsonObject.getString("description"), Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            about_us_content.setText(Html.fromHtml(jsonObject.getString("description")));

                        }
                        // The text is set even after the fragment detaches. The image load needs
                        // getContext(), which returns null once the fragment is detached, so that
                        // step is skipped.
                        if (!isAdded()) {
                            return;
                        }
                        Glide.with(getContext()).load(jsonObject.getString("page_image")).into(imageView);

                    }else{

                        // The server message is stored in msg, but the toast below shows fixed
                        // text.
                        msg = response.getString("message");
                        HomeActivity.linearLayout.setVisibility(View.GONE);
                        if (!isAdded()) {
                            return;
                        }
                        Toast.makeText(getContext(), "Data Not Found, Try Again", Toast.LENGTH_LONG).show();
                    }

                }catch (JSONException e){

                    // A missing key or a wrongly typed value ends up here.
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

                // Network, timeout and HTTP failures arrive here. The loading view is still hidden
                // so that it does not stay on screen.
                msg = error.getMessage();
                HomeActivity.linearLayout.setVisibility(View.GONE);
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();

            }
        });

        // The request runs asynchronously, so about_us_data returns before either listener fires.
        requestQueue.add(jsonObjectRequest);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar shows "ABOUT US" while this screen is visible; onPause restores the image
        // title for the next screen.
        HomeActivity.title_main.setVisibility(View.VISIBLE);
        HomeActivity.title_image.setVisibility(View.GONE);
        HomeActivity.title_main.setText("ABOUT US");
    }

    @Override
    public void onPause() {
        super.onPause();
        HomeActivity.title_main.setVisibility(View.GONE);
        HomeActivity.title_image.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The root view must be focusable and hold focus to receive key events. If another view
        // takes focus, Back goes to the activity instead.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_DOWN is handled; the matching ACTION_UP falls through to the final
                // return false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back closes the drawer if open, otherwise returns to the home screen
                        if(HomeActivity.drawer.isDrawerOpen(GravityCompat.START)){
                            HomeActivity.drawer.closeDrawer(GravityCompat.START);
                        }else{
                            // A new HomeFragment replaces this one, tagged with its simple class
                            // name. addToBackStack(null) records the transaction so that popping
                            // the stack restores this screen.
                            HomeFragment fragment = new HomeFragment();
                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.home_fram, fragment, fragment.getClass().getSimpleName());
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();

                        }
                        // Returning true consumes Back, so the activity does not handle it as
                        // well.
                        return true;

                    }
                    else {
                        return false;
                    }
                }
                return false;
            }
        });
    }
}
