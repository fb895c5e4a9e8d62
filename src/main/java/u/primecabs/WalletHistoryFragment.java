/*
 * Shows a wallet history split into two tabs backed by a ViewPager, and keeps the tab strip and
 * the pager in sync in both directions. While visible it sets HomeActivity's title text. It also
 * takes over the Back key so that Back either closes the navigation drawer or opens a new
 * HomeFragment.
 */
package u.primecabs;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class WalletHistoryFragment extends Fragment {
    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wallet_history, container,
                false);
        tabLayout = (TabLayout) v.findViewById(R.id.tabLayout);

        viewPager = (ViewPager) v.findViewById(R.id.viewPager2);
        // Both tabs are added before the adapter is built, so the tab count passed to
        // MySliderAdapter is 2.
        tabLayout.addTab(tabLayout.newTab().setText("Redeam"));
        tabLayout.addTab(tabLayout.newTab().setText("Claim"));
        MySliderAdapter adapter = new MySliderAdapter(getContext(), getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);



        // Swiping the pager selects the matching tab, and the tab listener below moves the pager
        // when a tab is tapped.
        viewPager.addOnPageChangeListener(new
                TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.title_main.setVisibility(View.VISIBLE);
        HomeActivity.title_image.setVisibility(View.GONE);
        HomeActivity.title_main.setText("REFFER WALLET");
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
        // The root view must be focusable in touch mode and hold focus, otherwise it never
        // receives the Back key event.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();

        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_DOWN is handled, so one press does not act twice on both down and
                // up.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // The drawer is a static field on HomeActivity; an open drawer is
                            // closed first, and the next Back press navigates.
                            if (HomeActivity.drawer.isDrawerOpen(Gravity.START)) {
                                HomeActivity.drawer.closeDrawer(Gravity.START);
                            } else {
                                // A new HomeFragment is added on top through the back stack, not
                                // by popping back to an existing one.
                                HomeFragment homeFragment = new HomeFragment();
                                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.home_fram, homeFragment, homeFragment.getClass().getSimpleName());
                                ft.addToBackStack(null);
                                ft.commit();
                            }


                            // Returning true consumes Back so the default back handling of the
                            // activity does not also run.
                            return true;
                    }
                }
                return false;
            }
        });
    }
}
