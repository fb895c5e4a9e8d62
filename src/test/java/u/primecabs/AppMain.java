/*
 * Launches LoginActivity under Robolectric and runs the queued main-thread work. It then prints
 * the name of the fragment in the login container and, depth first, the text of every visible text
 * view.
 */
package u.primecabs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app in its host: launches LoginActivity under Robolectric and prints what its first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppMain {

    @Test
    public void run() {
        // The content providers must exist before the activity is built, as on a device.
        AppTestBase.startProviders();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + activity.getSupportFragmentManager().findFragmentById(R.id.login_fram).getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view's whole subtree is skipped, since the children of a view that is not
        // visible are not on screen either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views are left out, so only words a user could read are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
