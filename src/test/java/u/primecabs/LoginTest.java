package u.primecabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    @Test
    public void seededDriverLogsInAndLandsOnDriverHome() {
        HomeActivity home = loginAs("9876500001", "driver123");
        assertEquals("1", prefs("user_login").getString("role_id", ""));
        assertTrue(shown(home, R.id.home_fram) instanceof DriverHomeFragment);
    }
}
