/*
 * Checks network connectivity from static helpers and shows a retry dialog when offline.
 * internet_checking returns whether the active network is connected and calls alert when it is
 * not. The alert's Try Again button calls internet_checking again with type "alert", so each
 * failed retry opens a fresh dialog, and a successful one launches LoginActivity and finishes the
 * calling activity. The fragment itself only inflates a layout.
 */
package u.primecabs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class InternetCheckingFragment extends Fragment {


    public InternetCheckingFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_internet_checking, container, false);
    }

    /**
     * Any type other than "alert" only reports the result; "alert" is the retry path from the
     * dialog, where a working connection moves on to LoginActivity.
     */
    public static boolean internet_checking(final Activity activity, String type) {
        ConnectivityManager connectivityManager=(ConnectivityManager)activity.getSystemService(activity.CONNECTIVITY_SERVICE);
        NetworkInfo info=connectivityManager.getActiveNetworkInfo();
        if(info!=null && info.isConnected())
        {
            if(type.equals("alert")){
                Intent in = new Intent(activity, LoginActivity.class);
                activity.startActivity(in);
                activity.finish();
            }
            return true;
        }
        else
            alert(activity);
        return false;
    }
    public static void alert(final Activity activity){
        final Dialog d = new Dialog(activity);
        d.setContentView(R.layout.alert_dialog_single);

        // Copies the dialog window's attributes and widens them to full width; they are applied
        // after show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView text = (TextView) d.findViewById(R.id.dialog_txt_title);
        Button dialog_btn_yes = (Button) d.findViewById(R.id.dialog_btn_yes);
        Button dialog_btn_no = (Button) d.findViewById(R.id.dialog_btn_no);
        dialog_btn_no.setText("Try Again");
        dialog_btn_yes.setText("Close App");
        text.setText("check Your InterNet...");

        dialog_btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
                internet_checking(activity,"alert");
            }
        });

        dialog_btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishAffinity closes this activity together with the ones below it in the same
                // task.
                activity.finishAffinity();
            }

        });
        d.show();
        d.getWindow().setAttributes(lp);
    }

}
