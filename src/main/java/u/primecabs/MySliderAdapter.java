/*
 * Supplies the fragments for a paged view: position 0 gets a RedeamPointFragment and position 1 a
 * ClaimPointFragment, while the page count is the totalTabs value passed in by the caller.
 */
package u.primecabs;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class MySliderAdapter extends FragmentPagerAdapter {

    int totalTabs;
    Context myContext;

    public MySliderAdapter(Context context, FragmentManager fragmentManager, int totalTabs) {
        super(fragmentManager);
        myContext=context;
        this.totalTabs=totalTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // position tells description of the tabs, to rendering different layout
        switch (position) {

            case 0:
                RedeamPointFragment fragment0=new RedeamPointFragment();
                return fragment0;
            case 1:
                ClaimPointFragment fragment1=new ClaimPointFragment();
                return fragment1;

        }
        // Any position other than 0 or 1 returns null.
        return null;
    }

    @Override
    public int getCount() {
        return totalTabs;
    }

}
