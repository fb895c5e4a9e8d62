/*
 * Shows notifications in a RecyclerView, binding each NotificationList item's image, title and
 * description to a row inflated from recycler_notifications. The holder looks up its three views
 * once, onBindViewHolder reads the item at the given position, and the row count follows the
 * list's size.
 */
package u.primecabs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class RecyclerNotificationsAdapter extends  RecyclerView.Adapter<RecyclerNotificationsAdapter.ViewHOlder> {

    Context context;
    ArrayList<NotificationList> arrayList;

    public RecyclerNotificationsAdapter(Context context,ArrayList<NotificationList> arrayList) {

        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public ViewHOlder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root's layout_ attributes, and RecyclerView
        // supplies default layout params instead.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.recycler_notifications,null);
        return new ViewHOlder(view);
    }

    @Override
    public void onBindViewHolder(ViewHOlder older, int position) {

        // The image is loaded only for a non-null value; when it is null, the ImageView is left as
        // it was.
        if (arrayList.get(position).getNotificationImage()!=null){
            Glide.with(context).load(arrayList.get(position).getNotificationImage()).into(older.notification_image);
        }

        // The title and description are set on every bind.
        older.notification_title.setText(arrayList.get(position).getNotificationTitle());
        older.notification__description.setText(arrayList.get(position).getNotificationDescription());
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class ViewHOlder extends RecyclerView.ViewHolder {
        ImageView notification_image;
        TextView notification_title,notification__description;
        public ViewHOlder(View itemView) {
            super(itemView);
            notification_image=(ImageView)itemView.findViewById(R.id.notification_image);
            notification_title=(TextView)itemView.findViewById(R.id.notification_title);
            notification__description=(TextView)itemView.findViewById(R.id.notification__description);
        }
    }
}
