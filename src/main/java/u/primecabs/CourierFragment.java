/*
 * Courier screen with a single button that opens the phone dialer on a number from CarsApi. While
 * resumed it shows the prime_wings and navigation views, turns the shared toolbar white and shows
 * the COURIER text title. onPause undoes each of these, restoring the gradient toolbar and the
 * title image. Back closes an open drawer, or otherwise launches HomeActivity.
 */
package u.primecabs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

public class CourierFragment extends Fragment {

    Button btn_courier_call;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_courier, container, false);

        btn_courier_call = (Button) view.findViewById(R.id.btn_courier_call);
        btn_courier_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only fills in the dialer and the user still places the call, so no
                // call permission is involved.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // The number comes from a new CarsApi on each tap and is prefixed with tel: to
                // form the dial URI.
                intent.setData(Uri.parse("tel:" + new CarsApi().getPhoneNo()));
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.prime_wings.setVisibility(View.VISIBLE);
        HomeActivity.navigation.setVisibility(View.VISIBLE);
        HomeActivity.toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        HomeActivity.title_main.setVisibility(View.VISIBLE);
        HomeActivity.title_image.setVisibility(View.GONE);
        HomeActivity.title_main.setText("COURIER");
    }

    @Override
    public void onPause() {
        super.onPause();
        HomeActivity.prime_wings.setVisibility(View.GONE);
        HomeActivity.navigation.setVisibility(View.GONE);
        // Restores the gradient background that onResume replaced with white.
        HomeActivity.toolbar.setBackgroundResource(R.drawable.gradient_effect);
        HomeActivity.title_main.setVisibility(View.GONE);
        HomeActivity.title_image.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Focus on the root view is what routes the back key to the listener below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (HomeActivity.drawer.isDrawerOpen(GravityCompat.START)) {
                        HomeActivity.drawer.closeDrawer(GravityCompat.START);
                    } else {
                        // Starts HomeActivity as a new activity rather than swapping fragments in
                        // this one.
                        startActivity(new Intent(getContext(), HomeActivity.class));
                    }
                    return true;
                }
                return false;
            }
        });
    }
}
