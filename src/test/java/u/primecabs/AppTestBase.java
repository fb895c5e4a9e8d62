package u.primecabs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;


import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import api.ApiServer;

/** Runs the app under Robolectric against the server stand-in, started once for the whole run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static ApiServer server;
    static int customers;

    @BeforeClass
    public static void startServer() throws Exception {
        // A spinner tells its listener of a new selection once, as on Android, not once more from Robolectric.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("api.url", "http://127.0.0.1:" + server.port() + "/api/");
        }
    }

    @Before
    public void setUpHost() {
        HomeActivity.bottom_view = 0;
        startProviders();
    }

    /** Creates the manifest's content providers, as Android does before the app starts. */
    static void startProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class, "u.primecabs.com.squareup.picasso");
    }

    /** Lets answers still on their way reach this test's screens, so that none lands in the next test. */
    @After
    public void letAnswersArrive() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /** Lets the main looper run until the condition holds, as answers from the server arrive. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The requests the server has logged since its log held the given count, each as "METHOD /api/page.php?query". */
    static List<String> requestsSince(int logged) {
        List<String> log = new ArrayList<>(server.accessLog);
        return log.subList(logged, log.size());
    }

    /** Waits until the server has a request for the endpoint logged after the given count, then lets its answer reach the app. */
    static void answerArrives(int logged, String endpoint) throws InterruptedException {
        waitFor(() -> requestsSince(logged).stream().anyMatch(l -> l.contains(endpoint)));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Goes back from the shown screen at once, then lets the answer to its request to the endpoint arrive. */
    static void leaveBeforeAnswer(FragmentActivity activity, int logged, String endpoint) throws InterruptedException {
        activity.getSupportFragmentManager().popBackStackImmediate();
        answerArrives(logged, endpoint);
    }

    /** Sends a form to the server stand-in (test data, or a look at its state) and returns its answer. */
    static String post(String endpoint, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("api.url") + endpoint).openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Signs a new customer up on the server stand-in (test data, not a job) and returns the phone number. */
    static String newCustomer(String firstName) {
        String phone = String.format("90%08d", ++customers);
        if (!post("sign_up.php", "phone_no=" + phone + "&password=secret1&first_name=" + firstName + "&last_name=Test&email=" + phone
                + "@example.com").contains("\"success\":true")) {
            throw new AssertionError("sign-up failed for " + phone);
        }
        return phone;
    }

    /** Logs in through LoginActivity as a user does (login from the app, check mobile, password) and follows it to HomeActivity. */
    static HomeActivity loginAs(String user, String password) {
        LoginActivity login = start(LoginActivity.class, new Intent().putExtra("from", "login_home"));
        type(login, R.id.input_username_check, user);
        click(login, R.id.btn_check_sign_in);
        waitFor(() -> shown(login, R.id.login_fram) instanceof LogInFragment);
        type(login, R.id.input_password, password);
        click(login, R.id.btn_sign_in);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, HomeActivity.class);
    }

    static <A extends Activity> A start(Class<A> type, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(type, intent);
        A activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Follows the activity that the given one started, as Android would. */
    static <A extends Activity> A next(Activity from, Class<A> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return start(type, intent);
    }

    static Fragment shown(FragmentActivity activity, int container) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String error(Activity activity, int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
