/*
 * Lists RatingReviewDetails as rows showing the reviewer's full name, a star rating, the review
 * text and the entry date. The holder finds the four views once. onBindViewHolder fills them from
 * the element at the bound position, and the row count is the size of the list given to the
 * constructor.
 */
package u.primecabs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.borjabravo.readmoretextview.ReadMoreTextView;

import java.util.ArrayList;

public class RecyclerRatingAdapter extends RecyclerView.Adapter<RecyclerRatingAdapter.ViewHolder> {

    Context context;
    ArrayList<RatingReviewDetails> arrayList;

    public RecyclerRatingAdapter(Context context,ArrayList<RatingReviewDetails> arrayList){
        this.context=context;
        this.arrayList=arrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view=layoutInflater.inflate(R.layout.recycler_rating_single,null);
        ViewHolder holder=new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Builds the name as first name, a space, then last name; for example "X" and "Y" give "X
        // Y". An empty part still leaves the space, and the nested usersDetails object is read
        // directly as a field.
        holder.username.setText(arrayList.get(position).usersDetails.getFirst_name() +" "+ arrayList.get(position).usersDetails.getLast_name());
        // The rating arrives as a string and is parsed here, so "4.5" becomes 4.5f. A non-numeric
        // string throws NumberFormatException and a null one throws NullPointerException, both
        // during binding.
        holder.ratingBar.setRating(Float.parseFloat((arrayList.get(position).getRating())));
        holder.review.setText(arrayList.get(position).getReview());
        holder.rating_date.setText(arrayList.get(position).getEntry_date());

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        TextView username,rating_date;
        ReadMoreTextView review;
        RatingBar ratingBar;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            username=(TextView) itemView.findViewById(R.id.rating_username);
            rating_date=(TextView) itemView.findViewById(R.id.rating_date);
            ratingBar=(RatingBar) itemView.findViewById(R.id.rating_bar);
            // The review goes into a ReadMoreTextView, while the name and date use plain
            // TextViews.
            review=(ReadMoreTextView) itemView.findViewById(R.id.rating_review);
        }
    }
}
