/*
 * Checks the welcome screen's start button: it saves "Skip" as the username, finishes the login
 * activity and opens the customer home on HomeFragment.
 */
package u.primecabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WelcomeTest extends AppTestBase {

    @Test
    public void startButtonMakesAGuestAndOpensTheCustomerHome() {
        LoginActivity login = start(LoginActivity.class, null);
        assertTrue(shown(login, R.id.login_fram) instanceof WelcomeFragment);

        click(login, R.id.btn_start);
        assertEquals("Skip", prefs("user_login").getString("username", ""));
        assertTrue(login.isFinishing());

        HomeActivity home = next(login, HomeActivity.class);
        assertTrue(shown(home, R.id.home_fram) instanceof HomeFragment);
    }
}
