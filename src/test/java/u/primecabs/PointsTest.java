/*
 * Tests prime offers, rewards and the points balance, claims and wallet history under Robolectric.
 * Trips are booked and completed directly on the server with TripsTest's book and complete, and
 * redemptions and claims are seeded with post, so each test starts from known points before
 * opening a screen. The screens are then driven through HomeActivity's toolbar star, bottom
 * navigation or drawer, and the results are checked both on the views and by asking the server
 * again with post. The asserted numbers imply one point per 100 of the fare passed to book, shown
 * without a fraction, e.g. 2500 gives 25 and 999 shows ₹9.
 */
package u.primecabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static u.primecabs.TripsTest.book;
import static u.primecabs.TripsTest.cell;
import static u.primecabs.TripsTest.complete;
import static u.primecabs.TripsTest.drawer;
import static u.primecabs.TripsTest.row;
import static u.primecabs.TripsTest.rows;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test logs in a new customer, so the points, offers and claims it checks belong to that
 * account only.
 */
public class PointsTest extends AppTestBase {

    @Test
    public void bookNowOnAPrimeOfferCarriesItIntoTheBooking() throws Exception {
        HomeActivity home = loginAs(newCustomer("Omar"), "secret1");
        // The prime cab tab opens the offers list; the server has two offers for a new customer.
        click(home, R.id.navigation_primecab);
        assertTrue(shown(home, R.id.home_fram) instanceof PrimeOffersFragment);
        waitFor(() -> rows(home, R.id.recycler_prime_offers) == 2);
        assertEquals("PRIME OFFERS", HomeActivity.title_main.getText().toString());
        assertEquals("Weekend Getaway", cell(home, R.id.recycler_prime_offers, 0, R.id.offer_title));

        // Row 0's offer button opens a dialog whose yes button reads "Book Now".
        row(home, R.id.recycler_prime_offers, 0).findViewById(R.id.btn_send_offer_request).performClick();
        Button bookNow = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_yes);
        assertEquals("Book Now", bookNow.getText().toString());
        bookNow.performClick();
        assertTrue(shown(home, R.id.home_fram) instanceof HomeFragment);

        // Booking an offer fills the destination on HomeFragment; the wait covers its asynchronous
        // loading.
        waitFor(() -> HomeFragment.txt_to.getText().length() > 0);
        click(home, R.id.btn_find_car_airport);
        // The find-car dialog needs a date and a time, each chosen by pressing OK on its picker
        // before searching.
        Dialog when = ShadowDialog.getLatestDialog();
        when.findViewById(R.id.btn_from_date).performClick();
        pickerOk();
        when.findViewById(R.id.btn_from_time).performClick();
        pickerOk();
        when.findViewById(R.id.btn_dialog_find_car).performClick();
        assertTrue(shown(home, R.id.home_fram) instanceof CarSelectFragment);
        waitFor(() -> rows(home, R.id.cars_recycler) > 0);
        row(home, R.id.cars_recycler, 0).findViewById(R.id.book_now).performClick();
        assertTrue(shown(home, R.id.home_fram) instanceof CarViewFragment);
        assertEquals("Weekend Getaway", text(home, R.id.txt_offer_title));
        // The offer travels through the car choice into the trip's booking preferences as offer_id
        // "1".
        assertEquals("1", prefs("trip_booking").getString("offer_id", ""));
    }

    @Test
    public void collectingARewardSendsTheRequestAndSaysSo() throws Exception {
        HomeActivity home = loginAs(newCustomer("Cleo"), "secret1");
        String me = prefs("user_login").getString("customer_id", "");
        star(home);
        click(home, R.id.btn_your_rewards);
        // Row 1 only shows "Collect This Offer" once the list has loaded and the offer has not
        // been requested.
        waitFor(() -> "Collect This Offer".equals(cell(home, R.id.recycler_point, 1, R.id.btn_send_offer_request)));
        assertEquals("Ride and Collect", cell(home, R.id.recycler_point, 1, R.id.offer_title));

        row(home, R.id.recycler_point, 1).findViewById(R.id.btn_send_offer_request).performClick();
        // The shared loading layout going GONE marks that the request's answer has been handled.
        waitFor(() -> HomeActivity.linearLayout.getVisibility() == View.GONE);
        assertEquals("Request Sended Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("* Requested For Collect", cell(home, R.id.recycler_point, 1, R.id.txt_offer_status));
        assertEquals(View.GONE, row(home, R.id.recycler_point, 1).findViewById(R.id.btn_send_offer_request).getVisibility());
        // The server's own list now reports offer_status "1" for the requested offer.
        JSONObject offer = new JSONObject(post("get_exclusive_offers.php", "customer_id=" + me + "&from=rewards")).getJSONArray("result").getJSONObject(1);
        assertEquals("1", offer.getString("offer_status"));
        // Requesting the same offer a second time is refused.
        assertTrue(post("add_offer_request.php", "user_id=" + me + "&offer_id=2").contains("Offer Already Requested"));
    }

    @Test
    public void starShowsRidePointsLessClaimsAndClaimsThemAsPending() throws Exception {
        HomeActivity home = loginAs(newCustomer("Pooja"), "secret1");
        String me = prefs("user_login").getString("customer_id", "");
        // A 2500 fare gives 25 points; redeeming 2.5 leaves 25 - 2.5 = 22.5.
        String trip = book(me, "1", "1", "2500");
        complete(trip, "1");
        redeem(me, trip, "2.5");

        star(home);
        // The points screen hides the main toolbar; going home shows it again.
        assertEquals(View.GONE, HomeActivity.toolbar.getVisibility());
        waitFor(() -> text(home, R.id.point).equals("₹22.5"));
        click(home, R.id.claim_point);
        // A claim takes the whole balance, so the claim button disappears and the balance drops to
        // ₹0.
        waitFor(() -> home.findViewById(R.id.claim_point).getVisibility() == View.GONE && text(home, R.id.point).equals("₹0"));
        assertEquals("Note :- 22.5 point Requested for Claim", text(home, R.id.point_note));
        // The server keeps the pending claim for the full 22.5.
        assertTrue(post("check_point_claim_request.php", "user_id=" + me).contains("\"point\":\"22.5\""));

        click(home, R.id.navigation_home);
        assertTrue(shown(home, R.id.home_fram) instanceof HomeFragment);
        assertEquals(View.VISIBLE, HomeActivity.toolbar.getVisibility());
    }

    @Test
    public void walletTabsListRedemptionsAndClaimsWithTheirTotals() throws Exception {
        HomeActivity home = loginAs(newCustomer("Wasim"), "secret1");
        String me = prefs("user_login").getString("customer_id", "");
        // A 3800 fare gives 38 points, enough for the two redemptions and the 12.5 claim below.
        String trip = book(me, "2", "2", "3800");
        complete(trip, "2");
        redeem(me, trip, "2.5");
        redeem(me, trip, "3");
        // status=0 records a pending claim, while redeem's status=1 records points redeemed on a
        // trip.
        post("add_point_claim_request.php", "user_id=" + me + "&point=12.5&status=0");

        drawer(home, R.id.reffer_wallet);
        assertTrue(shown(home, R.id.home_fram) instanceof WalletHistoryFragment);
        View root = home.findViewById(R.id.viewPager2);
        // The ViewPager2 only creates its pages, and their lists only bind rows, once it is
        // measured and laid out, so it is given a full-screen size here.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        waitFor(() -> rows(home, R.id.recycler_redeam) == 2 && rows(home, R.id.recycler_claim) == 1);
        // The total is the sum of both redemptions: 2.5 + 3 = 5.5.
        assertEquals("Total Redeam Point :- 5.5", text(home, R.id.redeam_total));
        // Row 0 holds the second redemption, 3, not the first.
        assertEquals("3", cell(home, R.id.recycler_redeam, 0, R.id.point_number));
        assertEquals("Trip id:-" + trip, cell(home, R.id.recycler_redeam, 0, R.id.point_trip_id));

        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(1).select();
        assertEquals("Total Claim Point :- 12.5", text(home, R.id.claim_total));
        assertEquals("12.5", cell(home, R.id.recycler_claim, 0, R.id.point_number));
        assertEquals("Status :- Pending", cell(home, R.id.recycler_claim, 0, R.id.point_status));
    }

    @Test
    public void claimingNeedsABalanceOfTenPoints() throws Exception {
        HomeActivity home = loginAs(newCustomer("Nina"), "secret1");
        String me = prefs("user_login").getString("customer_id", "");
        String first = book(me, "1", "1", "999");
        complete(first, "1");
        star(home);
        // A 999 fare gives 9.99 points, shown as ₹9, below the claim minimum of 10.
        waitFor(() -> text(home, R.id.point).equals("₹9"));
        click(home, R.id.claim_point);
        assertEquals("Minimum 10 Points Required", ShadowToast.getTextOfLatestToast());
        // With no claim made the server reports the balance under "points"; once a claim exists it
        // reports it under "point".
        assertTrue(post("check_point_claim_request.php", "user_id=" + me).contains("\"points\":\"9\""));

        String second = book(me, "1", "1", "100");
        complete(second, "1");
        // Going home and tapping the star again reloads the balance with the new trip.
        click(home, R.id.navigation_home);
        star(home);
        // 999 + 100 = 1099 of fare now reaches ₹10, exactly the minimum, so the claim goes
        // through.
        waitFor(() -> text(home, R.id.point).equals("₹10"));
        click(home, R.id.claim_point);
        waitFor(() -> home.findViewById(R.id.claim_point).getVisibility() == View.GONE);
        assertTrue(post("check_point_claim_request.php", "user_id=" + me).contains("\"point\":\"10\""));
    }

    @Test
    public void leavingThePointsScreenBeforeTheClaimIsAnsweredIsSafe() throws Exception {
        HomeActivity home = loginAs(newCustomer("Lena"), "secret1");
        String me = prefs("user_login").getString("customer_id", "");
        complete(book(me, "1", "1", "1500"), "1");
        star(home);
        waitFor(() -> text(home, R.id.point).equals("₹15"));
        int logged = server.accessLog.size();
        home.findViewById(R.id.claim_point).performClick();
        // Popping the back stack leaves the points screen while the claim request is still in
        // flight.
        home.getSupportFragmentManager().popBackStackImmediate();
        answerArrives(logged, "add_point_claim_request.php");
        // The claim is still saved on the server after the screen is gone.
        assertTrue(post("check_point_claim_request.php", "user_id=" + me).contains("\"point\":\"15\""));
    }

    @Test
    public void primeOffersNeedALogin() {
        LoginActivity welcome = start(LoginActivity.class, null);
        click(welcome, R.id.btn_start);
        HomeActivity home = next(welcome, HomeActivity.class);
        click(home, R.id.navigation_primecab);
        // A guest has no account, so the prime cab tab starts LoginActivity with from=login_home
        // instead of showing offers.
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("login_home", login.getStringExtra("from"));
    }

    /** Taps the toolbar's star, which opens the points screen. */
    private static void star(HomeActivity home) {
        // The star is a toolbar menu item, so it is triggered through the menu rather than a view
        // click.
        HomeActivity.toolbar.getMenu().performIdentifierAction(R.id.star_point, 0);
        assertTrue(shown(home, R.id.home_fram) instanceof PointFragment);
    }

    /** Points redeemed on a booking, as the booking summary claims them (test data). */
    private static void redeem(String customer, String trip, String points) throws Exception {
        // Seeds a redemption straight on the server as a claim with status=1 tied to the trip,
        // failing the test if the server does not report success.
        assertTrue(post("add_point_claim_request.php", "user_id=" + customer + "&trip_id=" + trip + "&point=" + points
                + "&status=1&claim_info=Points+redeemed").contains("\"success\":true"));
    }

    /** Presses OK on the date or time picker that is showing. */
    private static void pickerOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the picker close and its listener update the dialog before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
