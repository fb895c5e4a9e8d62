/*
 * Adapts NewProfileFragment to the home screen. It gives the parent HomeActivity's shared progress
 * layout. After a save it shows the parent's message and copies the saved name and username from
 * preferences into the drawer header. While it is resumed, the toolbar shows the text title in
 * place of the image title.
 */
package u.primecabs;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class ProfileFragment extends NewProfileFragment {

    @Override
    LinearLayout progress() {
        return HomeActivity.linearLayout;
    }

    @Override
    void saved() {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        // First and last name are joined with one space, and a missing key reads as "", so an
        // absent last name leaves a trailing space.
        HomeActivity.firstname.setText(sp.getString("first_name", "") + " " + sp.getString("last_name", ""));
        HomeActivity.mobile.setText(sp.getString("username", ""));
    }

    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.title_main.setVisibility(View.VISIBLE);
        HomeActivity.title_image.setVisibility(View.GONE);
        HomeActivity.title_main.setText("PROFILE");
    }

    @Override
    public void onPause() {
        super.onPause();
        HomeActivity.title_main.setVisibility(View.GONE);
        HomeActivity.title_image.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view must be focusable in touch mode and hold focus, or key events such as Back
        // never reach the listener below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (HomeActivity.drawer.isDrawerOpen(GravityCompat.START)) {
                            HomeActivity.drawer.closeDrawer(GravityCompat.START);
                        } else {
                            Fragment fragment;
                            // A role_id of "1" picks the driver home; any other value, including a
                            // missing one read as "", picks the customer home.
                            if (sp.getString("role_id", "").equals("1")) {
                                fragment = new DriverHomeFragment();
                            } else {
                                fragment = new HomeFragment();
                            }
                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.home_fram, fragment, fragment.getClass().getSimpleName());
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                        // Back is consumed in both branches, so while this view has focus the
                        // activity never handles it itself.
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
