/*
 * Robolectric tests for the driver side of the app, logged in as 9876500001. Each test first
 * writes trips straight to the server's PHP endpoints through `book`, `setStatus` and
 * `clearCurrentRides`. It then drives `HomeActivity` through the drawer, list rows and Yes/No
 * dialogs, and checks the texts and visibilities the screens show. Server data carries over from
 * test to test, so each test clears or finishes the rides its checks depend on. Trips move through
 * status "3" and then "4", the same order `clearCurrentRides` uses.
 */
package u.primecabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

/** Driver 9876500001 (car 1, customer_id 1): home, start/complete, my rides, ride view, points. */
public class DriverTest extends AppTestBase {

    @Test
    public void driverHomeShowsTodaysRideOrAMessageAndTheDriverMenu() throws Exception {
        // Ends any leftover current rides so the home list starts empty and `txt_no_ride` can
        // appear.
        clearCurrentRides();
        HomeActivity home = loginAs("9876500001", "driver123");
        // The ride list arrives after login, so the test polls until the empty answer has been
        // handled and the no-ride text is visible.
        waitFor(() -> home.findViewById(R.id.txt_no_ride).getVisibility() == View.VISIBLE);

        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // Driver-only items must be visible, and the customer items in the next assertion must be
        // hidden.
        assertTrue(menu.findItem(R.id.my_poins).isVisible() && menu.findItem(R.id.my_rides).isVisible());
        assertFalse(menu.findItem(R.id.your_trip).isVisible() || menu.findItem(R.id.reffer_wallet).isVisible()
                || menu.findItem(R.id.promo_offer).isVisible());

        // A pickup at "12:0 am" is the earliest time of the day, so the Start button is expected
        // to be offered on this row.
        book(newCustomer("Homer"), LocalDate.now(), "12:0 am", "1000");
        // Reopening Home through the drawer reloads the list so that it picks up the trip booked
        // after login.
        drawer(home, R.id.home);
        View row = row(home, R.id.driver_home_recycler, 0);
        assertEquals(View.GONE, home.findViewById(R.id.txt_no_ride).getVisibility());
        assertEquals("Homer Test", text(row, R.id.my_rides_customer_name));
        assertEquals("Pune", text(row, R.id.my_rides_from_city));
        assertEquals("Mumbai", text(row, R.id.my_rides_to_city));
        assertEquals("12:0 am", text(row, R.id.my_rides_pickup_time));
        assertEquals(View.VISIBLE, row.findViewById(R.id.my_rides_start).getVisibility());
    }

    @Test
    public void driverStartsAndCompletesTheRideFromHomeAndTheCustomerSeesItCompleted() throws Exception {
        clearCurrentRides();
        String customer = newCustomer("Carla");
        book(customer, LocalDate.now(), "12:0 am", "1000");
        HomeActivity home = loginAs("9876500001", "driver123");

        // Keeps the current fragment so the wait below can tell when Home has been replaced after
        // the status change, rather than reading the old list.
        Fragment first = shown(home, R.id.home_fram);
        row(home, R.id.driver_home_recycler, 0).findViewById(R.id.my_rides_start).performClick();
        confirm("You Want To Start This Ride...");
        waitFor(() -> shown(home, R.id.home_fram) != first && hasRow(home, R.id.driver_home_recycler));
        View row = row(home, R.id.driver_home_recycler, 0);
        assertEquals(View.GONE, row.findViewById(R.id.my_rides_start).getVisibility());

        Fragment second = shown(home, R.id.home_fram);
        row.findViewById(R.id.my_rides_complete).performClick();
        confirm("You Want To Complete This Ride...");
        // After completion no current ride is left, so the replaced Home shows the no-ride text.
        waitFor(() -> shown(home, R.id.home_fram) != second && home.findViewById(R.id.txt_no_ride).getVisibility() == View.VISIBLE);

        // `book` logs the new customer in with "secret1", and that login is reused here.
        HomeActivity customerHome = loginAs(customer, "secret1");
        drawer(customerHome, R.id.your_trip);
        // Polls the activity's static loader view until the trip list has loaded.
        waitFor(() -> HomeActivity.linearLayout.getVisibility() == View.GONE);
        click(customerHome, R.id.my_trip_txt_4);
        assertEquals("Completed", text(row(customerHome, R.id.recycler_my_trip, 0), R.id.my_trip_status));
    }

    @Test
    public void myRidesListsTheTabsAndTheRideViewStartsCompletesAndGoesBack() throws Exception {
        // Current rides are not cleared here, so `tab` picks out this test's trips by customer
        // name.
        String customer = newCustomer("Mira");
        book(customer, LocalDate.now(), "12:0 am", "1000");
        book(customer, LocalDate.now().plusDays(1), "10:30 am", "1000");
        book(customer, LocalDate.now().minusDays(1), "10:30 am", "1000");
        HomeActivity home = loginAs("9876500001", "driver123");
        drawer(home, R.id.my_rides);
        MyRidesFragment rides = (MyRidesFragment) shown(home, R.id.home_fram);

        // Per these assertions, position 2 lists tomorrow's trip, position 1 yesterday's and
        // position 0 today's.
        assertEquals(LocalDate.now().plusDays(1).toString(), tab(home, 2, "Mira Test").getTrip_from_date());
        assertEquals(LocalDate.now().minusDays(1).toString(), tab(home, 1, "Mira Test").getTrip_from_date());
        MyTripDetails today = tab(home, 0, "Mira Test");
        assertEquals(LocalDate.now().toString(), today.getTrip_from_date());

        // Clicks the row at the adapter index of today's trip, which opens its detail view.
        row(home, R.id.rides_recycler, rides.arrayList.indexOf(today)).performClick();
        assertTrue(shown(home, R.id.home_fram) instanceof MyTripViewFragment);
        assertEquals("Swift Dzire", text(home, R.id.my_trip_car_name_view));
        assertEquals("Pune", text(home, R.id.my_trip_from_city_view));
        assertEquals("Approve", text(home, R.id.my_trip_status_view));
        assertEquals(View.GONE, home.findViewById(R.id.linear_amount).getVisibility());

        // The same button starts and then completes the ride, and the status text is awaited after
        // each confirmation.
        click(home, R.id.btn_start_rides);
        confirm("You Want To Start This Ride...");
        waitFor(() -> text(home, R.id.my_trip_status_view).equals("In progress"));
        click(home, R.id.btn_start_rides);
        confirm("You Want To Complete This Ride...");
        waitFor(() -> text(home, R.id.my_trip_status_view).equals("Completed"));
        assertEquals(View.GONE, home.findViewById(R.id.btn_start_rides).getVisibility());

        // Back must return from the detail view to the rides list.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shown(home, R.id.home_fram) instanceof MyRidesFragment);
    }

    @Test
    public void driverPointsShowTheBalanceOfTheDriversRidePoints() throws Exception {
        String customer = newCustomer("Pia");
        String first = book(customer, LocalDate.now(), "12:0 am", "1000");
        // A completed ride earlier on makes the balance positive before the baseline is read.
        setStatus(first, "3");
        setStatus(first, "4");
        HomeActivity home = loginAs("9876500001", "driver123");
        // Opens points through the options menu, while the later refresh at 133 uses the drawer.
        shadowOf(home).clickMenuItem(R.id.star_point);
        assertTrue(shown(home, R.id.home_fram) instanceof PointFragment);
        waitFor(() -> balance(home) > 0);
        double before = balance(home);

        String second = book(customer, LocalDate.now(), "12:0 am", "2500");
        setStatus(second, "3");
        setStatus(second, "4");
        drawer(home, R.id.my_poins);
        // Expects exactly 1% of the second trip's 2500 amount to be added: 2500 gives 25.
        waitFor(() -> balance(home) == before + 25);
        assertEquals(View.GONE, home.findViewById(R.id.claim_point).getVisibility());
    }

    @Test
    public void ridesAreSortedByDayAndStatus() throws Exception {
        String customer = newCustomer("Sort");
        // A ride started yesterday and left at "3" is expected on tab 0 together with today's
        // rides.
        String startedYesterday = book(customer, LocalDate.now().minusDays(1), "8:0 pm", "1000");
        setStatus(startedYesterday, "3");
        String completedToday = book(customer, LocalDate.now(), "12:0 am", "1000");
        setStatus(completedToday, "3");
        setStatus(completedToday, "4");
        HomeActivity home = loginAs("9876500001", "driver123");
        drawer(home, R.id.my_rides);

        assertEquals(startedYesterday, tab(home, 0, "Sort Test").getTrip_id());
        assertEquals(completedToday, tab(home, 1, "Sort Test").getTrip_id());
        // Neither trip appears on tab 2, so `tab` returns null.
        assertEquals(null, tab(home, 2, "Sort Test"));
        // Finishes the started ride so it does not stay current for later tests.
        setStatus(startedYesterday, "4");
    }

    @Test
    public void startIsRefusedBeforeThePickupTimeComparedAsPaddedTime() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is now 9 o'clock: "9:mm:00" is text-greater than a 10 am pickup, "09:mm:00" is not.
        int offset = 9 - ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // The offset runs from 9 (UTC hour 0) down to -14 (UTC hour 23). Offsets below -12 wrap by
        // a day, for example UTC 22 gives -13, then 11, and 22+11 reads 9 o'clock. The zone is set
        // before `LocalDate.now()` is used, so the booking day matches the shifted clock.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset < -12 ? offset + 24 : offset)));
        String trip = null;
        try {
            clearCurrentRides();
            trip = book(newCustomer("Early"), LocalDate.now(), "10:30 am", "1000");
            HomeActivity home = loginAs("9876500001", "driver123");
            Dialog shownBefore = ShadowDialog.getLatestDialog();
            row(home, R.id.driver_home_recycler, 0).findViewById(R.id.my_rides_start).performClick();
            assertEquals("This Ride Is Starting From 10:30 am", ShadowToast.getTextOfLatestToast());
            assertTrue(ShadowDialog.getLatestDialog() == shownBefore);
        } finally {
            // Restores the zone and pushes the trip through "3" and "4" even when an assertion
            // fails, so later tests are unaffected.
            TimeZone.setDefault(zone);
            if (trip != null) {
                setStatus(trip, "3");
                setStatus(trip, "4");
            }
        }
    }

    @Test
    public void leavingMyRidesBeforeTheRidesArriveIsSafe() throws Exception {
        clearCurrentRides();
        HomeActivity home = loginAs("9876500001", "driver123");
        waitFor(() -> home.findViewById(R.id.txt_no_ride).getVisibility() == View.VISIBLE);
        // Marks the access log so that only requests made after this point are counted.
        int logged = server.accessLog.size();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.my_rides, 0);
        home.getSupportFragmentManager().executePendingTransactions();
        MyRidesFragment rides = (MyRidesFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_fram);
        // One task at a time, until the spinner's first selection sends the request, so its answer is not yet handled.
        for (int i = 0; i < 100 && rides.arrayList == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Leaves My rides while the request sent by the spinner is still unanswered.
        home.getSupportFragmentManager().popBackStackImmediate();
        // Waits for at least two `driver_rides.php` requests after the mark before continuing.
        waitFor(() -> requestsSince(logged).stream().filter(l -> l.contains("driver_rides.php")).count() >= 2);
        // Gives the late answer time to arrive, and `idle` then delivers it after the fragment has
        // gone. The test passes if nothing fails and Home is shown.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home, R.id.home_fram) instanceof DriverHomeFragment);
    }

    /** Books a One Way trip with car 1 (driver 1) for the customer, as the app's add_trip sends it; returns its trip_id. */
    static String book(String phone, LocalDate day, String time, String amount) throws Exception {
        // Logs in as the customer with "secret1" to get the `customer_id` that `add_trip` needs.
        String id = json("login.php", "username=" + phone + "&password=secret1").getJSONObject("result").getString("customer_id");
        // Month and day are sent without zero padding, and spaces in the time become '+' as in
        // form encoding.
        JSONObject answer = json("add_trip.php", "user_id=" + id + "&driver_id=1&car_id=1&trip_type=One+Way&from_city=Pune&to_city=Mumbai"
                + "&trip_from_date=" + day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth() + "&trip_to_date=&trip_from_time="
                + time.replace(" ", "+") + "&trip_to_time=&pickup_address=Station&destination_address=Airport&no_of_member=2&total_amount=" + amount
                + "&advanced_payment=500&received_amount=500&discount_amount=0&point_claim=0&other_city=");
        return answer.getString("trip_id");
    }

    static void setStatus(String trip, String status) throws Exception {
        // Sends the status change for driver 1 with empty `customer_id` and `registration_ids`.
        json("driver_my_rides_status.php", "trip_id=" + trip + "&status=" + status + "&driver_id=1&customer_id=&registration_ids=");
    }

    /** Finishes every current ride of driver 1 left by earlier tests, so the home shows only this test's ride. */
    static void clearCurrentRides() throws Exception {
        // `optJSONArray` gives null when `result` is absent or not an array, and the loop
        // condition then skips all work.
        JSONArray rides = json("driver_rides.php?driver_id=1&trip_type=1", "").optJSONArray("result");
        for (int i = 0; rides != null && i < rides.length(); i++) {
            JSONObject ride = rides.getJSONObject(i);
            // Rides at "2" are first moved to "3", so every ride reaches "4" through "3".
            if (ride.getString("status").equals("2")) {
                setStatus(ride.getString("trip_id"), "3");
            }
            setStatus(ride.getString("trip_id"), "4");
        }
    }

    static JSONObject json(String endpoint, String body) throws Exception {
        return new JSONObject(post(endpoint, body));
    }

    static void drawer(HomeActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The fragment returned by `shown` is discarded, and the call is made only for what it
        // does while finding the fragment.
        shown(home, R.id.home_fram);
    }

    /** Presses Yes in the confirmation dialog that shows the message; the dialog must close. */
    static void confirm(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must still be open and must carry the expected text before Yes is
        // pressed.
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(R.id.dialog_txt_message)).getText().toString());
        dialog.findViewById(R.id.dialog_btn_yes).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Picks a My rides spinner entry and returns the loaded ride of that customer (null when none). */
    static MyTripDetails tab(HomeActivity home, int position, String customer) {
        MyRidesFragment rides = (MyRidesFragment) shown(home, R.id.home_fram);
        // Waits for the first load before changing the selection, so that load cannot be mistaken
        // for the chosen tab's.
        waitFor(() -> rides.recyclerView.getAdapter() != null);
        ((Spinner) home.findViewById(R.id.rides_spinner)).setSelection(position);
        // The adapter's type must match the chosen spinner entry and the loader must be hidden, so
        // `arrayList` belongs to that tab.
        waitFor(() -> rides.recyclerView.getAdapter() != null && ((RecyclerMyRidesAdapter) rides.recyclerView.getAdapter()).type
                .equals(rides.spin[position]) && rides.linearLayout.getVisibility() == View.GONE);
        for (MyTripDetails ride : rides.arrayList) {
            // The first ride whose `getFirst_name` equals the given text exactly wins.
            if (ride.customerDetails.getFirst_name().equals(customer)) {
                return ride;
            }
        }
        return null;
    }

    static boolean hasRow(HomeActivity home, int recycler) {
        RecyclerView list = home.findViewById(recycler);
        return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
    }

    /** Waits for the list to fill, lays it out as the screen would and returns the row at the position. */
    static View row(HomeActivity home, int recycler, int position) {
        waitFor(() -> hasRow(home, recycler));
        RecyclerView list = home.findViewById(recycler);
        // Scrolls first so the position falls in the laid-out range.
        list.scrollToPosition(position);
        // Measures at a fixed 480×800 and lays out so that view holders are bound.
        // `findViewHolderForAdapterPosition` returns null for unbound positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static double balance(HomeActivity home) {
        // Strips any leading non-digit label, for example "Points 25.0" becomes "25.0". An empty
        // remainder counts as 0.
        String shown = text(home, R.id.point).replaceAll("^[^0-9]*", "");
        return shown.isEmpty() ? 0 : Double.parseDouble(shown);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
