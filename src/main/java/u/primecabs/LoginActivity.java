/*
 * Hosts the login flow: it saves the launch's "from" extra to the "user_login" preferences, shows
 * WelcomeFragment on a fresh start, and hands Google sign-in results to the fragment tagged
 * "CheckMobileFragment". Its progress overlay is kept in a static field that fragments toggle
 * during network calls, so onCreate must have run first.
 */
package u.primecabs;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

public class LoginActivity extends AppCompatActivity {

    public static LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        linearLayout = findViewById(R.id.linear_login_progress);

        // commit() writes synchronously, so fragments reading "from" right afterwards see it;
        // removing the key when the extra is absent stops a value from an earlier launch from
        // lingering.
        SharedPreferences.Editor editor = getSharedPreferences("user_login", MODE_PRIVATE).edit();
        String from = getIntent().getStringExtra("from");
        if (from != null) {
            editor.putString("from", from);
        } else {
            editor.remove("from");
        }
        editor.commit();

        // Skipped on recreation because the fragment manager restores the existing fragment;
        // adding again would stack a second WelcomeFragment.
        if (savedInstanceState == null) {
            WelcomeFragment fragment = new WelcomeFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.login_fram, fragment, fragment.getClass().getSimpleName());
            transaction.commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The lookup works only if CheckMobileFragment was added under that exact tag.
        if (requestCode == CheckMobileFragment.RC_SIGN_IN) {
            CheckMobileFragment fragment = (CheckMobileFragment) getSupportFragmentManager().findFragmentByTag("CheckMobileFragment");
            if (fragment != null) {
                fragment.handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
            }
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        inputMethodManager.hideSoftInputFromWindow(
                activity.getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }
}
