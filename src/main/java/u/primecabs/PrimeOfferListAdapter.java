/*
 * Binds a list of offers to list rows: each call inflates the single-offer row layout, sets its
 * title and description text from the offer at that position, and loads the offer's image string
 * into its image view with Picasso. The row count is the size of the list given to the
 * constructor, so the adapter reads that same list every time a row is drawn.
 */
package u.primecabs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PrimeOfferListAdapter extends BaseAdapter {

    Context context;

    ArrayList<PrimeOffersClass> arrayList;

    public PrimeOfferListAdapter(Context context, ArrayList<PrimeOffersClass> arrayList) {
        this.context = context;

        this.arrayList = arrayList;


    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        // A newly inflated row replaces the passed convertView on every call, so each row gets its
        // own views.
        convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_prime_offer_single, null);
        TextView txt_prime_offer_title = (TextView) convertView.findViewById(R.id.txt_prime_offer_title);
        TextView txt_prime_offer_desc = (TextView) convertView.findViewById(R.id.txt_prime_offer_desc);

        ImageView img_prime_offer = (ImageView) convertView.findViewById(R.id.img_prime_offer);


        txt_prime_offer_title.setText(arrayList.get(i).getOfferTitle());
        txt_prime_offer_desc.setText(arrayList.get(i).getOfferDescription());

        // Picasso loads the image string asynchronously, so the row is returned and shown before
        // the image arrives.
        Picasso.get().load(arrayList.get(i).getOfferImage()).into(img_prime_offer);

        return convertView;
    }
}
