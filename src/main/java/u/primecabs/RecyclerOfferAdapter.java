/*
 * Shows prime offers in a RecyclerView, and the from and from_summery strings given at
 * construction decide how each row behaves. In "rewards" mode the rows reflect each offer's status
 * code, and the button calls send_request, which POSTs an offer request; on success it marks both
 * the row and the list item as requested. HomeActivity's static linearLayout is shown before that
 * request and hidden in every callback path. In other modes the button opens a confirmation
 * dialog: for a "summery" caller it saves the offer to the trip_booking preferences and opens
 * CarViewFragment; otherwise it passes the offer to HomeFragment. Both navigations cast the
 * Context to HomeActivity.
 */
package u.primecabs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerOfferAdapter extends RecyclerView.Adapter<RecyclerOfferAdapter.ViewHolder> {

    Context context;
    ArrayList<PrimeOffersClass> arrayList;

    /**
     * from picks the mode: "rewards", "all offers", or any other value, which hides the button.
     * from_summery is compared with "summery" only on a click when from is not "rewards"; a null
     * value for either throws NullPointerException where it is compared.
     */
    String from;
    String from_summery;
    /**
     * The base URL is read once per adapter; send_request appends the endpoint and query to it.
     */
    CarsApi apiObject = new CarsApi();
    String baseUrl = apiObject.getBaseUrl();
    String url;

    /**
     * Shared by send_request's callbacks; each response overwrites the values left by the previous
     * one.
     */
    String msg;
    Boolean request_status;

    public RecyclerOfferAdapter(Context context, ArrayList<PrimeOffersClass> arrayList, String from,String from_summery) {
        this.context = context;
        this.arrayList = arrayList;
        this.from = from;
        this.from_summery = from_summery;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // With a null parent the root's layout_ attributes in recycler_offer_single are not
        // applied, and RecyclerView uses default layout params.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.recycler_offer_single,null);
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position becomes its own view type, so a holder is only reused for the same
        // position.
        return position;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.offer_description.setText(arrayList.get(position).getOfferDescription());
        holder.offer_title.setText(arrayList.get(position).getOfferTitle());
        // Picasso fetches the offer image asynchronously and sets it when it arrives.
        Picasso.get().load(arrayList.get(position).getOfferImage()).into(holder.prime_offer_img);

        // In rewards mode: "0" means not yet requested, so the button invites collecting. "1"
        // (requested) and "2" (approved) show only a label. "3" (rejected) shows the label and the
        // button again so the user can re-request. Any other code changes neither view.
        if (from.equals("rewards")) {
            if (arrayList.get(position).getOffer_status().equals("0")) {
                holder.btn_send_offer_request.setVisibility(View.VISIBLE);
                holder.btn_send_offer_request.setText("Collect This Offer");
            } else if (arrayList.get(position).getOffer_status().equals("1")) {
                holder.txt_offer_status.setText("* Requested For Collect");
                holder.txt_offer_status.setVisibility(View.VISIBLE);
                holder.btn_send_offer_request.setVisibility(View.GONE);
            } else if (arrayList.get(position).getOffer_status().equals("2")) {
                holder.txt_offer_status.setText("* Approved By Admin");
                holder.btn_send_offer_request.setVisibility(View.GONE);
                holder.txt_offer_status.setVisibility(View.VISIBLE);
            } else if (arrayList.get(position).getOffer_status().equals("3")) {
                holder.txt_offer_status.setText("* Rejected By Admin");
                holder.txt_offer_status.setVisibility(View.VISIBLE);
                holder.btn_send_offer_request.setVisibility(View.VISIBLE);
                holder.btn_send_offer_request.setText("Collect This Offer");
            }
        }

        else if (from.equals("all offers")){
            holder.btn_send_offer_request.setVisibility(View.VISIBLE);
        }

        else {
            holder.btn_send_offer_request.setVisibility(View.GONE);
        }

        // The branch is chosen again on each click, and any mode other than "rewards" falls
        // through to the from_summery check; the final position and holder are captured for use
        // after the request returns.
        holder.btn_send_offer_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (from.equals("rewards")) {
                    HomeActivity.linearLayout.setVisibility(View.VISIBLE);
                    send_request(arrayList.get(position).getId(), holder);
                } else if(from_summery.equals("summery")) {

                    // A custom dialog built from alert_dialog_single, with a transparent window
                    // background so that only the layout's own drawing shows.
                    final Dialog d=new Dialog(context);
                    d.setContentView(R.layout.alert_dialog_single);
                    WindowManager.LayoutParams layoutParams=new WindowManager.LayoutParams();
                    layoutParams.copyFrom(d.getWindow().getAttributes());
                    layoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
                    d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                    TextView title=(TextView)d.findViewById(R.id.dialog_txt_title);
                    Button btn_yes=(Button)d.findViewById(R.id.dialog_btn_yes);
                    Button btn_no=(Button)d.findViewById(R.id.dialog_btn_no);

                    // In this dialog the yes and no buttons keep the text defined in the layout.
                    title.setText("Sure You Want To Apply This Offer.");

                    btn_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            d.dismiss();
                        }
                    });

                    btn_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Yes writes the choice to the trip_booking preferences: the offer
                            // title and id, offer_from "prime_offer", and empty strings for the
                            // two admin_offer fields, replacing any earlier values under those
                            // keys.
                            SharedPreferences.Editor editor=context.getSharedPreferences("trip_booking",Context.MODE_PRIVATE).edit();
                            editor.putString("offer",arrayList.get(position).getOfferTitle());
                            editor.putString("offer_id",arrayList.get(position).getId());
                            editor.putString("admin_offer_amount","");
                            editor.putString("offer_from","prime_offer");
                            editor.putString("admin_offer_type","");
                            editor.apply();
                            editor.commit();
                            d.dismiss();
                            // CarViewFragment takes home_fram with a back-stack entry, so Back
                            // returns to this list.
                            CarViewFragment carViewFragment=new CarViewFragment();
                            FragmentManager fragmentManager = ((HomeActivity) context).getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.home_fram, carViewFragment,carViewFragment.getClass().getSimpleName());
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                    });

                    d.show();
                    // The full-width, wrap-height size is applied after show(), once the dialog's
                    // window is displayed.
                    d.getWindow().setAttributes(layoutParams);
                }
                else {

                    // Outside the summary flow the offer can't be applied on the spot; this dialog
                    // relabels its buttons Close and Book Now and sends the user to start a
                    // booking.
                    final Dialog d=new Dialog(context);
                    d.setContentView(R.layout.alert_dialog_single);
                    WindowManager.LayoutParams layoutParams=new WindowManager.LayoutParams();
                    layoutParams.copyFrom(d.getWindow().getAttributes());
                    layoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
                    d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                    TextView title=(TextView)d.findViewById(R.id.dialog_txt_title);
                    Button btn_yes=(Button)d.findViewById(R.id.dialog_btn_yes);
                    Button btn_no=(Button)d.findViewById(R.id.dialog_btn_no);

                    title.setText("If You Want To Apply This Offer Than You Have To Book Trip.");
                    btn_no.setText("Close");
                    btn_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            d.dismiss();
                        }
                    });

                    btn_yes.setText("Book Now");
                    btn_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Here the offer title and id travel as HomeFragment arguments rather
                            // than being written to preferences.
                            Bundle bundle=new Bundle();
                            bundle.putString("offer",arrayList.get(position).getOfferTitle());
                            bundle.putString("offer_id",arrayList.get(position).getId());
                            d.dismiss();
                            HomeFragment homeFragment=new HomeFragment();
                            homeFragment.setArguments(bundle);
                            FragmentManager fragmentManager = ((HomeActivity) context).getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.home_fram, homeFragment,homeFragment.getClass().getSimpleName());
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                    });
                    d.show();
                    // As in the other dialog, the window size is applied only after show().
                    d.getWindow().setAttributes(layoutParams);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return arrayList.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView prime_offer_img;
        TextView offer_title,offer_description,txt_offer_status;
        Button btn_send_offer_request;
        public ViewHolder(View itemView) {
            super(itemView);

            txt_offer_status= (TextView) itemView.findViewById(R.id.txt_offer_status);
            btn_send_offer_request=(Button)itemView.findViewById(R.id.btn_send_offer_request);
            offer_description=(TextView)itemView.findViewById(R.id.offer_description);
            offer_title=(TextView)itemView.findViewById(R.id.offer_title);
            prime_offer_img=(ImageView)itemView.findViewById(R.id.prime_offer_img);

        }
    }

    /**
     * Reads customer_id from the user_login preferences, defaulting to an empty string, and always
     * sends status 1. For example, customer "12" and offer "7" produce baseUrl +
     * "add_offer_request.php?user_id=12&offer_id=7&status=1", sent as a POST with no body.
     */
    public void send_request(String offer_id, final ViewHolder holder) {
        SharedPreferences prefs=context.getSharedPreferences("user_login",Context.MODE_PRIVATE);
        String user_id=prefs.getString("customer_id","");
        url = baseUrl + "add_offer_request.php?user_id=" + user_id + "&offer_id=" + offer_id + "&status="+1;
        RequestQueue queue = CarsApi.requestQueue(context);
        // Logs the full request URL at error level under the tag "ubm url".
        Log.e("ubm url",url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // If "success" is missing, getBoolean throws, and the catch hides the overlay
                    // and toasts the parse error.
                    request_status = response.getBoolean("success");
                    HomeActivity.linearLayout.setVisibility(View.GONE);
                    if (request_status) {
                        Toast.makeText(context, "Request Sended Successfully", Toast.LENGTH_SHORT).show();
                        // The holder and the offer's item both change, so a rebind keeps the
                        // "requested" state.
                        holder.txt_offer_status.setText("* Requested For Collect");
                        holder. txt_offer_status.setVisibility(View.VISIBLE);
                        holder.btn_send_offer_request.setVisibility(View.GONE);
                        // Every item whose id equals offer_id is set to "1", so duplicate offers
                        // with the same id all change together.
                        for (PrimeOffersClass offer : arrayList) {
                            if (offer.getId().equals(offer_id)) {
                                offer.setOffer_status("1");
                            }
                        }

                    } else {
                        // On a failed request the server's "message" is toasted and the row is
                        // left unchanged, so the button stays available for another try.
                        msg = response.getString("message");
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {
                    msg = e.getMessage();
                    HomeActivity.linearLayout.setVisibility(View.GONE);
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures also hide the overlay, so it never stays up after the
                // request ends.
                msg = error.getMessage();
                HomeActivity.linearLayout.setVisibility(View.GONE);
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(request);

    }
}
