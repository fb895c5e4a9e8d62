/*
 * Shows promo codes as expandable rows, each with a title and a toggle button. Tapping the button
 * shows or hides the promo description and swaps the button background between the plus and minus
 * drawables. Each bind resets the row to collapsed, so expansion is not kept once a row is
 * rebound, for example after scrolling off screen.
 */
package u.primecabs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class RecyclerPromoAdapter extends RecyclerView.Adapter<RecyclerPromoAdapter.ViewHolder> {

    Context context;
    ArrayList<PromoCodeDetails> promoCodeDetails;

    public RecyclerPromoAdapter(Context context,ArrayList<PromoCodeDetails> promoCodeDetails){
        this.context=context;
        this.promoCodeDetails=promoCodeDetails;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view=layoutInflater.inflate(R.layout.promo_recycler_single,null);
        ViewHolder holder=new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {

        viewHolder.txt_promo.setText(promoCodeDetails.get(i).getPromo_title());
        // The reset is needed because holders are reused. Without it, a recycled holder could
        // arrive already expanded, showing another promo's description under this title.
        viewHolder.promo_discription.setVisibility(View.GONE);
        viewHolder.btn_promo_view.setBackgroundResource(R.drawable.plus);

        // The click handler captures the holder and the position i from this bind.
        viewHolder.btn_promo_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The description view's own visibility is the only expanded/collapsed state, so
                // no separate flag has to be kept in sync.
                if (viewHolder.promo_discription.getVisibility() == View.VISIBLE){
                    viewHolder.promo_discription.setVisibility(View.GONE);
                    viewHolder.btn_promo_view.setBackgroundResource(R.drawable.plus);
                }
                else {
                    viewHolder.promo_discription.setVisibility(View.VISIBLE);
                    // The description text is set only on expansion, so a collapsed row never has
                    // its text filled. It is read from the list at position i each time the row
                    // expands.
                    viewHolder.promo_discription.setText(promoCodeDetails.get(i).getPromo_description());
                    viewHolder.btn_promo_view.setBackgroundResource(R.drawable.minus);

                }





            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count is the live size of the promo list passed to the constructor.
        return promoCodeDetails.size();
    }




    class ViewHolder extends RecyclerView.ViewHolder{

        TextView txt_promo,promo_discription;
        Button btn_promo_view;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            txt_promo=(TextView) itemView.findViewById(R.id.promo_txt);
            promo_discription=(TextView) itemView.findViewById(R.id.promo_discription);
            btn_promo_view=(Button) itemView.findViewById(R.id.btn_view_promo);
        }
    }
}
