/*
 * A CoordinatorLayout behavior for a BottomNavigationView. It slides the bar off screen while the
 * content scrolls down and back while it scrolls up, by animating translationY and leaving the
 * layout unchanged.
 */
package u.primecabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class ButtomNavigation extends CoordinatorLayout.Behavior<BottomNavigationView>{
    public ButtomNavigation()
    {
        super();
    }
    public ButtomNavigation(Context context, AttributeSet attrs)
    {
        super(context,attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, BottomNavigationView child, View dependency) {

        // Any FrameLayout sibling counts as a dependency.
        return  dependency instanceof FrameLayout;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, BottomNavigationView child, View directTargetChild, View target, int axes) {
        // Only vertical nested scrolls are followed; horizontal ones are ignored.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, BottomNavigationView child, View target, int dx, int dy, int[] consumed) {
        // Nothing is written to consumed, so the scrolling view still gets the whole distance.
        // When dy is 0 the bar stays as it is.
        if (dy<0){
            showBottomNavigationView(child);
        }else if (dy>0){
            hideBottomNavigationView(child);
        }

    }

    private void hideBottomNavigationView(BottomNavigationView bottomNavigationView){
        // Moving down by its own height puts the bar just below where it sits when shown.
        bottomNavigationView.animate().translationY(bottomNavigationView.getHeight());
    }
    private void showBottomNavigationView(BottomNavigationView bottomNavigationView){
        bottomNavigationView.animate().translationY(0);
    }
}
