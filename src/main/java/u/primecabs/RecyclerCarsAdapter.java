/*
 * Binds each car option to a row showing name, price, image, HTML description and offer count, and
 * wires the row's buttons to booking, offer selection and a phone dial. Booking copies the chosen
 * car and the current offer fields into the trip_booking preferences and replaces the home
 * container with CarViewFragment. A guest, whose stored username is Skip or missing, is sent to
 * LoginActivity instead. Confirming an offer in the dialog overwrites the adapter-wide offer
 * fields before booking, so those values are shared by every row and carry into later bookings
 * made through this adapter. The dial button appears only for Round Trip; it requests CALL_PHONE
 * when not granted and dials once onRequestPermissionsResult reports a grant.
 */
package u.primecabs;

import static android.Manifest.permission.CALL_PHONE;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class RecyclerCarsAdapter extends RecyclerView.Adapter<RecyclerCarsAdapter.ViewHolder> implements ActivityCompat.OnRequestPermissionsResultCallback {


    /**
     * Rows map one-to-one onto this list; getItemCount returns its size.
     */
    ArrayList<CarsDetails> carsDetailsPojos;
    Context context;
    /**
     * Trip type label; only the exact string Round Trip enables the dial button and the starred
     * price with per-km text.
     */
    String type;
    CarsApi carsApi = new CarsApi();
    /**
     * offer and offer_id start as the constructor values and are replaced when an offer is
     * confirmed in show_offer_dialog.
     */
    String offer;
    String offer_id;
    /**
     * One offer list serves every car: each row's offer count and its offer dialog both use it,
     * whatever the row position.
     */
    ArrayList<PrimeOffersClass> arrayList;
    /**
     * The admin offer fields start empty and are written to trip_booking that way unless an offer
     * has been confirmed, at which point offer_from becomes admin.
     */
    String offer_from = "";
    String admin_offer_amount = "";
    String admin_offer_type = "";

    public RecyclerCarsAdapter(Context context, ArrayList<CarsDetails> carsDetailsPojos,String type,String offer,String offer_id,ArrayList<PrimeOffersClass> arrayList) {
        this.context = context;
        this.carsDetailsPojos = carsDetailsPojos;
        this.type = type;
        this.offer = offer;
        this.offer_id = offer_id;
        this.arrayList = arrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // With a null root, the row's top-level layout_ attributes from the XML are not applied;
        // RecyclerView supplies default layout params.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.car_selection_single, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {

        viewHolder.car_name.setText(carsDetailsPojos.get(position).getCar_name());
        // For example, three entries in arrayList show 3 Offers on every row.
        viewHolder.cars_total_offers.setText(arrayList.size() + " Offers");

        SharedPreferences sharedPreferences = context.getSharedPreferences("trip_data",
                Context.MODE_PRIVATE);

        // type.equals throws if type is null, so the constructor must receive a non-null trip
        // type.
        if (type.equals("Round Trip")) {

            viewHolder.call_now.setVisibility(View.VISIBLE);
            viewHolder.call_now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With CALL_PHONE granted, the dialer opens on carsApi's number; otherwise the
                    // permission is requested, and dialing waits for the result callback below.
                    if (checkPermission()) {
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still places the call.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + carsApi.phone_no));
                        context.startActivity(callIntent);
                    } else {
                        requestPermission();
                    }

                }
            });

            int date_new = sharedPreferences.getInt("date_count", 0);

            // parseInt throws NumberFormatException for any price that is not a plain integer,
            // such as 1500.50, so binding a Round Trip row requires a whole-number price string.
            int price_long = Integer.parseInt(carsDetailsPojos.get(position).getPrice());

            int round_trip_km = 300;
            // With price_per_km 12 the text reads 300km/Day Fix on the first line and (300km/Day >
            // per km. 12 Rs Charge) on the second.
            viewHolder.price_details.setText(round_trip_km + "km/Day Fix \n(" + round_trip_km + "km/Day > per km. " + carsDetailsPojos.get(position).getPrice_per_km() + " Rs Charge)");

            // Round Trip prices carry a trailing asterisk: a price of 2500 shows ₹2500*, while
            // other trip types show ₹2500.
            viewHolder.car_price.setText("₹" + carsDetailsPojos.get(position).getPrice() + "*");
        } else {
            viewHolder.car_price.setText("₹" + carsDetailsPojos.get(position).getPrice());
        }

        // Glide loads the image URL asynchronously and sets it on car_img when it arrives.
        Glide
                .with(context)
                .load(carsDetailsPojos.get(position).getCar_image())
                .into(viewHolder.car_img);

        // FROM_HTML_MODE_COMPACT needs API 24 or higher; older devices use the one-argument
        // fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // An empty description shows the short description alone, while on older devices the
            // description is always prepended, even when empty.
            if (carsDetailsPojos.get(position).getDescription().equals("")) {
                viewHolder.short_discription.setText(Html.fromHtml(carsDetailsPojos.get(position).getShort_description(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                viewHolder.short_discription.setText(Html.fromHtml(carsDetailsPojos.get(position).getDescription() + "      " + carsDetailsPojos.get(position).getShort_description(), Html.FROM_HTML_MODE_COMPACT));
            }

        } else {
            viewHolder.short_discription.setText(Html.fromHtml(carsDetailsPojos.get(position).getDescription() + "   " + carsDetailsPojos.get(position).getShort_description()));
        }

        // The offer fields are read when book_car runs, so a booking uses whatever offer was last
        // confirmed, not the state when the row was bound.
        viewHolder.book_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                book_car(position);
            }
        });

        viewHolder.linear_admin_offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_offer_dialog(position);
            }
        });

    }

    /**
     * The username defaults to Skip when missing, so a user who never logged in is treated the
     * same as one who chose to skip.
     */
    private void book_car(int position) {

        SharedPreferences sharedPreferences3 = context.getSharedPreferences("user_login",
                Context.MODE_PRIVATE);
        String username = sharedPreferences3.getString("username","Skip");
        if (username.equals("Skip")) {

            // Saves a from=login_again marker in login_again preferences and also passes a
            // from=login_home extra when starting LoginActivity.
            SharedPreferences preferences = context.getSharedPreferences("login_again",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("from" , "login_again");
            editor.apply();
            editor.commit();
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("from" , "login_home");
            context.startActivity(intent);

        } else {

            // Every field of the selected car plus the offer state is written under fixed keys in
            // trip_booking, overwriting any earlier booking, before CarViewFragment opens.
            SharedPreferences sharedPreferences = context.getSharedPreferences("trip_booking",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("car_id", carsDetailsPojos.get(position).getCar_id());
            editor.putString("category_id", carsDetailsPojos.get(position).getCategory_id());
            editor.putString("car_name", carsDetailsPojos.get(position).getCar_name());
            editor.putString("car_description", carsDetailsPojos.get(position).getCar_description());
            editor.putString("short_description", carsDetailsPojos.get(position).getShort_description());
            editor.putString("car_image", carsDetailsPojos.get(position).getCar_image());
            editor.putString("status", carsDetailsPojos.get(position).getStatus());
            editor.putString("entry_date", carsDetailsPojos.get(position).getEntry_date());
            editor.putString("driver_id", carsDetailsPojos.get(position).getDriver_id());
            editor.putString("price", carsDetailsPojos.get(position).getPrice());
            editor.putString("no_passenger", carsDetailsPojos.get(position).getNo_passenger());
            editor.putString("price_per_km", carsDetailsPojos.get(position).getPrice_per_km());
            editor.putString("point_use", carsDetailsPojos.get(position).getPoint_use());

            // These hold the last confirmed offer on this adapter, or the constructor values if
            // none has been confirmed.
            editor.putString("offer" , offer);
            editor.putString("offer_id" , offer_id);

            editor.putString("admin_offer_amount" , admin_offer_amount);
            editor.putString("offer_from" , offer_from);
            editor.putString("admin_offer_type" , admin_offer_type);

            editor.apply();
            editor.commit();

            CarViewFragment fragment = new CarViewFragment();
            // The cast requires context to be a HomeActivity; any other context throws
            // ClassCastException here.
            FragmentTransaction fragTran = ((HomeActivity)context).getSupportFragmentManager().beginTransaction();
            fragTran.replace(R.id.home_fram, fragment , fragment.getClass().getSimpleName());
            fragTran.addToBackStack(null);
            fragTran.commit();

        }
    }

    /**
     * Opens two levels of dialog: the offer list, then a yes/no confirmation for the tapped offer.
     * Yes stores that offer in the adapter fields and books the car whose row opened the list.
     */
    private void show_offer_dialog(int position) {

        final Dialog d_d = new Dialog(context);
        d_d.setContentView(R.layout.prime_offer_list_dialoge);
        // The list dialog spans the screen width and wraps its content height, with a transparent
        // window background.
        d_d.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        d_d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ListView lv = (ListView) d_d.findViewById(R.id.prime_offer_list);
        PrimeOfferListAdapter WPA = new PrimeOfferListAdapter(context, arrayList);
        lv.setAdapter(WPA);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int pos,
                                    long id) {

                final Dialog d = new Dialog(context);

                d.setContentView(R.layout.alert_dialog_single);
                // The confirmation's params are copied from its window and widened to full width,
                // and they are applied only after d.show() below.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(d.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                d.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);

                final TextView txt_title = (TextView) d
                        .findViewById(R.id.dialog_txt_title);
                final Button btn_yes = (Button) d
                        .findViewById(R.id.dialog_btn_yes);
                final Button btn_no = (Button) d.findViewById(R.id.dialog_btn_no);

                txt_title.setText("Sure You Want To Apply This Offer.");

                btn_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();

                    }
                });

                btn_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // pos indexes the same arrayList given to the ListView's adapter, so the
                        // stored offer belongs to the tapped item.
                        offer = arrayList.get(pos).getOfferTitle();
                        offer_id = arrayList.get(pos).getId();

                        admin_offer_amount = arrayList.get(pos).getAdmin_offer_amount();
                        admin_offer_type = arrayList.get(pos).getAdmin_offer_type();
                        // Nothing in this adapter resets offer_from, so it stays admin for later
                        // bookings made through the same adapter.
                        offer_from = "admin";

                        d.dismiss();
                        // Both dialogs close before booking, so neither remains over the fragment
                        // that book_car opens.
                        d_d.dismiss();

                        book_car(position);

                    }
                });

                d.show();
                d.getWindow().setAttributes(lp);

            }
        });

        d_d.show();

    }

    @Override
    public int getItemCount() {
        return carsDetailsPojos.size();
    }

    /**
     * Looks up each row view once when the holder is created, so binding only sets values and
     * listeners.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView price_details,car_name, car_price, cars_total_offers;
        TextView short_discription;
        ImageView car_img;
        Button book_now,call_now;
        LinearLayout linear_admin_offer;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            linear_admin_offer = (LinearLayout) itemView.findViewById(R.id.linear_admin_offer);
            call_now = (Button) itemView.findViewById(R.id.call_now);
            cars_total_offers = (TextView) itemView.findViewById(R.id.cars_total_offers);
            car_price = (TextView) itemView.findViewById(R.id.car_price);
            car_name = (TextView) itemView.findViewById(R.id.car_name);
            short_discription = (TextView) itemView.findViewById(R.id.short_discription);
            book_now = (Button) itemView.findViewById(R.id.book_now);
            car_img = (ImageView) itemView.findViewById(R.id.car_img);
            price_details = (TextView) itemView.findViewById(R.id.price_details);
        }
    }

    /**
     * Matches this adapter's CALL_PHONE request when its result comes back.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    private boolean checkPermission() {
        // Checked against the application context; the result is the same grant state for the
        // whole app.
        int result = ContextCompat.checkSelfPermission(context.getApplicationContext(), CALL_PHONE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // The cast requires an Activity context; the system delivers the result to that activity's
        // permission callback.
        ActivityCompat.requestPermissions((Activity) context, new String[]{CALL_PHONE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case PERMISSION_REQUEST_CODE:
                // An empty grantResults array means the request was interrupted, in which case
                // nothing is dialed.
                if (grantResults.length > 0) {

                    // Only one permission is requested, so the first result is the CALL_PHONE
                    // decision.
                    boolean CallPhone = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (CallPhone) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + carsApi.phone_no));
                        context.startActivity(callIntent);
                    }
                }
                break;

        }
    }
}
