/*
 * Books trips through the home screens end to end against the test server. It covers one-way,
 * round-trip, airport and sharing searches, the car list, and the summary with offers, points and
 * edited times. It also covers the payment callbacks and the thank-you screen. Each test logs in a
 * fresh customer, waits for the default route to load, and then drives dialogs, pickers and lists
 * through the helpers at the end. Those helpers click, idle the main looper and lay out rows so
 * that list items exist. Payment results are played by calling the activity's payment callbacks
 * directly once the checkout activity has been started.
 */
package u.primecabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalDateTime;

public class BookingTest extends AppTestBase {

    @Test
    public void oneWayTripListsTheRouteCars() throws Exception {
        HomeActivity home = loginAs(newCustomer("Oneway"), "secret1");
        // The home screen loads its default route from the server, so waiting for the destination
        // Mumbai means the one-way form is ready.
        waitFor(() -> text(home, R.id.txt_to_airport).equals("Mumbai"));
        assertEquals("Pune", text(home, R.id.txt_from_airport));

        pickCity(home, R.id.linear_to_airport, "pun");
        // Pune at both ends is refused with a toast before any car search is made.
        click(home, R.id.btn_find_car_airport);
        assertEquals("Please Select different City", ShadowToast.getTextOfLatestToast());

        pickCity(home, R.id.linear_to_airport, "nas");
        assertEquals("Nashik", text(home, R.id.txt_to_airport));
        // The swap button exchanges both cities, so Pune to Nashik becomes Nashik to Pune.
        click(home, R.id.img_change_airport);
        assertEquals("Nashik", text(home, R.id.txt_from_airport));
        assertEquals("Pune", text(home, R.id.txt_to_airport));

        Dialog when = findCar(home, LocalDate.now().plusDays(2), 9, 5);
        // The time button shows hour:minute without zero padding, plus am or pm, so 9:05 reads
        // "9:5 am".
        assertEquals("9:5 am", ((TextView) when.findViewById(R.id.btn_from_time)).getText().toString());
        RecyclerView cars = carList(home);
        // The search stores its origin in trip_data after the swap, so Nashik is the from-city.
        assertEquals("Nashik", prefs("trip_data").getString("from_city", ""));
        assertEquals("Swift Dzire", rowText(cars, 0, R.id.car_name));
        // The name and price of the first row come from the test server's car data for this route.
        assertEquals("₹2500", rowText(cars, 0, R.id.car_price));
    }

    @Test
    public void roundTripSummaryChargesEachDay() throws Exception {
        HomeActivity home = loginAs(newCustomer("Round"), "secret1");
        waitFor(() -> text(home, R.id.txt_to_airport).equals("Mumbai"));
        // A round trip needs a to-date and a to-time, which findCar fills from its extra
        // arguments.
        click(home, R.id.radio_round_trip);
        type(home, R.id.edt_other_city, "Lonavala");
        LocalDate from = LocalDate.now().plusDays(2);
        Dialog when = findCar(home, from, 7, 0, from.plusDays(2), 20, 0);
        // A valid search closes the date dialog.
        assertFalse(when.isShowing());
        assertEquals("Lonavala", prefs("trip_data").getString("other_city", ""));

        RecyclerView cars = carList(home);
        // The asterisk marks a per-day price. Three days at 2200 make the 6600 total checked
        // below.
        assertEquals("₹2200*", rowText(cars, 0, R.id.car_price));
        row(cars, 0).findViewById(R.id.book_now).performClick();
        idle();
        assertTrue(shown(home, R.id.home_fram) instanceof CarViewFragment);
        // From day D to day D+2 counts as 3 days with both ends included, so the total is 3 × 2200
        // = 6600.
        assertEquals("Total days: 3", text(home, R.id.days_count));
        assertEquals("Total Price : ₹6600", text(home, R.id.car_price_view));
        // The summary shows the date as day-month-year and 20:00 as "8:0 pm", without zero
        // padding.
        assertEquals(dmy(from.plusDays(2)) + ", 8:0 pm", text(home, R.id.to_date_time_view));
    }

    @Test
    public void airportTripAsksOnlyTheCityAddressAndIsBooked() throws Exception {
        HomeActivity home = loginAs(newCustomer("Airport"), "secret1");
        click(home, R.id.navigation_Air_Port);
        // The airport tab opens a dialog asking for the direction, and choosing from-airport opens
        // AirPortFragment.
        ShadowDialog.getLatestDialog().findViewById(R.id.from_airport).performClick();
        idle();
        assertTrue(shown(home, R.id.home_fram) instanceof AirPortFragment);
        waitFor(() -> text(home, R.id.txt_from_airport).equals("Pune Airport"));
        assertEquals("PNQ", text(home, R.id.txt_from_short_airport));

        LocalDate day = LocalDate.now().plusDays(3);
        findCar(home, day, 18, 30);
        RecyclerView cars = carList(home);
        assertEquals("₹1200", rowText(cars, 0, R.id.car_price));
        row(cars, 0).findViewById(R.id.book_now).performClick();
        idle();
        assertEquals(dmy(day) + ", 6:30 pm", text(home, R.id.from_date_time_view));
        // When the trip starts at the airport, the pickup field is hidden, and the airport's name
        // is stored as the pickup address.
        assertEquals(View.GONE, home.findViewById(R.id.from_address_view).getVisibility());

        type(home, R.id.number_of_member, "2");
        click(home, R.id.btn_confirm);
        // Only the destination address is asked for. The member count is filled first so that this
        // is the first error shown.
        assertEquals("Please Enter Address", error(home, R.id.to_address_view));
        type(home, R.id.to_address_view, "5 Hill Road, Pune");
        // The given payment id is passed to onPaymentSuccess, after which the trip is stored and
        // the thank-you screen shows.
        confirmAndPay(home, "pay_airport");
        waitFor(() -> shown(home, R.id.home_fram) instanceof ThankYouFragment);
        // Status "2" is the list a paid booking lands in.
        JSONObject trip = trips("2").getJSONArray("result").getJSONObject(0);
        assertEquals("Pune Airport", trip.getString("pickup_address"));
        assertEquals("5 Hill Road, Pune", trip.getString("destination_address"));
    }

    @Test
    public void carListBooksTheCarWithAnAdminOfferAndRefreshes() throws Exception {
        HomeActivity home = loginAs(newCustomer("Cars"), "secret1");
        waitFor(() -> text(home, R.id.txt_to_airport).equals("Mumbai"));
        findCar(home, LocalDate.now().plusDays(2), 11, 0);
        RecyclerView cars = carList(home);
        // A row's offer count arrives after the list itself, so the test waits for the second
        // row's count.
        waitFor(() -> rowText(cars, 1, R.id.cars_total_offers).equals("2 Offers"));
        RecyclerView.Adapter<?> before = cars.getAdapter();
        SwipeRefreshLayout refresh = home.findViewById(R.id.refresh);
        // SwipeRefreshLayout has no public way to fire its listener, so the field holding it is
        // read by reflection to play a pull-to-refresh.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // A different adapter object proves the list was rebuilt, and the row and offer counts
        // must come back the same.
        waitFor(() -> cars.getAdapter() != before && cars.getAdapter().getItemCount() == 3
                && rowText(cars, 1, R.id.cars_total_offers).equals("2 Offers"));

        applyTenPercentOffer(cars, 1);
        assertTrue(shown(home, R.id.home_fram) instanceof CarViewFragment);
        assertEquals("Toyota Innova", text(home, R.id.car_name_view));
        assertEquals("10 Percent Off", text(home, R.id.txt_offer_title));
        // Booking the second car stores its driver, id 2, in trip_booking.
        assertEquals("2", prefs("trip_booking").getString("driver_id", ""));
    }

    @Test
    public void summaryTakesOfferPointsNewTimeAndChecksTheInput() throws Exception {
        HomeActivity home = loginAs(newCustomer("Summary"), "secret1");
        // givePoints completes a ₹2500 trip for this customer, which leaves 25 points to redeem.
        givePoints();
        LocalDate day = LocalDate.now().plusDays(2);
        toSummary(home, day, 0);

        click(home, R.id.btn_add_offer);
        assertTrue(shown(home, R.id.home_fram) instanceof PrimeOffersFragment);
        RecyclerView offers = home.findViewById(R.id.recycler_prime_offers);
        // The offers screen lists 2 offers. Sending the first and confirming it returns to the
        // summary showing that offer's title.
        waitFor(() -> offers.getAdapter() != null && offers.getAdapter().getItemCount() == 2);
        row(offers, 0).findViewById(R.id.btn_send_offer_request).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_yes).performClick();
        idle();
        assertTrue(shown(home, R.id.home_fram) instanceof CarViewFragment);
        assertEquals("Weekend Getaway", text(home, R.id.txt_offer_title));

        waitFor(() -> home.findViewById(R.id.card_check).getVisibility() == View.VISIBLE);
        // The redeem option appears once the points have loaded, and shows the balance in
        // brackets.
        assertEquals("Redeem Points (25)", text(home, R.id.add_point_check));
        click(home, R.id.add_point_check);

        click(home, R.id.calender_btn);
        Dialog edit = ShadowDialog.getLatestDialog();
        setTime(edit, R.id.btn_from_time, 16, 45);
        edit.findViewById(R.id.btn_dialog_find_car).performClick();
        assertFalse(edit.isShowing());
        // After an edit, the from date reads year-month-day rather than the day-month-year of the
        // first summary.
        assertEquals(day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth() + ", 4:45 pm", text(home, R.id.from_date_time_view));
        // One hour ahead is inside the 2-hour minimum the dialog enforces, so the change is
        // refused and the dialog stays open.
        LocalDateTime soon = LocalDateTime.now().plusHours(1);
        click(home, R.id.calender_btn);
        Dialog early = ShadowDialog.getLatestDialog();
        // The dialog reopens with the last time that was accepted, 4:45 pm.
        assertEquals("4:45 pm", dialogText(early, R.id.btn_from_time));
        setDate(early, R.id.btn_from_date, soon.toLocalDate());
        setTime(early, R.id.btn_from_time, soon.getHour(), soon.getMinute());
        early.findViewById(R.id.btn_dialog_find_car).performClick();
        assertEquals("Please Select Time After 2 Hours", ShadowToast.getTextOfLatestToast());
        assertTrue(early.isShowing());
        early.dismiss();

        click(home, R.id.btn_confirm);
        // Member checks run empty first, then above 4, and only then the addresses: 5 fails, 3
        // passes.
        assertEquals("Please Select Number Of Persons.", error(home, R.id.number_of_member));
        type(home, R.id.number_of_member, "5");
        click(home, R.id.btn_confirm);
        assertEquals("You Can't Add More Than 4 Persons", error(home, R.id.number_of_member));
        type(home, R.id.number_of_member, "3");
        click(home, R.id.btn_confirm);
        assertEquals("Please Enter Address", error(home, R.id.from_address_view));
        // A missing pickup address gives both a field error and a toast.
        assertEquals("Please Enter Address.", ShadowToast.getTextOfLatestToast());
        type(home, R.id.from_address_view, "1 MG Road");
        type(home, R.id.to_address_view, "2 Marine Drive");
        click(home, R.id.btn_confirm);

        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("2500", dialogText(confirm, R.id.confirm_total_amount));
        assertEquals("Weekend Getaway", dialogText(confirm, R.id.offer_summery));
        assertEquals("10% Of 25 Points", dialogText(confirm, R.id.confirm_offer));
        // 2.5 is 10% of the 25 points.
        assertEquals("2.5", dialogText(confirm, R.id.confirm_offer_amount));
        // 1997.5 equals 2500 − 500 advance − 2.5 points, the same remainder
        // paidBookingIsStoredWithTheDriverAndThanked gets with no offer.
        assertEquals("1997.5", dialogText(confirm, R.id.confirm_remaining_amount));
    }

    @Test
    public void paidBookingIsStoredWithTheDriverAndThanked() throws Exception {
        HomeActivity home = loginAs(newCustomer("Pay"), "secret1");
        givePoints();
        toSummary(home, LocalDate.now().plusDays(4), 0);
        waitFor(() -> home.findViewById(R.id.card_check).getVisibility() == View.VISIBLE);
        click(home, R.id.add_point_check);
        LocalDateTime soon = LocalDateTime.now().plusHours(1);
        click(home, R.id.calender_btn);
        Dialog early = ShadowDialog.getLatestDialog();
        setDate(early, R.id.btn_from_date, soon.toLocalDate());
        setTime(early, R.id.btn_from_time, soon.getHour(), soon.getMinute());
        early.findViewById(R.id.btn_dialog_find_car).performClick();
        assertEquals("Please Select Time After 2 Hours", ShadowToast.getTextOfLatestToast());
        // cancel closes the dialog as dismiss does. The rejected time leaves the trip date
        // unchanged, as the trip_from_date check below shows.
        early.cancel();
        type(home, R.id.number_of_member, "2");
        type(home, R.id.from_address_view, "1 MG Road");
        type(home, R.id.to_address_view, "2 Marine Drive");
        confirmAndPay(home, null);

        // A payment error shows its text and stores no trip.
        home.onPaymentError(0, "Payment cancelled by user");
        assertEquals("Payment cancelled by user", ShadowToast.getTextOfLatestToast());
        // success false from the status 2 list means nothing has been booked yet.
        assertFalse(trips("2").getBoolean("success"));

        home.onPaymentSuccess("pay_test_1");
        waitFor(() -> shown(home, R.id.home_fram) instanceof ThankYouFragment);
        JSONObject trip = trips("2").getJSONArray("result").getJSONObject(0);
        assertEquals("1", trip.getString("driver_id"));
        assertEquals(LocalDate.now().plusDays(4).toString(), trip.getString("trip_from_date"));
        // The thank-you text embeds the server's new trip id, so the id is read from the stored
        // trip first.
        assertEquals("₹500 paid in advance. Your booking id is " + trip.getString("trip_id") + ".", text(home, R.id.thanks_msg));
        assertEquals("₹2500", text(home, R.id.ride_price));
        assertEquals("₹500", text(home, R.id.advance_amount));
        // 1997.5 = 2500 − 500 advance − 2.5 points.
        assertEquals("₹1997.5", text(home, R.id.pay_amount));
        assertEquals(View.VISIBLE, home.findViewById(R.id.point_linear).getVisibility());
        assertEquals("₹2.5", text(home, R.id.point_claim));
        assertEquals("10% Of 25 Points", text(home, R.id.point_info));
        // Point use is recorded on the server after booking, so the history is polled until the
        // 2.5 appears.
        waitFor(() -> post("get_point_history.php", "user_id=" + customerId()).contains("\"points\":\"2.5\""));

        click(home, R.id.view_trips);
        assertTrue(shown(home, R.id.home_fram) instanceof MyTripFragment);
    }

    @Test
    public void sharingTripIsStoredAndListed() throws Exception {
        HomeActivity home = loginAs(newCustomer("Share"), "secret1");
        waitFor(() -> text(home, R.id.txt_to_airport).equals("Mumbai"));
        // A sharing search asks only for the from date and time, and leads to a confirmation
        // screen instead of a car list.
        sharing(home, "3");
        LocalDate day = LocalDate.now().plusDays(1);
        findCar(home, day, 8, 15);
        assertTrue(shown(home, R.id.home_fram) instanceof SharingConfirmationFragment);
        assertEquals("Swargate", text(home, R.id.from_point));
        assertEquals("3", text(home, R.id.member));

        click(home, R.id.sharing_confirm);
        Dialog sure = ShadowDialog.getLatestDialog();
        assertEquals("Confirm Your Trip", dialogText(sure, R.id.dialog_txt_title));
        sure.findViewById(R.id.dialog_btn_yes).performClick();
        // Confirming stores the trip and opens MyTripFragment. Sharing trips are read back from
        // status 1, not 2.
        waitFor(() -> shown(home, R.id.home_fram) instanceof MyTripFragment);
        assertFalse(sure.isShowing());
        JSONObject trip = trips("1").getJSONArray("result").getJSONObject(0);
        assertEquals("Sharing", trip.getString("trip_type"));
        assertEquals("Swargate", trip.getString("pickup_address"));
        assertEquals(day.toString(), trip.getString("trip_from_date"));
    }

    @Test
    public void guestIsSentToLoginToBookOrShare() {
        // Started with no intent, the login screen offers btn_start, which enters the home screen
        // without an account.
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.btn_start);
        HomeActivity home = next(login, HomeActivity.class);
        waitFor(() -> text(home, R.id.txt_to_airport).equals("Mumbai"));
        findCar(home, LocalDate.now().plusDays(2), 10, 0);
        row(carList(home), 0).findViewById(R.id.book_now).performClick();
        // Booking as a guest starts LoginActivity with from=login_home instead of opening the
        // summary.
        assertLoginStarted(home);

        // A new home activity is started directly for the sharing half, because the first one has
        // handed over to login.
        HomeActivity again = start(HomeActivity.class, null);
        waitFor(() -> text(again, R.id.txt_to_airport).equals("Mumbai"));
        sharing(again, "2");
        findCar(again, LocalDate.now().plusDays(1), 8, 0);
        click(again, R.id.sharing_confirm);
        assertLoginStarted(again);
    }

    @Test
    public void homeSearchChecksTellWhatIsMissing() throws Exception {
        // count_date counts days inclusively and accepts padded or unpadded months. 2024-2-28 to
        // 2024-03-01 is 3 days because 2024 has a 29 February. A reversed range or an empty date
        // gives 0.
        assertEquals(1, HomeFragment.count_date("2024-3-5", "2024-3-5"));
        assertEquals(3, HomeFragment.count_date("2024-2-28", "2024-03-01"));
        assertEquals(0, HomeFragment.count_date("2024-3-6", "2024-3-5"));
        assertEquals(0, HomeFragment.count_date("", "2024-3-5"));

        HomeActivity home = loginAs(newCustomer("Checks"), "secret1");
        waitFor(() -> text(home, R.id.txt_to_airport).equals("Mumbai"));
        click(home, R.id.radio_sharing);
        click(home, R.id.btn_find_car_airport);
        assertEquals("Please Enter Pickup Point", error(home, R.id.edt_pickup_point));
        type(home, R.id.edt_pickup_point, "Swargate");
        click(home, R.id.btn_find_car_airport);
        assertEquals("Please Enter Drop Point", error(home, R.id.edt_drop_point));
        type(home, R.id.edt_drop_point, "Dadar");
        // Zero members counts as missing.
        type(home, R.id.edt_member, "0");
        click(home, R.id.btn_find_car_airport);
        assertEquals("Please Enter Number Of Members", error(home, R.id.edt_member));

        click(home, R.id.radio_round_trip);
        click(home, R.id.btn_find_car_airport);
        Dialog when = ShadowDialog.getLatestDialog();
        View find = when.findViewById(R.id.btn_dialog_find_car);
        // The round-trip dialog checks from-date, from-time, to-date and to-time in that order,
        // and only then the order of the dates. Each click fills one more field.
        find.performClick();
        assertEquals("Select From Date First", ShadowToast.getTextOfLatestToast());
        LocalDate day = LocalDate.now().plusDays(5);
        setDate(when, R.id.btn_from_date, day);
        find.performClick();
        assertEquals("Select From Time First", ShadowToast.getTextOfLatestToast());
        setTime(when, R.id.btn_from_time, 9, 0);
        find.performClick();
        assertEquals("Select to Date First", ShadowToast.getTextOfLatestToast());
        // A to-date before the from-date is accepted by the picker and refused only at submit,
        // which keeps the dialog open.
        setDate(when, R.id.btn_to_date, day.minusDays(1));
        find.performClick();
        assertEquals("Select To Time First", ShadowToast.getTextOfLatestToast());
        setTime(when, R.id.btn_to_time, 18, 0);
        find.performClick();
        assertEquals("Please Select To Date After From Date", ShadowToast.getTextOfLatestToast());
        assertTrue(when.isShowing());
    }

    @Test
    public void summaryAmountsFollowEditedDaysPercentOfferAndPoints() throws Exception {
        HomeActivity home = loginAs(newCustomer("Amounts"), "secret1");
        givePoints();
        waitFor(() -> text(home, R.id.txt_to_airport).equals("Mumbai"));
        click(home, R.id.radio_round_trip);
        LocalDate from = LocalDate.now().plusDays(3);
        findCar(home, from, 9, 0, from.plusDays(2), 9, 0);
        applyTenPercentOffer(carList(home), 0);
        // Three days at 2200 with the 10% offer applied still shows 6600, so the summary total is
        // the price before any discount.
        assertEquals("Total Price : ₹6600", text(home, R.id.car_price_view));
        waitFor(() -> home.findViewById(R.id.card_check).getVisibility() == View.VISIBLE);
        click(home, R.id.add_point_check);

        type(home, R.id.number_of_member, "2");
        type(home, R.id.from_address_view, "1 MG Road");
        type(home, R.id.to_address_view, "2 Marine Drive");
        // A to-date one day before the start gives 0 days and a zero total. Payment refuses it
        // with a toast and hides the progress view again.
        editToDate(home, from.minusDays(1));
        assertEquals("Total days: 0", text(home, R.id.days_count));
        confirmAndPay(home, "pay_test_0");
        assertEquals("Total Price Can not be 0.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.findViewById(R.id.linear_home_progress).getVisibility());

        editToDate(home, from.plusDays(1));
        assertEquals("Total days: 2", text(home, R.id.days_count));
        // Moving the to-date to from+1 gives 2 days, so 2 × 2200 = 4400.
        assertEquals("Total Price : ₹4400", text(home, R.id.car_price_view));
        click(home, R.id.btn_confirm);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("4400", dialogText(confirm, R.id.confirm_total_amount));
        assertEquals("2.5", dialogText(confirm, R.id.confirm_offer_amount));
        // 3457.5 is 4400 less the 10% offer (440), the 500 advance and the 2.5 points.
        assertEquals("3457.5", dialogText(confirm, R.id.confirm_remaining_amount));
        confirm.findViewById(R.id.trip_confirm).performClick();
        home.onPaymentSuccess("pay_test_2");
        waitFor(() -> shown(home, R.id.home_fram) instanceof ThankYouFragment);
        // The stored total is the day total before any discount, 4400.
        assertEquals("4400", trips("2").getJSONArray("result").getJSONObject(0).getString("total_amount"));
    }

    @Test
    public void swappedAirportTripListsEachLegsCities() {
        HomeActivity home = loginAs(newCustomer("Swap"), "secret1");
        click(home, R.id.navigation_Air_Port);
        ShadowDialog.getLatestDialog().findViewById(R.id.from_airport).performClick();
        waitFor(() -> text(home, R.id.txt_from_airport).equals("Pune Airport"));
        // After the swap, the from leg lists ordinary cities and the to leg lists airports, so
        // "mumbai" matches only Mumbai Airport.
        click(home, R.id.img_change_airport);
        pickCity(home, R.id.linear_from_airport, "nas");
        pickCity(home, R.id.linear_to_airport, "mumbai");
        assertEquals("Nashik", text(home, R.id.txt_from_airport));
        assertEquals("Mumbai Airport", text(home, R.id.txt_to_airport));
    }

    @Test
    public void confirmBeforeTheAdvanceIsKnownOpensNoPayment() throws Exception {
        HomeActivity home = loginAs(newCustomer("Early"), "secret1");
        waitFor(() -> text(home, R.id.txt_to_airport).equals("Mumbai"));
        findCar(home, LocalDate.now().plusDays(2), 10, 0);
        row(carList(home), 0).findViewById(R.id.book_now).performClick();
        // Runs the pending fragment switch at once without idling the looper, so the
        // advance-payment answer has not arrived yet.
        home.getSupportFragmentManager().executePendingTransactions();
        type(home, R.id.number_of_member, "2");
        type(home, R.id.from_address_view, "1 MG Road");
        type(home, R.id.to_address_view, "2 Marine Drive");
        home.findViewById(R.id.btn_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.trip_confirm).performClick();
        // Confirming before the advance amount is known starts no checkout activity, and the
        // normal flow still works afterwards.
        assertNull(shadowOf(home).getNextStartedActivity());
        confirmAndPay(home, null);
    }

    @Test
    public void leavingEachBookingScreenBeforeItsAnswerArrives() throws Exception {
        HomeActivity home = loginAs(newCustomer("Leave"), "secret1");
        waitFor(() -> text(home, R.id.txt_to_airport).equals("Mumbai"));
        LocalDate day = LocalDate.now().plusDays(2);
        // The log size taken before the action marks where this request's entry will appear, so
        // leaveBeforeAnswer waits for the right one.
        int seen = server.accessLog.size();
        click(home, R.id.btn_find_car_airport);
        Dialog when = ShadowDialog.getLatestDialog();
        setDate(when, R.id.btn_from_date, day);
        setTime(when, R.id.btn_from_time, 10, 0);
        when.findViewById(R.id.btn_dialog_find_car).performClick();
        // The test passes only if answers reaching each screen after it was left throw nothing.
        leaveBeforeAnswer(home, seen, "get_cars.php");

        toSummary(home, day, 0);
        type(home, R.id.number_of_member, "2");
        type(home, R.id.from_address_view, "1 MG Road");
        type(home, R.id.to_address_view, "2 Marine Drive");
        seen = server.accessLog.size();
        confirmAndPay(home, "pay_leave");
        leaveBeforeAnswer(home, seen, "add_trip.php");

        // Pops once more to return to the home search form.
        home.getSupportFragmentManager().popBackStackImmediate();
        waitFor(() -> text(home, R.id.txt_to_airport).equals("Mumbai"));
        sharing(home, "2");
        findCar(home, day, 8, 0);
        click(home, R.id.sharing_confirm);
        seen = server.accessLog.size();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_yes).performClick();
        leaveBeforeAnswer(home, seen, "add_trip.php");
    }

    /**
     * Sets only the to-date, always at 21:00, and leaves the from fields as they were.
     */
    static void editToDate(HomeActivity home, LocalDate to) {
        click(home, R.id.calender_btn);
        Dialog edit = ShadowDialog.getLatestDialog();
        setDate(edit, R.id.btn_to_date, to);
        setTime(edit, R.id.btn_to_time, 21, 0);
        edit.findViewById(R.id.btn_dialog_find_car).performClick();
    }

    static void sharing(Activity home, String members) {
        click(home, R.id.radio_sharing);
        type(home, R.id.edt_pickup_point, "Swargate");
        type(home, R.id.edt_drop_point, "Dadar");
        type(home, R.id.edt_member, members);
    }

    /** Picks a city from the leg's picker, searching as a user types. */
    static void pickCity(Activity home, int leg, String search) {
        click(home, leg);
        Dialog cities = ShadowDialog.getLatestDialog();
        ((EditText) cities.findViewById(R.id.dialog_search)).setText(search);
        RecyclerView list = cities.findViewById(R.id.dialog_recycler);
        // Each search must narrow the list to exactly one city, so a search that is too broad
        // fails here rather than picking the wrong row.
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        // Choosing a row closes the picker.
        assertFalse(cities.isShowing());
    }

    /** Taps Find Car, fills the date and time dialog (to-date and time when given) and submits it. */
    static Dialog findCar(Activity home, LocalDate day, int hour, int minute, Object... to) {
        click(home, R.id.btn_find_car_airport);
        Dialog when = ShadowDialog.getLatestDialog();
        setDate(when, R.id.btn_from_date, day);
        setTime(when, R.id.btn_from_time, hour, minute);
        // to holds the to-date, to-hour and to-minute in that order. Other types passed here fail
        // at the casts.
        if (to.length > 0) {
            setDate(when, R.id.btn_to_date, (LocalDate) to[0]);
            setTime(when, R.id.btn_to_time, (Integer) to[1], (Integer) to[2]);
        }
        when.findViewById(R.id.btn_dialog_find_car).performClick();
        idle();
        return when;
    }

    /** Opens the row's admin offers, which list both offers, and applies the second. */
    static void applyTenPercentOffer(RecyclerView cars, int car) {
        waitFor(() -> rowText(cars, car, R.id.cars_total_offers).equals("2 Offers"));
        row(cars, car).findViewById(R.id.linear_admin_offer).performClick();
        ListView offers = ShadowDialog.getLatestDialog().findViewById(R.id.prime_offer_list);
        // The view for position 1 is built straight from the adapter, so the list needs no layout.
        // It is then passed to performItemClick as a tap would pass it.
        View second = offers.getAdapter().getView(1, null, offers);
        assertEquals(2, offers.getAdapter().getCount());
        assertEquals("10 Percent Off", ((TextView) second.findViewById(R.id.txt_prime_offer_title)).getText().toString());
        offers.performItemClick(second, 1, 0);
        Dialog sure = ShadowDialog.getLatestDialog();
        assertEquals("Sure You Want To Apply This Offer.", dialogText(sure, R.id.dialog_txt_title));
        sure.findViewById(R.id.dialog_btn_yes).performClick();
        idle();
    }

    static RecyclerView carList(HomeActivity home) {
        assertTrue(shown(home, R.id.home_fram) instanceof CarSelectFragment);
        RecyclerView cars = home.findViewById(R.id.cars_recycler);
        // The tests expect three cars per search, so a count of 3 means the list has fully loaded.
        waitFor(() -> cars.getAdapter() != null && cars.getAdapter().getItemCount() == 3);
        return cars;
    }

    /** Searches Pune to Mumbai one way and books the car in the given row. */
    static void toSummary(HomeActivity home, LocalDate day, int car) {
        // Always searches the default Pune-to-Mumbai one-way route at 10:00.
        waitFor(() -> text(home, R.id.txt_to_airport).equals("Mumbai"));
        findCar(home, day, 10, 0);
        row(carList(home), car).findViewById(R.id.book_now).performClick();
        idle();
        assertTrue(shown(home, R.id.home_fram) instanceof CarViewFragment);
    }

    /** Confirms the summary and its dialog; Razorpay's checkout opens and nothing is booked yet. */
    static void confirmAndPay(HomeActivity home, String paymentId) throws Exception {
        // Confirming before the advance amount has arrived opens no checkout, as
        // confirmBeforeTheAdvanceIsKnownOpensNoPayment shows, so this waits for "500".
        waitFor(() -> ((CarViewFragment) shown(home, R.id.home_fram)).advanced_payment.equals("500"));
        click(home, R.id.btn_confirm);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.trip_confirm).performClick();
        idle();
        assertFalse(confirm.isShowing());
        Intent checkout = shadowOf(home).getNextStartedActivity();
        assertEquals("com.razorpay.CheckoutActivity", checkout.getComponent().getClassName());
        // Opening checkout books nothing; the trip is stored only after onPaymentSuccess.
        assertFalse(trips("2").getBoolean("success"));
        // A null paymentId leaves the payment open, so the caller can play success or error
        // itself.
        if (paymentId != null) {
            home.onPaymentSuccess(paymentId);
        }
    }

    static void assertLoginStarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("login_home", intent.getStringExtra("from"));
    }

    /** Gives the signed-in customer 25 ride points: a 2500 trip that driver 1 completes (test data). */
    static void givePoints() throws Exception {
        String trip = new JSONObject(post("add_trip.php", "user_id=" + customerId() + "&driver_id=1&car_id=1&trip_type=One%20Way"
                + "&from_city=Pune&to_city=Mumbai&trip_from_date=2024-1-1&trip_from_time=9:00&total_amount=2500")).getString("trip_id");
        // Statuses are posted in order, 3 and then 4, for the same trip. The trip id comes from
        // the add_trip answer.
        post("driver_my_rides_status.php", "driver_id=1&status=3&trip_id=" + trip);
        post("driver_my_rides_status.php", "driver_id=1&status=4&trip_id=" + trip);
    }

    static JSONObject trips(String status) throws Exception {
        // Status selects which of this customer's trip lists the server returns. These tests read
        // 1 for sharing trips and 2 for booked ones.
        return new JSONObject(post("get_my_trip.php", "user_id=" + customerId() + "&status=" + status));
    }

    static String customerId() {
        return prefs("user_login").getString("customer_id", "");
    }

    static String dmy(LocalDate day) {
        // Unpadded day-month-year to match the summary's date text, for example 5-3-2024.
        return day.getDayOfMonth() + "-" + day.getMonthValue() + "-" + day.getYear();
    }

    static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out as the screen would and returns the row's view. */
    static View row(RecyclerView list, int position) {
        // Measures at 480 px wide with unbounded height so every row gets laid out. Without a
        // layout the RecyclerView creates no view holders, and findViewHolderForAdapterPosition
        // returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void setDate(Dialog dialog, int button, LocalDate date) {
        dialog.findViewById(button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months run 0–11, so LocalDate's month (1–12) is reduced by one.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // Pressing the positive button hands the date to the dialog's listener, as a user's OK
        // would.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void setTime(Dialog dialog, int button, int hour, int minute) {
        dialog.findViewById(button).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hours are given on a 24-hour clock, so 18 shows as 6 pm in the app's text.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
