/*
 * Lists point entries in a RecyclerView, each row showing the trip id, points and entry date of a
 * PointDetails item. When from is "claim", rows also show a claim status and change the txt_you
 * text; in any other mode the status view is hidden.
 */
package u.primecabs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class RecyclerPointAdapter extends RecyclerView.Adapter<RecyclerPointAdapter.ViewHolder> {

    Context context;
    ArrayList<PointDetails> arrayList;
    String from;

    public RecyclerPointAdapter(Context context,ArrayList<PointDetails> arrayList,String from) {

        this.context = context;
        this.arrayList = arrayList;
        this.from = from;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null parent means the row root's layout_ attributes are not applied.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.recycler_point_single,null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The id gets a fixed prefix: trip "42" is shown as "Trip id:-42".
        holder.trip_id.setText("Trip id:-"+arrayList.get(position).getTrip_id());
        holder.point.setText(arrayList.get(position).getPoints());
        holder.date.setText(arrayList.get(position).getEntry_date());

        if (from.equals("claim")){
            // Only "0" counts as pending; every other code, including an empty string, is shown as
            // Claimed.
            if (arrayList.get(position).getStatus().equals("0")){
                holder.status.setText("Status :- Pending");
            }
            else {
                holder.status.setText("Status :- Claimed");
            }
            holder.txt_you.setText("You Request for");
        }
        else {
            // Outside claim mode the status row is removed with GONE, and txt_you keeps its layout
            // text.
            holder.status.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Looks up the row's five TextViews once, when the holder is created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView trip_id,point,date,status,txt_you;
        public ViewHolder(View itemView) {
            super(itemView);

            txt_you = (TextView)itemView.findViewById(R.id.txt_you);
            status=(TextView)itemView.findViewById(R.id.point_status);
            point=(TextView)itemView.findViewById(R.id.point_number);
            trip_id=(TextView)itemView.findViewById(R.id.point_trip_id);
            date=(TextView)itemView.findViewById(R.id.point_date);
        }
    }
}
