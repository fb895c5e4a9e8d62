package u.primecabs;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class CopyRightsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_copy_rights, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.title_main.setVisibility(View.VISIBLE);
        HomeActivity.title_image.setVisibility(View.GONE);
        HomeActivity.title_main.setText("COPYRIGHTS");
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

        // The root view must be focusable and hold focus to receive key events at all. Without
        // these two calls the back listener never fires.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of back is handled and consumed. The matching key-up and every
                // other key return false and go on to normal handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if(HomeActivity.drawer.isDrawerOpen(GravityCompat.START)){
                            HomeActivity.drawer.closeDrawer(GravityCompat.START);
                        }else{
                            HomeFragment fragment = new HomeFragment();
                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.home_fram, fragment, fragment.getClass().getSimpleName());
                            // Recorded on the back stack, so popping it restores this screen.
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                        return true;
                    }
                    else {
                        return false;
                    }
                }
                return false;
            }
        });
    }
}
