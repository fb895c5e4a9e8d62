/*
 * Shows each PolicyDetails as one row from recycler_dialog_single, with a heading text view and a
 * content text view. The holder looks up both views once per inflated row. onBindViewHolder then
 * fills them from the list element at the bound position, and the row count follows the list's
 * current size.
 */
package u.primecabs;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class RecyclerPolicyDialogAdapter extends RecyclerView.Adapter<RecyclerPolicyDialogAdapter.ViewHolder> {

    Context context;
    ArrayList<PolicyDetails> arrayList;

    public RecyclerPolicyDialogAdapter(Context context,ArrayList<PolicyDetails> arrayList){

        this.context=context;
        this.arrayList=arrayList;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view=layoutInflater.inflate(R.layout.recycler_dialog_single,null);
        ViewHolder viewHolder=new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Start-aligns the content text on every bind, whatever gravity the view had before.
        holder.policy_content.setGravity(Gravity.START);
        // The heading comes from getPrivacy_policy and the body from getPrivacy_content, so a
        // recycled holder always shows its current element.
        holder.policy_id.setText(arrayList.get(position).getPrivacy_policy());
        holder.policy_content.setText(arrayList.get(position).getPrivacy_content());

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        TextView policy_content,policy_id;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // The content goes into the view with id city_code_dialog and the heading into
            // city_dialog. A layout change must keep both ids.
            policy_content=(TextView) itemView.findViewById(R.id.city_code_dialog);
            policy_id=(TextView) itemView.findViewById(R.id.city_dialog);

        }
    }
}
