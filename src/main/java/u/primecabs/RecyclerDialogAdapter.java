/*
 * Shows a list of cities, each with its code, in a picker dialog. Tapping a row writes that city's
 * name and code into the static from or to text views of AirPortFragment or HomeFragment, then
 * dismisses that fragment's static dialog d. The constructor's basic and type strings pick the
 * target screen and field, and filterList swaps in a narrowed list.
 */
package u.primecabs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class RecyclerDialogAdapter extends RecyclerView.Adapter<RecyclerDialogAdapter.ViewHolder> {


    /**
     * Rows are read from whatever list was last given, because filterList replaces this reference
     * rather than copying into it.
     */
    ArrayList<CityDetails> arrayList;
    Context context;
    /**
     * When basic equals "Airport", taps go to AirPortFragment; any other value sends them to
     * HomeFragment. When type equals "from", the from fields are filled; any other value fills the
     * to fields.
     */
    String basic,type;
    public RecyclerDialogAdapter(Context context, ArrayList<CityDetails> arrayList, String type,String basic) {
        this.context = context;
        this.arrayList = arrayList;
        this.type = type;
        this.basic = basic;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.recycler_dialog_single, null);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.city.setText(arrayList.get(position).getCity_name());

        holder.city_code.setText(arrayList.get(position).getCity_code());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches end by dismissing the owning fragment's dialog, so one tap both
                // sets the field and closes the picker.
                if(basic.equals("Airport")){
                    if(type.equals("from")){
                        AirPortFragment.txt_from.setText(arrayList.get(position).getCity_name());
                        AirPortFragment.txt_from_code.setText(arrayList.get(position).getCity_code());


                    }else {
                        AirPortFragment.txt_to.setText(arrayList.get(position).getCity_name());
                        AirPortFragment.txt_to_code.setText(arrayList.get(position).getCity_code());
                    }
                    AirPortFragment.d.dismiss();
                }else {

                    if(type.equals("from")){
                        HomeFragment.txt_from.setText(arrayList.get(position).getCity_name());
                        HomeFragment.txt_from_code.setText(arrayList.get(position).getCity_code());
                    }else {
                        HomeFragment.txt_to.setText(arrayList.get(position).getCity_name());
                        HomeFragment.txt_to_code.setText(arrayList.get(position).getCity_code());
                    }
                    HomeFragment.d.dismiss();
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Replaces the shown list and redraws every row, so positions read by later click handlers
     * refer to the new list.
     */
    public void filterList(ArrayList<CityDetails> filterList)
    {
        this.arrayList = filterList;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {


        TextView city,city_code;

        public ViewHolder(View itemView) {
            super(itemView);


            city = itemView.findViewById(R.id.city_dialog);
            city_code = itemView.findViewById(R.id.city_code_dialog);

        }
    }

}
