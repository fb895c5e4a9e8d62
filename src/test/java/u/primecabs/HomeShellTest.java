/*
 * Exercises HomeActivity after a guest start or a login: the drawer items for guests, customers
 * and drivers, the toolbar bell and its unread count, the bottom tabs and the pages they open,
 * server-driven dialogs, the intents it starts for dialing, WhatsApp, sharing and social links,
 * loss of network, and screens left before their reply arrives. The tests read HomeActivity's
 * static views (menu, firstname, mobile, navigation, title_main, linearLayout), so these reflect
 * whichever activity set them last. The static helpers at the end build a home screen, trigger
 * drawer items, find dialogs and text, compare bell bitmaps, register fake apps and swap in
 * another ApiServer for the length of a block.
 */
package u.primecabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import api.ApiServer;

public class HomeShellTest extends AppTestBase {

    @Before
    public void forgetMenu() {
        // HomeActivity.menu is static and outlives each test; clearing it makes the waits on menu
        // != null see only the menu built by the current test's activity.
        HomeActivity.menu = null;
    }

    @Test
    public void welcomeGuestSeesGuestDrawerAndTheFlashMessage() {
        HomeActivity home = guest();

        // The flash message comes from a server reply, so the dialog is awaited rather than
        // expected right after start.
        waitFor(() -> dialogWith(R.id.message_title) != null);
        Dialog flash = dialogWith(R.id.message_title);
        assertEquals("Airport transfers from Rs 1200", ((TextView) flash.findViewById(R.id.message_title)).getText().toString());
        flash.findViewById(R.id.visit_website).performClick();
        assertEquals("http://www.example.com", shadowOf(home).getNextStartedActivity().getDataString());
        flash.findViewById(R.id.btn_ads_cancel).performClick();
        assertFalse(flash.isShowing());

        assertEquals("Guest", HomeActivity.firstname.getText().toString());
        assertEquals("", HomeActivity.mobile.getText().toString());
        Menu drawer = drawerMenu(home);
        assertEquals("Login", drawer.findItem(R.id.logout).getTitle().toString());
        assertEquals("Version : 2.5", drawer.findItem(R.id.desplay_version).getTitle().toString());
        assertFalse(drawer.findItem(R.id.change_password).isVisible());
        assertFalse(drawer.findItem(R.id.my_poins).isVisible());
        assertFalse(drawer.findItem(R.id.policy).isVisible());
        assertTrue(drawer.findItem(R.id.your_trip).isVisible());

        // Once play_store_url is filled the version check has been answered; with the default
        // server no update dialog follows, unlike the newer_app_seed test.
        waitFor(() -> !home.play_store_url.equals(""));
        assertNull(dialogWith(R.id.dialog_txt_message));
    }

    @Test
    public void customerAndDriverDrawersAndTheUnreadBell() throws Exception {
        String phone = newCustomer("Asha");
        HomeActivity home = loginAs(phone, "secret1");
        assertEquals("Asha Test", HomeActivity.firstname.getText().toString());
        assertEquals(phone, HomeActivity.mobile.getText().toString());
        Menu drawer = drawerMenu(home);
        assertEquals("Logout", drawer.findItem(R.id.logout).getTitle().toString());
        assertTrue(drawer.findItem(R.id.change_password).isVisible());
        assertTrue(drawer.findItem(R.id.Invite).isVisible());
        assertFalse(drawer.findItem(R.id.my_rides).isVisible());

        // The unread count is fetched after login; the new customer's bell is drawn with 2.
        // Checking that it does not also match 0 shows the bitmap comparison tells counts apart.
        waitFor(() -> HomeActivity.menu != null && bell(home, 2));
        assertFalse(bell(home, 0));

        // A second login in the same test replaces the static views, so firstname now belongs to
        // the driver.
        HomeActivity driver = loginAs("9876500002", "driver456");
        drawer = drawerMenu(driver);
        assertEquals("Sunil Jadhav", HomeActivity.firstname.getText().toString());
        assertTrue(drawer.findItem(R.id.my_rides).isVisible());
        assertTrue(drawer.findItem(R.id.my_poins).isVisible());
        // Every customer-facing item in this list must be hidden in the driver's drawer.
        for (int hidden : new int[]{R.id.feedback, R.id.contact_us, R.id.about_us, R.id.copyright, R.id.Policies,
                R.id.social_media, R.id.Invite, R.id.reffer_wallet, R.id.your_trip, R.id.promo_offer}) {
            assertFalse(drawer.findItem(hidden).isVisible());
        }
    }

    @Test
    public void aNewerAppOnTheServerShowsTheUpdateDialogAndMissingLinksAreSaid() throws Exception {
        // newer_app_seed makes the server report a newer app and leaves the invite and social
        // links empty, which drives both halves of this test.
        onServer("src/test/resources/newer_app_seed.txt", () -> {
            HomeActivity home = guest();
            waitFor(() -> dialogWith(R.id.dialog_txt_message) != null);
            Dialog update = dialogWith(R.id.dialog_txt_message);
            assertEquals("New Version Available", ((TextView) update.findViewById(R.id.dialog_txt_title)).getText().toString());
            assertEquals("Please Update Your App...", ((TextView) update.findViewById(R.id.dialog_txt_message)).getText().toString());
            update.findViewById(R.id.dialog_btn_no).performClick();
            assertEquals("https://play.google.com/store/apps/details?id=u.primecabs", shadowOf(home).getNextStartedActivity().getDataString());

            drawer(home, R.id.Invite);
            assertEquals("Invite Link Not Available Now.Please try again later.", ShadowToast.getTextOfLatestToast());
            // With no invite link the app only toasts and starts nothing.
            assertNull(shadowOf(home).getNextStartedActivity());
            drawer(home, R.id.social_media);
            View icons = drawerMenu(home).findItem(R.id.social_media).getActionView();
            icons.findViewById(R.id.social_facebook_link).performClick();
            assertEquals("Facebook Link Not Available Now.", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(home).getNextStartedActivity());
        });
    }

    @Test
    public void theBellOpensNotificationsAndResetsTheUnreadCount() throws Exception {
        String phone = newCustomer("Nina");
        HomeActivity home = loginAs(phone, "secret1");
        String id = prefs("user_login").getString("customer_id", "");
        waitFor(() -> HomeActivity.menu != null && bell(home, 2));

        // Running the bell's menu action stands for a tap on the toolbar icon.
        HomeActivity.menu.performIdentifierAction(R.id.notification, 0);
        assertTrue(shown(home, R.id.home_fram) instanceof NotificationsFragment);
        // The bell is redrawn with 0 as soon as the screen opens, without waiting for the server.
        assertTrue(bell(home, 0));
        RecyclerView list = home.findViewById(R.id.recycler_notifications);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Welcome", ((TextView) list.getChildAt(0).findViewById(R.id.notification_title)).getText().toString());
        assertEquals("Earn Ride Points", ((TextView) list.getChildAt(1).findViewById(R.id.notification_title)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.data_not_found).getVisibility());
        assertEquals("NOTIFICATION", HomeActivity.title_main.getText().toString());
        // The server-side count drops to 0 later, so the test polls get_notifications_count.php
        // with the customer_id stored at login.
        waitFor(() -> post("get_notifications_count.php?user_id=" + id, "").contains("\"count\":\"0\""));
    }

    @Test
    public void helpCallsChatsAndOpensMyBookings() {
        HomeActivity home = customer("Hari");
        // The my_booking tab opens HelpFragment, not the trips list; my bookings is reached from a
        // button inside it.
        HomeActivity.navigation.setSelectedItemId(R.id.navigation_my_booking);
        assertTrue(shown(home, R.id.home_fram) instanceof HelpFragment);
        // The help buttons are used only after linearLayout is hidden, which happens once the page
        // has handled its server reply.
        waitFor(() -> HomeActivity.linearLayout.getVisibility() == View.GONE);

        click(home, R.id.help_contact_us);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The first click only asks for CALL_PHONE; the test grants it and replays the permission
        // callback, which then starts the dial intent. The second click dials straight away
        // because the permission is now held.
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9876500100", dial.getDataString());
        click(home, R.id.help_contact_us);
        assertEquals("tel:9876500100", shadowOf(home).getNextStartedActivity().getDataString());

        click(home, R.id.help_chat_with_us);
        // Without a launcher entry for com.whatsapp the app toasts; install() registers one so the
        // next click opens the chat link.
        assertEquals("Whatsapp app not installed in your phone", ShadowToast.getTextOfLatestToast());
        install("com.whatsapp");
        click(home, R.id.help_chat_with_us);
        assertEquals("https://api.whatsapp.com/send?phone=+919876500102&text=Hi i want to know about..",
                shadowOf(home).getNextStartedActivity().getDataString());

        click(home, R.id.help_my_booking);
        assertTrue(shown(home, R.id.home_fram) instanceof MyTripFragment);

        // The drawer's contact_us item reaches the same HelpFragment as the bottom tab.
        drawer(home, R.id.contact_us);
        assertTrue(shown(home, R.id.home_fram) instanceof HelpFragment);
    }

    @Test
    public void aboutUsPoliciesAndCopyrightsShowTheirPagesAndGoBackHome() {
        HomeActivity home = guest();
        drawer(home, R.id.about_us);
        assertTrue(shown(home, R.id.home_fram) instanceof AboutUsFragment);
        waitFor(() -> home.findViewById(R.id.linea_about_us).getVisibility() == View.VISIBLE);
        assertTrue(text(home, R.id.about_us_content).startsWith("We run outstation, airport and sharing cabs"));
        assertEquals("ABOUT US", HomeActivity.title_main.getText().toString());
        // After each page the back key must bring HomeFragment back into home_fram.
        assertBackGoesHome(home);

        drawer(home, R.id.Policies);
        assertTrue(shown(home, R.id.home_fram) instanceof PolicyFragment);
        waitFor(() -> HomeActivity.linearLayout.getVisibility() == View.GONE);
        assertTrue(text(home, R.id.privacy_policy_content).contains("We keep your name, phone number, e-mail and trips"));
        assertEquals("POLICY", HomeActivity.title_main.getText().toString());
        assertBackGoesHome(home);

        drawer(home, R.id.copyright);
        assertTrue(shown(home, R.id.home_fram) instanceof CopyRightsFragment);
        assertEquals("COPYRIGHTS", HomeActivity.title_main.getText().toString());
        assertTrue(shows(shown(home, R.id.home_fram).getView(), "All rights reserved."));
        assertBackGoesHome(home);
    }

    @Test
    public void courierTabShowsItsPageAndCallsSupport() {
        HomeActivity home = guest();
        HomeActivity.navigation.setSelectedItemId(R.id.navigation_courier);
        assertTrue(shown(home, R.id.home_fram) instanceof CourierFragment);
        assertEquals("COURIER", HomeActivity.title_main.getText().toString());
        assertEquals(View.VISIBLE, HomeActivity.navigation.getVisibility());
        click(home, R.id.btn_courier_call);
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial number is compared with CarsApi's phone number rather than with a literal.
        assertEquals("tel:" + new CarsApi().getPhoneNo(), dial.getDataString());
    }

    @Test
    public void inviteSharesTheStoreLinkWithTheReferralCodeAndSocialIconsOpenTheirLinks() {
        HomeActivity home = customer("Ira");
        // The store link must be loaded before Invite is used, or the app toasts as in the
        // newer_app_seed test.
        waitFor(() -> !home.play_store_url.equals(""));
        drawer(home, R.id.Invite);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real share intent in EXTRA_INTENT; its text is the store link, a
        // blank line and the referral code saved at login.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=u.primecabs\n\nUse My Reffer Code\nTo Get More Benefits :-"
                + prefs("user_login").getString("referral_code", ""), share.getStringExtra(Intent.EXTRA_TEXT));

        drawer(home, R.id.social_media);
        View icons = drawerMenu(home).findItem(R.id.social_media).getActionView();
        // ids and links are parallel arrays: clicking ids[i] must open links[i].
        int[] ids = {R.id.social_facebook_link, R.id.social_instagram_link, R.id.social_youtube_link, R.id.social_twitter_link};
        String[] links = {"https://www.facebook.com/", "https://www.instagram.com/", "https://www.youtube.com/", "https://twitter.com/"};
        for (int i = 0; i < ids.length; i++) {
            icons.findViewById(ids[i]).performClick();
            Intent open = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals(links[i], open.getDataString());
        }
    }

    @Test
    public void withoutNetworkTheCheckDialogAppearsAndTryAgainRestartsAtLogin() {
        HomeActivity home = guest();
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        drawer(home, R.id.about_us);
        assertFalse(shown(home, R.id.home_fram) instanceof AboutUsFragment);
        Dialog check = ShadowDialog.getLatestDialog();
        assertEquals("check Your InterNet...", ((TextView) check.findViewById(R.id.dialog_txt_title)).getText().toString());
        check.findViewById(R.id.dialog_btn_no).performClick();
        // Try again while still offline closes the old check dialog and shows a new one, and
        // starts no activity.
        assertTrue(ShadowDialog.getLatestDialog() != check);
        assertFalse(check.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Once a connected Wi-Fi network is set, try again finishes HomeActivity and starts
        // LoginActivity.
        check.findViewById(R.id.dialog_btn_no).performClick();
        assertTrue(home.isFinishing());
        assertNotNull(next(home, LoginActivity.class));
    }

    @Test
    public void leavingAScreenBeforeItsAnswerArrivesKeepsTheAppRunning() throws Exception {
        HomeActivity home = customer("Lena");
        waitFor(() -> HomeActivity.menu != null);
        // A server whose pages are not filled yet answers each of these screens with its not-found message.
        onServer("src/test/resources/newer_app_seed.txt", () -> {
            // Each screen is opened and left before its page request is answered; the test passes
            // if the late replies do not stop the app and HomeFragment stays shown.
            leaveBeforeTheAnswer(home, "get_about_us.php", () -> drawerMenu(home).performIdentifierAction(R.id.about_us, 0));
            leaveBeforeTheAnswer(home, "get_privacy_policy.php", () -> drawerMenu(home).performIdentifierAction(R.id.Policies, 0));
            leaveBeforeTheAnswer(home, "get_notifications.php", () -> HomeActivity.menu.performIdentifierAction(R.id.notification, 0));
            leaveBeforeTheAnswer(home, "get_exclusive_offers.php", () -> HomeActivity.navigation.setSelectedItemId(R.id.navigation_primecab));
            assertTrue(shown(home, R.id.home_fram) instanceof HomeFragment);
        });
    }

    @Test
    public void revisitingNotificationsAndResumingHomeStartNoMoreNetworkThreads() {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.btn_start);
        // The activity is built through an ActivityController from the guest start intent so that
        // it can be paused and resumed later.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        HomeActivity home = controller.get();
        waitFor(() -> HomeActivity.menu != null);
        HomeActivity.menu.performIdentifierAction(R.id.notification, 0);
        assertTrue(shown(home, R.id.home_fram) instanceof NotificationsFragment);
        RecyclerView list = home.findViewById(R.id.recycler_notifications);
        waitFor(() -> list.getChildCount() == 2);
        // The Volley dispatcher thread count and access log size are noted after the first load,
        // as the baseline for the repeat visits.
        long threads = networkThreads();
        int seen = server.accessLog.size();

        HomeActivity.menu.performIdentifierAction(R.id.notification, 0);
        for (int i = 0; i < 3; i++) {
            controller.pause().resume();
        }
        // Three resumes must give three get_contact_us.php requests and the reopened screen must
        // ask for notifications again; an unchanged thread count then shows these reused the
        // running dispatchers.
        waitFor(() -> requestsSince(seen).stream().filter(l -> l.contains("get_contact_us.php")).count() == 3
                && requestsSince(seen).stream().anyMatch(l -> l.contains("get_notifications.php")));
        assertEquals(threads, networkThreads());
    }

    @Test
    public void anOpenedPromoClosesWhenItsRowShowsAnotherPromoFurtherDown() throws Exception {
        HomeActivity home = customer("Uma");
        List<String> promos = new ArrayList<>();
        for (int i = 1; i <= 15; i++) {
            // Fifteen promos fill more rows than the list shows, so scrolling reuses row views
            // that once held an opened promo.
            promos.add("promo | promo_id=" + i + " | promo_title=Promo " + i + " | promo_description=Code " + i + " | status=1 | entry_date=2024-01-01 10:00:00");
        }
        // The seed is written to a temporary file because onServer takes a path.
        Path seed = Files.write(Files.createTempFile("promos", ".txt"), promos);
        onServer(seed.toString(), () -> {
            drawer(home, R.id.promo_offer);
            RecyclerView list = home.findViewById(R.id.recycler_promo);
            waitFor(() -> list.getChildCount() > 0);
            list.getChildAt(0).findViewById(R.id.btn_view_promo).performClick();
            assertEquals("Code 1", ((TextView) list.getChildAt(0).findViewById(R.id.promo_discription)).getText().toString());
            // Twenty scrolls of 60 px each; after every scroll each visible row other than Promo 1
            // must keep its description hidden, and the row's title is the failure message.
            for (int step = 0; step < 20; step++) {
                list.scrollBy(0, 60);
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView description = list.getChildAt(i).findViewById(R.id.promo_discription);
                    String title = ((TextView) list.getChildAt(i).findViewById(R.id.promo_txt)).getText().toString();
                    assertTrue(title, description.getVisibility() == View.GONE || title.equals("Promo 1"));
                }
            }
        });
    }

    @Test
    public void bottomNavigationSlidesAwayWhileContentScrollsDownAndBackUp() {
        HomeActivity home = guest();
        View navigation = HomeActivity.navigation;
        CoordinatorLayout coordinator = (CoordinatorLayout) navigation.getParent();
        View content = home.findViewById(R.id.home_fram);
        assertTrue(navigation.getHeight() > 0);

        // The coordinator accepts only vertical nested scrolls, so a horizontal start is refused.
        assertFalse(coordinator.onStartNestedScroll(content, content, ViewCompat.SCROLL_AXIS_HORIZONTAL));
        assertTrue(coordinator.onStartNestedScroll(content, content, ViewCompat.SCROLL_AXIS_VERTICAL));
        coordinator.onNestedScrollAccepted(content, content, ViewCompat.SCROLL_AXIS_VERTICAL);
        // A 40 px downward scroll slides the bar fully out, so its translation equals its height.
        // A scroll of 0 leaves it out, and 40 px back up returns it to 0, each within 0.5 px.
        coordinator.onNestedPreScroll(content, 0, 40, new int[2]);
        settle();
        assertEquals(navigation.getHeight(), navigation.getTranslationY(), 0.5f);
        coordinator.onNestedPreScroll(content, 0, 0, new int[2]);
        settle();
        assertEquals(navigation.getHeight(), navigation.getTranslationY(), 0.5f);
        coordinator.onNestedPreScroll(content, 0, -40, new int[2]);
        settle();
        assertEquals(0f, navigation.getTranslationY(), 0.5f);
    }

    /**
     * A guest is anyone who taps btn_start on the login screen without signing in.
     */
    static HomeActivity guest() {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.btn_start);
        return next(login, HomeActivity.class);
    }

    /**
     * Wraps the checked exception so tests and lambdas can call this without a throws clause.
     */
    static HomeActivity customer(String name) {
        try {
            return loginAs(newCustomer(name), "secret1");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Menu drawerMenu(HomeActivity home) {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
    }

    static void drawer(HomeActivity home, int item) {
        drawerMenu(home).performIdentifierAction(item, 0);
        // Running the main looper lets the fragment transaction and posted work from the drawer
        // item finish before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first showing dialog whose view with this id exists and is visible, or null, so
     * callers can both wait for a dialog and assert that none is shown.
     */
    static Dialog dialogWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null && dialog.findViewById(id).getVisibility() == View.VISIBLE) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Depth-first search that stops at the first TextView containing the text; a view that is not
     * a ViewGroup ends the loop at once.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    static void assertBackGoesHome(HomeActivity home) {
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shown(home, R.id.home_fram) instanceof HomeFragment);
    }

    /** True when the toolbar bell is the bell drawn with this unread count. */
    static boolean bell(HomeActivity home, int count) {
        // The expected bell is drawn with Converter.convertLayoutToImage for this count and
        // compared pixel by pixel with sameAs; an icon that is not a BitmapDrawable never matches.
        Drawable icon = HomeActivity.menu.findItem(R.id.notification).getIcon();
        return icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap().sameAs(((BitmapDrawable)
                Converter.convertLayoutToImage(home, count, R.drawable.ic_notifications_active_black_24dp)).getBitmap());
    }

    static void install(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        // Registers a launcher activity for the package, so package manager lookups for a launch
        // intent of that package now find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), info);
    }

    static void settle() {
        // Advances the main looper by one second of clock time, long enough for the navigation
        // bar's slide animation to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Like Runnable but allowed to throw, so test bodies with checked exceptions can run inside
     * onServer.
     */
    interface ServerBlock {
        void run() throws Exception;
    }

    /** Points the app, and the tests' server helpers, at a server stand-in started from the given seed while the block runs. */
    static void onServer(String seed, ServerBlock block) throws Exception {
        // The shared server and api.url are saved first so that the finally block can restore
        // both, even when the block fails.
        ApiServer main = server;
        String url = System.getProperty("api.url");
        // Port 0 lets the system choose a free port; the chosen one is read back to build api.url.
        server = ApiServer.start(0, seed);
        System.setProperty("api.url", "http://127.0.0.1:" + server.port() + "/api/");
        try {
            block.run();
        } finally {
            server.stop();
            server = main;
            System.setProperty("api.url", url);
        }
    }

    /** Opens a screen and goes back from it at once, then lets the screen's answer arrive. */
    static void leaveBeforeTheAnswer(HomeActivity home, String page, Runnable open) throws InterruptedException {
        // The log size before opening lets leaveBeforeAnswer look only at requests made after this
        // point.
        int logged = server.accessLog.size();
        open.run();
        // Running pending transactions attaches the fragment, so its page request is sent before
        // the screen is left.
        home.getSupportFragmentManager().executePendingTransactions();
        leaveBeforeAnswer(home, logged, page);
    }

    static long networkThreads() {
        // Counts live Volley NetworkDispatcher threads; each started RequestQueue adds its own, so
        // a rising count means new queues were started.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

}
