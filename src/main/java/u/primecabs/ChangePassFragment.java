/*
 * Lets a signed-in user change their password. The button handler checks the old password against
 * the one saved in "user_login" preferences and checks the new one. It then shows the progress
 * layout, blocks touches and calls change_password, which posts the new password with the saved
 * phone number and role. Each response path hides the progress layout and unblocks touches. On
 * success the new password is saved and the user goes to a home screen chosen by role; the device
 * back key also routes by role.
 */
package u.primecabs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassFragment extends Fragment {

    Button btn_change_pass;
    TextInputEditText new_pass,old_pass,confirm_pass;
    /**
     * Set from the "success" flag of the last parsed reply.
     */
    Boolean request_status;
    String msg;
    /**
     * The "user_login" preferences, opened in onCreateView; the click and back-key handlers read
     * the saved password, phone number and role from it.
     */
    SharedPreferences sp;
    CarsApi apiObject = new CarsApi();
    String baseUrl = apiObject.getBaseUrl();
    String url;
    /**
     * linearLayout is this screen's progress layout; linear_change_pass_view is the container
     * whose touches hide the keyboard.
     */
    LinearLayout linearLayout,linear_change_pass_view;

    public ChangePassFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_change_pass, container, false);

        btn_change_pass = (Button) view.findViewById(R.id.btn_change_pass);
        old_pass = (TextInputEditText) view.findViewById(R.id.old_pass);
        new_pass = (TextInputEditText) view.findViewById(R.id.new_pass);
        confirm_pass = (TextInputEditText) view.findViewById(R.id.confirm_pass);
        linearLayout = (LinearLayout) view.findViewById(R.id.linear_change);
        InternetCheckingFragment.internet_checking(getActivity(),""); /*internet checking*/

        linear_change_pass_view = (LinearLayout) view.findViewById(R.id.linear_change_pass_view);
        // Returning false lets the touch continue to default handling after the keyboard is
        // hidden.
        linear_change_pass_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                HomeActivity.hideSoftKeyboard(getActivity());
                return false;
            }
        });

        sp = getContext().getSharedPreferences("user_login", Context.MODE_PRIVATE);

        btn_change_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, and only the first failure is reported. Example: the old
                // password is correct and new and confirm are both "abc"; both are non-empty, so
                // the length check fails and new_pass shows the error. With "abcdef" and "abcdeg"
                // the mismatch toast appears instead.
                if (!old_pass.getText().toString().equals(sp.getString("password",""))){
                    old_pass.setError("Old PassWord Is Incorrect");
                }else if (new_pass.getText().toString().equals("")){
                    new_pass.setError("Please Enter New PassWord");
                }else if (confirm_pass.getText().toString().equals("")){
                    confirm_pass.setError("Please Confirm PassWord");
                }else if (new_pass.getText().toString().length() < 6){
                    new_pass.setError("Please Enter At Leat 6 Digit PassWord");
                }else if (!new_pass.getText().toString().equals(confirm_pass.getText().toString())){
                    Toast.makeText(getContext(),"Your Both PassWord Not Matching",Toast.LENGTH_SHORT).show();
                }else {
                    linearLayout.setVisibility(View.VISIBLE); // show progress bar
                    // FLAG_NOT_TOUCHABLE stops further taps, including a second submit, until a
                    // response path clears it.
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE); // prevent screen touch
                    // The saved phone number and role identify the account; each defaults to an
                    // empty string if missing.
                    change_password(new_pass.getText().toString(),sp.getString("phone_no",""),sp.getString("role_id",""));
                }
            }
        });

        return view;
    }

    /**
     * Takes over HomeActivity's shared title bar with a text title; onPause restores the image
     * title.
     */
    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.title_main.setVisibility(View.VISIBLE);
        HomeActivity.title_image.setVisibility(View.GONE);
        HomeActivity.title_main.setText("CHANGE PASSWORD");
    }

    @Override
    public void onPause() {
        super.onPause();
        HomeActivity.title_main.setVisibility(View.GONE);
        HomeActivity.title_image.setVisibility(View.VISIBLE);
    }

    /**
     * Inside this method and its callbacks, the new_pass parameter (the new password text) hides
     * the field of the same name. The request is a form POST to change_password.php carrying
     * password, phone_no and role_id.
     */
    private void change_password(final String new_pass, final String phone_no, final String role_id) { // api for change password
        url = baseUrl+"change_password.php";

        RequestQueue requestQueue = CarsApi.requestQueue(getContext());
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Skips all work once the fragment is detached, when getActivity and getContext
                // would return null.
                if (!isAdded()) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply without "success" or "message" throws here, before touches are
                    // unblocked; the catch block unblocks them instead.
                    request_status = jsonObject.getBoolean("success");
                    msg = jsonObject.getString("message");
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE); // allow screen touch again

                    if (request_status){
                        linearLayout.setVisibility(View.GONE);
                        Toast.makeText(getContext(),"success",Toast.LENGTH_SHORT).show();

                        // commit writes the new password synchronously, so the next old-password
                        // check on this device compares against it.
                        SharedPreferences.Editor editor = getContext().getSharedPreferences("user_login",Context.MODE_PRIVATE).edit();
                        editor.putString("password",new_pass);
                        editor.commit();

                        // Role "2" goes to HomeFragment; any other role, including an empty one,
                        // goes to DriverHomeFragment, and the replacement is added to the back
                        // stack.
                        if (role_id.equals("2")) {
                            HomeFragment homeFragment = new HomeFragment();
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.home_fram, homeFragment, homeFragment.getClass().getSimpleName());
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } else {
                            DriverHomeFragment driverHomeFragment = new DriverHomeFragment();
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.home_fram, driverHomeFragment, driverHomeFragment.getClass().getSimpleName());
                            transaction.addToBackStack(null);
                            transaction.commit();
                        }
                    }else {
                        linearLayout.setVisibility(View.GONE);
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE); // allow screen touch again
                        Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    linearLayout.setVisibility(View.GONE);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE); // allow screen touch again
                    Toast.makeText(getContext(),"Try Again",Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the progress layout and touch block are lifted and a generic
                // retry toast is shown, since no server message is available.
                if (!isAdded()) {
                    return;
                }

                linearLayout.setVisibility(View.GONE);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE); // allow screen touch again
                Toast.makeText(getContext(),"Please Try Again",Toast.LENGTH_SHORT).show();
            }
        }){
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("password", new_pass);
                params.put("phone_no",phone_no);
                params.put("role_id", role_id);
                return params;
            }
        };

        // Allows 5000 ms before the first retry, then Volley's default retry count and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }
    /**
     * Focus on the root view in touch mode routes key events here. On back key down, an open
     * drawer is closed; otherwise role "1" goes to DriverHomeFragment and any other role to
     * MyTripFragment. This test is on "1" while change_password tests "2", so an empty role lands
     * on MyTripFragment here but on DriverHomeFragment there.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) { // handle device back button
        super.onViewCreated(view, savedInstanceState);
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:

                            if (HomeActivity.drawer.isDrawerOpen(GravityCompat.START)){
                                HomeActivity.drawer.closeDrawer(GravityCompat.START);
                            }else if (sp.getString("role_id","").equals("1")){
                                DriverHomeFragment driverHomeFragment = new DriverHomeFragment();
                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.home_fram,driverHomeFragment,driverHomeFragment.getClass().getSimpleName());
                                transaction.addToBackStack(null);
                                transaction.commit();
                            }else {
                                MyTripFragment myTripFragment = new MyTripFragment();
                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.home_fram,myTripFragment,myTripFragment.getClass().getSimpleName());
                                transaction.addToBackStack(null);
                                transaction.commit();
                            }
                            return true;
                    }
                }
                return false;
            }
        });
    }
}
