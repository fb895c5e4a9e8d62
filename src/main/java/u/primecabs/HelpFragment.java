/*
 * Shows a help screen with three buttons: dial a support number, open a WhatsApp chat, or switch
 * to MyTripFragment. When the view is created it posts to get_contact_us.php, and the response
 * fills the call and whatsapp_number fields that the two contact buttons read later. Until that
 * response arrives both fields hold empty strings, so the contact buttons end in a toast instead
 * of opening the dialer or a chat. Dialing first checks CALL_PHONE, and onRequestPermissionsResult
 * repeats the dial once a grant comes back. The fragment also toggles shared static views on
 * HomeActivity in onResume and onPause, and it takes over the back key.
 */
package u.primecabs;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpFragment extends Fragment {
    Button help_contact_us, help_chat_with_us, help_my_booking;

    /**
     * Set by Whatsapp_Send just before the chooser dialog is built; the dialog's click listener
     * reads it later, so it holds the URL from the latest press.
     */
    String whatsapp_url = "";

    CarsApi apiObject = new CarsApi();
    String baseUrl = apiObject.getBaseUrl();
    String url, msg;
    Boolean request_status;
    /**
     * Both numbers start empty and are filled only by the success path of contact_us_data; an
     * empty value makes contact_us and Whatsapp_Send end in a toast instead of opening the dialer
     * or a chat.
     */
    String call = "";
    String whatsapp_number = "";


    /**
     * Request code matched in onRequestPermissionsResult to pick out this CALL_PHONE request.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    public HelpFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_help, container, false);

        help_contact_us = (Button) view.findViewById(R.id.help_contact_us);
        help_chat_with_us = (Button) view.findViewById(R.id.help_chat_with_us);
        help_my_booking = (Button) view.findViewById(R.id.help_my_booking);

        // Shows the shared HomeActivity.linearLayout while contact details load; contact_us_data
        // hides it again on every response or error.
        HomeActivity.linearLayout.setVisibility(View.VISIBLE);

        contact_us_data();

        help_contact_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contact_us();
            }
        });

        help_chat_with_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Whatsapp_Send();
            }
        });

        help_my_booking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces whatever is in home_fram with MyTripFragment, tagged with its simple
                // class name, and keeps the transaction on the back stack.
                Fragment fragment = new MyTripFragment();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.home_fram, fragment, fragment.getClass().getSimpleName());
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        return view;
    }

    /**
     * Builds whatsapp_url from whatsapp_number and opens it. A 10-character number is prefixed
     * with +91, one containing a plus is used as is, and a 12-character one gets just a leading
     * plus. Anything else, including the empty value before the contact data arrives, shows a
     * toast and returns. For example, 12 digits starting with 91 become phone=+91 followed by the
     * remaining ten digits.
     */
    private void Whatsapp_Send() {
        if (whatsapp_number.length() == 10) {
            whatsapp_url = "https://api.whatsapp.com/send?phone=+91" + whatsapp_number + "&text=Hi i want to know about..";
        } else if (whatsapp_number.contains("+")) {
            whatsapp_url = "https://api.whatsapp.com/send?phone=" + whatsapp_number + "&text=Hi i want to know about..";
        } else if (whatsapp_number.length() == 12) {
            whatsapp_url = "https://api.whatsapp.com/send?phone=+" + whatsapp_number + "&text=Hi i want to know about..";
        } else {
            Toast.makeText(getContext(), "Something Went Wrong,Please Try Again.", Toast.LENGTH_SHORT).show();
            return;
        }
        PackageManager pm = getContext().getPackageManager();
        PackageManager pm1 = getContext().getPackageManager();
        // Looks up both the regular and the business app; a null launch intent means that package
        // is not installed.
        Intent info = pm.getLaunchIntentForPackage("com.whatsapp");
        Intent info1 = pm1.getLaunchIntentForPackage("com.whatsapp.w4b");

        if (info == null && info1 == null) {
            Toast.makeText(getContext(), "Whatsapp app not installed in your phone", Toast.LENGTH_LONG).show();
        } else if (info != null && info1 != null) {
            final CharSequence[] options = {"WhatsApp", "WhatsApp Business", "Cancel",};
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Select Any Option.");
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (options[which].equals("WhatsApp")) {
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sendIntent.setData(Uri.parse(whatsapp_url));
                        sendIntent.setPackage("com.whatsapp");
                        startActivity(sendIntent);
                    } else if (options[which].equals("WhatsApp Business")) {
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sendIntent.setData(Uri.parse(whatsapp_url));
                        sendIntent.setPackage("com.whatsapp.w4b");
                        startActivity(sendIntent);

                    } else if (options[which].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        } else {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.setData(Uri.parse(whatsapp_url));
            startActivity(sendIntent);
        }

    }

    /**
     * Dials the loaded number only when CALL_PHONE is already granted; otherwise it asks for the
     * permission, and the dial happens in onRequestPermissionsResult instead.
     */
    private void contact_us() {
        if (checkPermission()) {
            if (!call.equals("")) {

                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call.
                intent.setData(Uri.parse("tel:" + call)); //pass number as a parameter.
                startActivity(intent);

            } else {
                Toast.makeText(getContext(), "Sorry Contact Number Not Available, Please Try Again Later", Toast.LENGTH_SHORT).show();
            }
        } else {
            requestPermission();
        }

    }

    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getContext().getApplicationContext(), android.Manifest.permission.CALL_PHONE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void requestPermission() {
        requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST_CODE);
    }


    /**
     * Only the first grant result is checked, since requestPermission asks for a single
     * permission. A denial or an empty result array, as on a cancelled request, does nothing; a
     * grant repeats the dial-or-toast step of contact_us.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    boolean callAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (callAccepted) {
                        if (!call.equals("")) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + call)); //pass number as a parameter.
                            startActivity(intent);
                        } else {
                            Toast.makeText(getContext(), "Sorry Contact Number Not Available, Please Try Again Later", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Posts to get_contact_us.php with no body and copies the result into call and
     * whatsapp_number. The call number takes contact_no1 when it is non-empty and otherwise
     * contact_no2; if both are empty, call keeps its previous value. A false success shows the
     * server's message.
     */
    public void contact_us_data() {

        url = baseUrl + "get_contact_us.php";
        RequestQueue queue = CarsApi.requestQueue(getContext());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The loading view is hidden before the isAdded check so it does not stay
                    // visible if the fragment was removed while the request was in flight; the
                    // check then stops any use of getContext on a detached fragment.
                    HomeActivity.linearLayout.setVisibility(View.GONE);
                    if (!isAdded()) {
                        return;
                    }

                    request_status = response.getBoolean("success");
                    if (request_status) {
                        JSONObject contact = response.getJSONObject("result");

                            if(!contact.getString("contact_no1").isEmpty()){
                                call = contact.getString("contact_no1");
                            }else if(!contact.getString("contact_no2").isEmpty()){
                                call = contact.getString("contact_no2");
                            }
                            if(!contact.getString("whatsapp_no").isEmpty()){
                                whatsapp_number = contact.getString("whatsapp_no");
                            }

                    } else {
                        msg = response.getString("message");
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    msg = e.getMessage();
                    HomeActivity.linearLayout.setVisibility(View.GONE);
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same order as the success path: hide the shared loading view first, then skip
                // the toast when the fragment is no longer attached.
                msg = error.getMessage();
                HomeActivity.linearLayout.setVisibility(View.GONE);
                if (!isAdded()) {
                    return;
                }

                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });

        queue.add(jsonObjectRequest);
    }

    /**
     * onResume and onPause mirror each other on the shared HomeActivity views: this screen shows
     * prime_wings and the navigation with a white toolbar, and leaving it hides them and puts back
     * the gradient toolbar background.
     */
    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.prime_wings.setVisibility(View.VISIBLE);
        HomeActivity.navigation.setVisibility(View.VISIBLE);
        HomeActivity.toolbar.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onPause() {
        super.onPause();
        HomeActivity.prime_wings.setVisibility(View.GONE);
        HomeActivity.navigation.setVisibility(View.GONE);
        HomeActivity.toolbar.setBackgroundResource(R.drawable.gradient_effect);
    }

    /**
     * The root view is made focusable and given focus so its key listener receives the back key.
     * On a back press it closes the start drawer if that is open, otherwise it starts HomeActivity
     * again. Both cases return true to consume the press, while other keys and key-up events
     * return false.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        if (HomeActivity.drawer.isDrawerOpen(Gravity.START)) {
                            HomeActivity.drawer.closeDrawer(Gravity.START);
                        } else {
                            Intent intent = new Intent(getContext(), HomeActivity.class);
                            startActivity(intent);
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

}
