/*
 * Adapts a list of PointDetails to a RecyclerView, with one row per element, each inflated from
 * recycler_point_data_single. onBindViewHolder writes nothing into the row, so every row looks
 * exactly as the layout was inflated.
 */
package u.primecabs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class RecyclerPointDataAdapter extends RecyclerView.Adapter<RecyclerPointDataAdapter.ViewHolder> {

    Context context;
    ArrayList<PointDetails> arrayList;

    public RecyclerPointDataAdapter(Context context,ArrayList<PointDetails> arrayList){

        this.context=context;
        this.arrayList=arrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the row root's layout_ attributes, so the
        // RecyclerView's layout manager gives the row its default layout params.
        View view=layoutInflater.inflate(R.layout.recycler_point_data_single,null);
        ViewHolder holder=new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {



    }

    @Override
    public int getItemCount() {
        // Reads the size of the caller's own list, since the constructor keeps the reference
        // rather than a copy. Later changes to that list show up once the adapter is notified.
        return arrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }
}
