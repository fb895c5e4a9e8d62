/*
 * Robolectric tests of the customer's trip screens: the trip list split into status tabs, the trip
 * detail with its receipt and rating, the ratings list, and the promo list. Each test logs a
 * customer in and creates its trips on the server with post() through book, ride and complete. It
 * then drives HomeActivity by drawer items, tab clicks and row taps. The screens load only when
 * opened, so the trips are created before their list is shown. Progress is tracked through the
 * static overlay HomeActivity.linearLayout, which is up while a list request is unanswered, and
 * through row, rows and cell, which lay a RecyclerView out so its rows can be read.
 */
package u.primecabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

public class TripsTest extends AppTestBase {

    @Test
    public void myTripsListEachStatusAndOpenATripWithItsReceipt() throws Exception {
        HomeActivity home = loginAs(newCustomer("Tara"), "secret1");
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Trips are booked under the customer id that login stored, so they appear in this
        // customer's lists.
        String me = prefs("user_login").getString("customer_id", "");
        // Four trips, one per status: with no driver the first stays Pending (1), and a driver
        // makes the others Approve (2). ride(..., "3") moves the third to In progress (3), and
        // complete takes the fourth to Completed (4).
        book(me, "3", "", "6000");
        book(me, "1", "1", "2500");
        String started = book(me, "1", "1", "2600");
        ride(started, "1", "3");
        String done = book(me, "2", "2", "3800");
        complete(done, "2");

        drawer(home, R.id.your_trip);
        // Checked at once after the drawer pick, while the list's first request is still
        // unanswered; waiting for the overlay to drop lets that answer land before the tabs are
        // used.
        assertEquals(View.VISIBLE, HomeActivity.linearLayout.getVisibility());
        waitFor(() -> HomeActivity.linearLayout.getVisibility() == View.GONE);
        assertTrue(shown(home, R.id.home_fram) instanceof MyTripFragment);
        assertEquals("Your Trip", HomeActivity.title_main.getText().toString());
        // No trip has the fifth tab's status, so its list is empty and the not-found panel shows.
        tab(home, R.id.my_trip_txt_5);
        assertEquals(View.VISIBLE, home.findViewById(R.id.linear_data_not_found).getVisibility());
        assertEquals(0, rows(home, R.id.recycler_my_trip));
        int[] tabs = {R.id.my_trip_txt_1, R.id.my_trip_txt_2, R.id.my_trip_txt_3, R.id.my_trip_txt_4};
        String[] labels = {"Pending", "Approve", "In progress", "Completed"};
        String[] cars = {"Tempo Traveller", "Swift Dzire", "Swift Dzire", "Toyota Innova"};
        // Each of the four tabs holds exactly one trip. The server lists a customer's trips newest
        // first, and only the completed one (i == 3) offers a receipt button.
        for (int i = 0; i < tabs.length; i++) {
            tab(home, tabs[i]);
            assertEquals(View.GONE, home.findViewById(R.id.linear_data_not_found).getVisibility());
            assertEquals(labels[i], cell(home, R.id.recycler_my_trip, 0, R.id.my_trip_status));
            assertEquals(1, rows(home, R.id.recycler_my_trip));
            assertEquals(cars[i], cell(home, R.id.recycler_my_trip, 0, R.id.my_trip_car_name));
            assertEquals(i == 3 ? View.VISIBLE : View.GONE, row(home, R.id.recycler_my_trip, 0).findViewById(R.id.btn_download_receipt).getVisibility());
        }

        // After the loop the fourth tab is still selected, so row 0 is the completed trip.
        row(home, R.id.recycler_my_trip, 0).findViewById(R.id.btn_download_receipt).performClick();
        assertReceiptOpened(home, done, "Toyota Innova");

        open(home, R.id.recycler_my_trip, 0);
        assertTrue(shown(home, R.id.home_fram) instanceof MyTripViewFragment);
        assertEquals("Toyota Innova", text(home, R.id.my_trip_car_name_view));
        assertEquals("Completed", text(home, R.id.my_trip_status_view));
        assertEquals("Pune", text(home, R.id.my_trip_from_city_view));
        // book() sends total 3800 and a fixed advance of 500; the amount still to pay is 3800 -
        // 500 = 3300, shown without decimals.
        assertEquals("₹3800.0", text(home, R.id.total_price));
        assertEquals("₹500.0", text(home, R.id.advance_amount));
        assertEquals("3300", text(home, R.id.pay_amount));
        // The detail screen's own receipt button must open the same receipt page as the list's
        // button.
        click(home, R.id.btn_receipt_download);
        assertReceiptOpened(home, done, "Toyota Innova");
    }

    @Test
    public void ratingACompletedTripStoresItAndListsItWithTheReviewer() throws Exception {
        HomeActivity home = loginAs(newCustomer("Rita"), "secret1");
        String me = prefs("user_login").getString("customer_id", "");
        String trip = book(me, "1", "1", "2500");
        complete(trip, "1");
        openCompletedTrip(home);
        open(home, R.id.recycler_my_trip, 0);
        assertTrue(shown(home, R.id.home_fram) instanceof MyTripViewFragment);
        assertEquals(View.VISIBLE, home.findViewById(R.id.linear_customer).getVisibility());

        ((RatingBar) home.findViewById(R.id.my_trip_rating)).setRating(4);
        type(home, R.id.my_trip_feedback, "Clean car, on time");
        // Four stars and feedback are set before submitting; on success the app toasts and moves
        // to the ratings list.
        click(home, R.id.my_trip_btn_submit);
        waitFor(() -> shown(home, R.id.home_fram) instanceof RatingAndReviewFragment);
        assertEquals("successfully Rated", ShadowToast.getTextOfLatestToast());
        // The ratings list loads after the switch, so rows are awaited. The server lists ratings
        // newest first, so row 0 is this rating.
        waitFor(() -> rows(home, R.id.recycler_rating_review) > 0);
        assertEquals("Rita Test", cell(home, R.id.recycler_rating_review, 0, R.id.rating_username));
        assertEquals("Clean car, on time", cell(home, R.id.recycler_rating_review, 0, R.id.rating_review));
        assertEquals(4f, ((RatingBar) row(home, R.id.recycler_rating_review, 0).findViewById(R.id.rating_bar)).getRating(), 0);

        openCompletedTrip(home);
        // The completed tab's row now carries the stored rating from the trip list answer.
        assertEquals(4f, ((RatingBar) row(home, R.id.recycler_my_trip, 0).findViewById(R.id.trip_ratingBar)).getRating(), 0);
        open(home, R.id.recycler_my_trip, 0);
        // The view hides submit only once it learns the trip is rated; from then on the stars and
        // the feedback are read-only.
        waitFor(() -> home.findViewById(R.id.my_trip_btn_submit).getVisibility() == View.GONE);
        RatingBar rating = home.findViewById(R.id.my_trip_rating);
        assertEquals(4f, rating.getRating(), 0);
        assertTrue(rating.isIndicator());
        assertEquals("Clean car, on time", text(home, R.id.my_trip_feedback));
        assertFalse(home.findViewById(R.id.my_trip_feedback).isEnabled());

        // The drawer's feedback item opens the same ratings list.
        drawer(home, R.id.feedback);
        assertTrue(shown(home, R.id.home_fram) instanceof RatingAndReviewFragment);
        waitFor(() -> "Rita Test".equals(cell(home, R.id.recycler_rating_review, 0, R.id.rating_username)));
    }

    @Test
    public void tripViewRatesOnlyCompletedTripsWithStarsAndAReview() throws Exception {
        HomeActivity home = loginAs(newCustomer("Vera"), "secret1");
        String me = prefs("user_login").getString("customer_id", "");
        // Driver 2 makes the trip Approve (status 2), so it is listed on the second tab.
        String trip = book(me, "2", "2", "3800");
        drawer(home, R.id.your_trip);
        waitFor(() -> HomeActivity.linearLayout.getVisibility() == View.GONE);
        tab(home, R.id.my_trip_txt_2);
        open(home, R.id.recycler_my_trip, 0);
        assertEquals("Approve", text(home, R.id.my_trip_status_view));
        // Before completion neither the rating panel nor the receipt button is shown.
        assertEquals(View.GONE, home.findViewById(R.id.linear_customer).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btn_receipt_download).getVisibility());

        // Driver 2 must match the booking, otherwise the status change is refused and ride()
        // fails.
        complete(trip, "2");
        openCompletedTrip(home);
        open(home, R.id.recycler_my_trip, 0);
        assertTrue(shown(home, R.id.home_fram) instanceof MyTripViewFragment);
        type(home, R.id.my_trip_feedback, "Fine");
        click(home, R.id.my_trip_btn_submit);
        // A submit with feedback but no stars is refused with this toast.
        assertEquals("Please Add Rating First", ShadowToast.getTextOfLatestToast());
        ((RatingBar) home.findViewById(R.id.my_trip_rating)).setRating(3);
        // Stars but empty feedback are refused with an error on the field. The server's rating
        // endpoint does not check feedback, so this refusal must happen on the device.
        type(home, R.id.my_trip_feedback, "");
        click(home, R.id.my_trip_btn_submit);
        assertEquals("Please Write Your Feedback", ((EditText) home.findViewById(R.id.my_trip_feedback)).getError().toString());
        assertTrue(shown(home, R.id.home_fram) instanceof MyTripViewFragment);
        // No rating row exists for the trip afterwards, so neither refused submit stored one.
        assertTrue(post("check_trip_rating.php", "trip_id=" + trip).contains("Not Rated Yet"));
    }

    @Test
    public void switchingTabsBeforeTheFirstAnswerListsOnlyTheLastTab() throws Exception {
        HomeActivity home = loginAs(newCustomer("Mona"), "secret1");
        String me = prefs("user_login").getString("customer_id", "");
        book(me, "3", "", "6000");
        book(me, "2", "2", "3800");
        drawer(home, R.id.your_trip);
        waitFor(() -> HomeActivity.linearLayout.getVisibility() == View.GONE);
        // Log entries from this index on belong to the two tab clicks below.
        int sent = server.accessLog.size();
        // Clicked directly rather than through tab(), so the second request goes out before the
        // first is answered.
        home.findViewById(R.id.my_trip_txt_1).performClick();
        home.findViewById(R.id.my_trip_txt_2).performClick();
        // The server logs a request as it arrives, before answering it, so two log entries do not
        // mean two answers; the pause and the overlay wait let both answers reach the app.
        waitFor(() -> requestsSince(sent).stream().filter(l -> l.contains("get_my_trip.php")).count() == 2);
        Thread.sleep(300);
        waitFor(() -> HomeActivity.linearLayout.getVisibility() == View.GONE);
        // Only the last tab's trip may be listed, whatever order the two answers arrived in.
        assertEquals(1, rows(home, R.id.recycler_my_trip));
        assertEquals("Approve", cell(home, R.id.recycler_my_trip, 0, R.id.my_trip_status));
    }

    @Test
    public void leavingATripBeforeItsRatingIsAnsweredKeepsTheAppRunning() throws Exception {
        HomeActivity home = loginAs(newCustomer("Lena"), "secret1");
        String me = prefs("user_login").getString("customer_id", "");
        complete(book(me, "1", "1", "2500"), "1");
        openCompletedTrip(home);
        open(home, R.id.recycler_my_trip, 0);
        ((RatingBar) home.findViewById(R.id.my_trip_rating)).setRating(5);
        type(home, R.id.my_trip_feedback, "Smooth ride");
        int sent = server.accessLog.size();
        home.findViewById(R.id.my_trip_btn_submit).performClick();
        // Back is pressed while the rating request is still unanswered, so its answer reaches a
        // detail view that has already been left.
        home.onBackPressed();
        answerArrives(sent, "add_rating_feedback.php");
        // After the late answer the app is still on the trip list with the overlay down.
        assertEquals(View.GONE, HomeActivity.linearLayout.getVisibility());
        assertTrue(shown(home, R.id.home_fram) instanceof MyTripFragment);
    }

    @Test
    public void promoDescriptionsOpenAndClose() throws Exception {
        HomeActivity home = loginAs(newCustomer("Pia"), "secret1");
        drawer(home, R.id.promo_offer);
        assertTrue(shown(home, R.id.home_fram) instanceof PromoCodeFragment);
        // The promo list fills only after its request is answered, so its three rows are awaited.
        waitFor(() -> rows(home, R.id.recycler_promo) == 3);
        assertEquals("First Ride", cell(home, R.id.recycler_promo, 0, R.id.promo_txt));
        View row = row(home, R.id.recycler_promo, 0);
        TextView description = row.findViewById(R.id.promo_discription);
        assertEquals(View.GONE, description.getVisibility());
        // The view button toggles the description: the first tap shows it, the second hides it
        // again.
        row.findViewById(R.id.btn_view_promo).performClick();
        assertEquals(View.VISIBLE, description.getVisibility());
        assertEquals("Use code FIRST on your first booking for Rs 100 off.", description.getText().toString());
        row.findViewById(R.id.btn_view_promo).performClick();
        assertEquals(View.GONE, description.getVisibility());
    }

    /**
     * Needs at least one completed trip for the logged-in customer; otherwise cell gives null and
     * the assertion fails.
     */
    private static void openCompletedTrip(HomeActivity home) {
        drawer(home, R.id.your_trip);
        waitFor(() -> HomeActivity.linearLayout.getVisibility() == View.GONE);
        tab(home, R.id.my_trip_txt_4);
        assertEquals("Completed", cell(home, R.id.recycler_my_trip, 0, R.id.my_trip_status));
    }

    /** Taps a status tab: the overlay shows until its answer arrives. */
    private static void tab(HomeActivity home, int tab) {
        home.findViewById(tab).performClick();
        // Read right after the click, before the looper can handle any answer, so the overlay must
        // still be up.
        assertEquals(View.VISIBLE, HomeActivity.linearLayout.getVisibility());
        waitFor(() -> HomeActivity.linearLayout.getVisibility() == View.GONE);
    }

    private static void assertReceiptOpened(HomeActivity home, String trip, String car) throws Exception {
        // peek lets waitFor poll without consuming the intent; getNextStartedActivity then removes
        // it, so a second call needs a new started activity.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The intent's URL is the receipt link the server built, and the test fetches that page
        // itself from the test server.
        String page = read((HttpURLConnection) new URL(view.getDataString()).openConnection());
        assertTrue(page.contains("<title>Receipt " + trip + "</title>"));
        assertTrue(page.contains(car));
    }

    /** Books a one-way trip for the customer as the booking screens send it (test data) and returns its id. */
    static String book(String customer, String car, String driver, String total) throws Exception {
        String answer = post("add_trip.php", "user_id=" + customer + "&trip_type=One+Way&from_city=Pune&to_city=Mumbai&trip_from_date="
                + LocalDate.now() + "&trip_from_time=10:00+am&car_id=" + car + "&driver_id=" + driver + "&total_amount=" + total
                + "&advanced_payment=500&pickup_address=Station+Road&destination_address=Marine+Drive");
        // A refused booking has no trip_id key, so getString throws and fails the test.
        return new JSONObject(answer).getString("trip_id");
    }

    /** The car's driver starts and completes the trip (test data), which earns the customer its ride points. */
    static void complete(String trip, String driver) throws Exception {
        // Order matters: the server moves a ride only from 2 to 3 and then from 3 to 4.
        ride(trip, driver, "3");
        ride(trip, driver, "4");
    }

    static void ride(String trip, String driver, String status) throws Exception {
        // A call for another driver, or one that is out of order, answers success false and fails
        // here.
        assertTrue(post("driver_my_rides_status.php", "trip_id=" + trip + "&status=" + status + "&driver_id=" + driver).contains("\"success\":true"));
    }

    private static String read(HttpURLConnection connection) throws Exception {
        // getInputStream throws for an error status, such as the 404 given for an unknown receipt,
        // so a missing receipt fails the test.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Picks a drawer item as a tap on it does; the screen it opens is created, its requests not yet answered. */
    static void drawer(HomeActivity home, int item) {
        NavigationView navigation = home.findViewById(R.id.nav_view);
        // Runs the item's selection handling as a tap would, without opening the drawer.
        navigation.getMenu().performIdentifierAction(item, 0);
        // Commits the fragment switch now, so shown() sees the new screen straight away.
        home.getSupportFragmentManager().executePendingTransactions();
    }

    /** Taps a row of the list. */
    static void open(Activity activity, int list, int position) {
        row(activity, list, position).performClick();
        // Runs the work the click posted to the main looper, such as the switch to the detail
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out as the screen would and returns the row's view. */
    static View row(Activity activity, int list, int position) {
        RecyclerView recycler = activity.findViewById(list);
        // Measuring and laying out the list at 1080 by 8000 pixels binds its rows so a holder can
        // be found; a row lying below 8000 pixels would get no holder and fail the assertion.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 8000);
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    static int rows(Activity activity, int list) {
        RecyclerView recycler = activity.findViewById(list);
        // Gives 0 while the list or its adapter is missing, so waitFor can poll before the screen
        // has loaded.
        return recycler == null || recycler.getAdapter() == null ? 0 : recycler.getAdapter().getItemCount();
    }

    /** The text of a view in a row, or null while the row is not there. */
    static String cell(Activity activity, int list, int position, int id) {
        // Null instead of an exception lets waitFor compare the cell with equals while the list is
        // still loading.
        return rows(activity, list) > position ? ((TextView) row(activity, list, position).findViewById(id)).getText().toString() : null;
    }
}
