/*
 * Lists a user's trips in a RecyclerView. Each row is filled from a MyTripDetails item, and the
 * numeric status codes "1" to "5" are turned into labels. Tapping a row copies the trip's fields
 * into a Bundle and swaps a MyTripViewFragment into HomeActivity's home_fram container, so the
 * Context must be a HomeActivity. The receipt button is made visible only for status "4". It calls
 * generateReceipt, which queues a Volley POST; if the JSON reply reports success, the returned
 * link goes to downloadPDF, which opens it with an ACTION_VIEW intent.
 */
package u.primecabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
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
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerMyTripAdapter extends RecyclerView.Adapter<RecyclerMyTripAdapter.ViewHolder> {

    /**
     * Used to inflate rows, load images with Glide, show toasts and start activities; the row
     * click also casts it to HomeActivity.
     */
    Context context;

    /**
     * The base URL is read once when the adapter is built, and every receipt URL is built by
     * appending the endpoint and query to it.
     */
    CarsApi apiObject = new CarsApi();
    String baseUrl = apiObject.getBaseUrl();
    /**
     * The constructor keeps the caller's list reference, so getItemCount and every bind read
     * whatever that list holds at the time.
     */
    ArrayList<MyTripDetails> myTripDetails;
    /**
     * Scratch fields shared by generateReceipt and its callbacks; each request or response
     * overwrites the values left by the previous one.
     */
    String url;
    String msg;
    Boolean request_status;


    public RecyclerMyTripAdapter(Context context,ArrayList<MyTripDetails> myTripDetails) {

        this.context = context;
        this.myTripDetails = myTripDetails;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent the root's layout_ attributes in my_trip_single are not applied, and
        // RecyclerView supplies default layout params instead.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.my_trip_single,null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder,  int position) {

        // A value equal to the text "null" is treated as absent: the name is not set, and the
        // TextView keeps the text it already had.
        if (!myTripDetails.get(position).carsDetails.getCar_name().equals("null")){
            viewHolder.car_name.setText(myTripDetails.get(position).carsDetails.getCar_name());
        }
        viewHolder.from_date.setText(myTripDetails.get(position).getTrip_from_date());
        viewHolder.from_city.setText(myTripDetails.get(position).getFrom_city());
        viewHolder.trip_type.setText(myTripDetails.get(position).getTrip_type());
        // The same "null" check guards Float.parseFloat; for example, "4.5" fills four and a half
        // stars, while any other non-numeric text would throw NumberFormatException here.
        if (!myTripDetails.get(position).ratingReviewDetails.getRating().equals("null")){
            viewHolder.ratingBar.setRating(Float.parseFloat(myTripDetails.get(position).ratingReviewDetails.getRating()));
        }

        // Only the exact string "Round Trip" shows the return date and its label; any other type
        // sets both to GONE, so they take no space in the row.
        if (myTripDetails.get(position).getTrip_type().equals("Round Trip")){
            viewHolder.to_date_txt.setVisibility(View.VISIBLE);
            viewHolder.to_date.setVisibility(View.VISIBLE);
            viewHolder.to_date.setText(myTripDetails.get(position).getTrip_to_date());
        }
        else {
            viewHolder.to_date_txt.setVisibility(View.GONE);
            viewHolder.to_date.setVisibility(View.GONE);
        }

        viewHolder.to_city.setText(myTripDetails.get(position).getTo_city());

        // The status is compared as a string. A code outside "1" to "5" sets no label, and only
        // "4" changes the receipt button's visibility.
        if (myTripDetails.get(position).getStatus().equals("1")){
            viewHolder.status.setText("Pending");
        }
        else if (myTripDetails.get(position).getStatus().equals("2")){
            viewHolder.status.setText("Approve");

        }
        else if (myTripDetails.get(position).getStatus().equals("3")){
            viewHolder.status.setText("In progress");
        }
        else if (myTripDetails.get(position).getStatus().equals("4")){
            viewHolder.status.setText("Completed");
            viewHolder.btn_download_receipt.setVisibility(View.VISIBLE);
        }
        else if (myTripDetails.get(position).getStatus().equals("5")){
            viewHolder.status.setText("Cancelled");
        }

        // Glide loads the car image asynchronously into the row, with no "null" check of the kind
        // used for the name.
        Glide.with(context).load(myTripDetails.get(position).carsDetails.getCar_image()).into(viewHolder.car_image);


        // The listener captures this bind's position and sends that trip's user id and trip id to
        // generateReceipt.
        viewHolder.btn_download_receipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                generateReceipt(myTripDetails.get(position).getUser_id(),myTripDetails.get(position).getTrip_id());
            }
        });

        // Tapping the row opens the trip detail screen, passing all of the trip's values as
        // fragment arguments.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putString("car_image",myTripDetails.get(position).carsDetails.getCar_image());
                bundle.putString("car_name",myTripDetails.get(position).carsDetails.getCar_name());
                bundle.putString("from_date",myTripDetails.get(position).getTrip_from_date());
                bundle.putString("from_time",myTripDetails.get(position).getTrip_from_time());
                bundle.putString("to_date",myTripDetails.get(position).getTrip_to_date());
                bundle.putString("to_time",myTripDetails.get(position).getTrip_to_time());
                bundle.putString("from_address",myTripDetails.get(position).getPickup_address());
                bundle.putString("to_address",myTripDetails.get(position).getDestination_address());
                bundle.putString("from_city",myTripDetails.get(position).getFrom_city());
                bundle.putString("to_city",myTripDetails.get(position).getTo_city());
                bundle.putString("trip_type",myTripDetails.get(position).getTrip_type());
                // The status is read back from the TextView, so the detail screen gets the label
                // set above, for example "Completed", rather than the raw code "4".
                bundle.putString("status",viewHolder.status.getText().toString());
                bundle.putString("driver_id",myTripDetails.get(position).getDriver_id());
                bundle.putString("user_id",myTripDetails.get(position).getUser_id());
                bundle.putString("trip_id",myTripDetails.get(position).getTrip_id());
                bundle.putString("member",myTripDetails.get(position).getNo_of_member());
                bundle.putString("other_city",myTripDetails.get(position).getOther_city());
                // "price" and "total_amount" both receive the value of getTotal_amount().
                bundle.putString("price",myTripDetails.get(position).getTotal_amount());
                bundle.putString("advanced_payment",myTripDetails.get(position).getAdvanced_payment());
                bundle.putString("received_amount",myTripDetails.get(position).getReceived_amount());
                bundle.putString("discount_amount",myTripDetails.get(position).getDiscount_amount());
                bundle.putString("total_amount",myTripDetails.get(position).getTotal_amount());
                bundle.putString("claim_info",myTripDetails.get(position).getClaim_info());
                bundle.putString("type","");



                MyTripViewFragment myTripViewFragment=new MyTripViewFragment();
                myTripViewFragment.setArguments(bundle);
                // The cast throws ClassCastException if the adapter was built with any Context
                // other than HomeActivity.
                FragmentManager fragmentManager= ((HomeActivity) context).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
                // replace removes whatever fragment is in home_fram, and the tag is the class's
                // simple name; addToBackStack(null) lets Back restore the list.
                fragmentTransaction.replace(R.id.home_fram,myTripViewFragment,myTripViewFragment.getClass().getSimpleName());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

    }
    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so the view pool hands a
        // holder back only to the same position, and onCreateViewHolder runs once for each new
        // position.
        return position;
    }

    @Override
    public int getItemCount() {
        return myTripDetails.size();
    }

    /**
     * Holds one row's views, looked up by id once in the constructor so that binds don't repeat
     * findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView car_image;
        TextView car_name,from_date,to_date,from_city,to_city,status,trip_type,to_date_txt;
        Button btn_download_receipt;
        RatingBar ratingBar;
        public ViewHolder(View itemView) {
            super(itemView);
            btn_download_receipt=(Button)itemView.findViewById(R.id.btn_download_receipt);

            trip_type=(TextView)itemView.findViewById(R.id.my_trip_type);
            ratingBar=(RatingBar)itemView.findViewById(R.id.trip_ratingBar);
            car_image=(ImageView)itemView.findViewById(R.id.my_trip_car_image);
            car_name=(TextView)itemView.findViewById(R.id.my_trip_car_name);
            from_date=(TextView)itemView.findViewById(R.id.my_trip_from_date);
            to_date=(TextView)itemView.findViewById(R.id.my_trip_to_date);
            from_city=(TextView)itemView.findViewById(R.id.my_trip_from_city);
            to_city=(TextView)itemView.findViewById(R.id.my_trip_to_city);
            to_date_txt= (TextView) itemView.findViewById(R.id.to_date_txt);
            status=(TextView)itemView.findViewById(R.id.my_trip_status);

        }
    }

    /**
     * Sends the ids as query parameters to get_receipt.php in a POST with no JSON body. On
     * success, the link is opened first and then the server's "message" is toasted; if a key is
     * missing, the JSONException message is toasted instead.
     */
    public void generateReceipt(String user_id,String trip_id) {
        url = baseUrl + "get_receipt.php?user_id=" + user_id + "&trip_id=" + trip_id;
        // The app-wide request queue serves every call.
        RequestQueue queue = CarsApi.requestQueue(context);
        // Volley delivers both listeners on the main thread, which lets them show toasts and start
        // activities directly.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    request_status = response.getBoolean("success");
                    if (request_status) {
                        msg = response.getString("message");
                        // If "link" is absent, getString throws before downloadPDF runs, so no
                        // viewer opens and the catch toasts the parse error.
                        String link=response.getString("link");
                        downloadPDF(link);
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    } else {
                        msg = response.getString("message");
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    msg = e.getMessage();
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures arrive here, and the user sees only the error's
                // message.
                msg = error.getMessage();
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
        queue.add(request);
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW for its scheme; startActivity throws
     * ActivityNotFoundException if no app does.
     */
    public void downloadPDF(String url){
        Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
        context.startActivity(intent);
    }
}
