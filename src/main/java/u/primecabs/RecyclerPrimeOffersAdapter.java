/*
 * Lists PrimeOffersClass offers, each row showing an image, title, description, expiry date and
 * offer code, plus a copy button. The holder caches the row's views. onBindViewHolder fills them
 * from the list element at the position and attaches a click listener. On a click, the listener
 * puts the code text currently shown in the row on the system clipboard and shows a short toast.
 */
package u.primecabs;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.borjabravo.readmoretextview.ReadMoreTextView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class RecyclerPrimeOffersAdapter extends RecyclerView.Adapter<RecyclerPrimeOffersAdapter.ViewHOlder> {

    Context context;
    ArrayList<PrimeOffersClass> arrayList;

    public RecyclerPrimeOffersAdapter(Context context,ArrayList<PrimeOffersClass> arrayList){
        this.context=context;
        this.arrayList=arrayList;

    }

    @NonNull
    @Override
    public ViewHOlder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view=layoutInflater.inflate(R.layout.recycler_prime_offers,null);
        ViewHOlder viewHOlder=new ViewHOlder(view);
        return viewHOlder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHOlder viewHOlder, int i) {

            // Glide fetches the image asynchronously from whatever getOfferImage returns. Loading
            // into the same ImageView replaces any earlier request on it, so a recycled row does
            // not end up showing a previous offer's image.
            Glide.with(context).load(arrayList.get(i).getOfferImage()).into(viewHOlder.prime_offer_image);
            viewHOlder.prime_offer_title.setText(arrayList.get(i).getOfferTitle());
          viewHOlder.prime_offer_description.setText(arrayList.get(i).getOfferDescription());
            viewHOlder.prime_offer_expiry_Date.setText(arrayList.get(i).getExpiry_date());
            viewHOlder.prime_offer_code.setText(arrayList.get(i).getOfferCode());

        // A new listener is set on each bind, replacing the old one, so a recycled holder copies
        // only the offer it currently shows.
        viewHOlder.btn_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClipboardManager clipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                // "code" is only the clip's label. The copied text is read from the code view at
                // click time, not from the list, so it matches what the user sees.
                ClipData clipData =ClipData.newPlainText("code",viewHOlder.prime_offer_code.getText().toString());
                clipboardManager.setPrimaryClip(clipData);

                // The toast uses the adapter's context, so it appears even though the click came
                // from inside a row.
                Toast.makeText(context, "Code Copied successfully", Toast.LENGTH_SHORT).show();
            }
        });



    }

    @Override
    public int getItemCount() {
        // Sized from the caller's list reference, so the row count tracks changes to that list
        // after the adapter is notified.
        return arrayList.size();
    }

    class ViewHOlder extends RecyclerView.ViewHolder{


        ImageView prime_offer_image;
        Button btn_copy;
        TextView prime_offer_title,prime_offer_code,prime_offer_expiry_Date;
            ReadMoreTextView prime_offer_description;


        public ViewHOlder(@NonNull View itemView) {
            super(itemView);
            prime_offer_image=(ImageView) itemView.findViewById(R.id.prime_offer_image);
            prime_offer_title=(TextView) itemView.findViewById(R.id.prime_offer_title);
            prime_offer_description=(ReadMoreTextView) itemView.findViewById(R.id.prime_offer_description);
            prime_offer_code=(TextView) itemView.findViewById(R.id.prime_offer_code);
            btn_copy=(Button) itemView.findViewById(R.id.copy_btn);
            prime_offer_expiry_Date=(TextView) itemView.findViewById(R.id.prime_offer_expiry_Date);

        }
    }
}
