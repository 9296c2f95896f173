/*
 * Walks the booking path from SelectLocation through the dealer list, SelectServices,
 * SelectDateAndTime and Confirmation to ShowReferenceNUmber, and through the Offers picker. Each
 * screen is started directly with the extras its caller would send. The Intent builders at the top
 * copy those callers: locationFor follows My Cars, dealerListFor passes through SelectLocation to
 * capture the Intent it really starts, dateAndTimeFor fixes dealer 501 with a chosen jobs string,
 * and confirmationForANewUser adds a real vehicle and a slot two days ahead. The static helpers
 * handle dialog steps and idle the main looper, so posted callbacks have run before the next
 * assertion. Results are checked in started Intents, on-screen text, toasts and, for saved data,
 * by posting to the server.
 */
package quabemex.in.quabemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quabemex.in.quabemex.Authentication.UserLocalStore;
import quabemex.in.quabemex.DateAndTime.SelectDateAndTime;
import quabemex.in.quabemex.DealerHelper.DealersSG;
import quabemex.in.quabemex.DealerHelper.SelectDealerList;
import quabemex.in.quabemex.Offers.Offers;
import quabemex.in.quabemex.SelectCarActivityHelper.SelectCar;
import quabemex.in.quabemex.SelectJob.SelectServices;
import quabemex.in.quabemex.SelectLocationHelper.SelectLocation;

/** Location, dealers, jobs, date and time, confirmation, offers and the booking reference. */
public class BookingTest extends AppTestBase {

    /**
     * Tapping grid items 0 and 6 produces this jobs string, as the jobs grid test checks;
     * Confirmation shows one grid entry per job, so two.
     */
    static final String JOBS = "[\"Engine oil\", \"Coolant\"]";

    /** SelectLocation as My Cars opens it for that vehicle. */
    Intent locationFor(JSONObject user, JSONObject vehicle) throws Exception {
        // SelectLocation needs both the session (id and remember_digest) and the vehicle, because
        // it builds the dealer request from both, as the location test checks.
        return new Intent(app, SelectLocation.class).putExtra("uID", user.getString("id"))
                .putExtra("uRD", user.getString("remember_digest")).putExtra("vehicle_id", vehicle.getString("id"))
                .putExtra("vehicle_man", "Honda").putExtra("vehicle_mod", "Honda City")
                .putExtra("vURL", vehicle.getString("image")).putExtra("vREG", "MH12AB1234");
    }

    /** The dealer list that SelectLocation opens for that city. */
    SelectDealerList dealersIn(String city) throws Exception {
        return start(SelectDealerList.class, dealerListFor(city));
    }

    /** The Intent with which SelectLocation opens the dealer list for that city. */
    Intent dealerListFor(String city) throws Exception {
        // A logged-in user with a vehicle comes first, because the location screen's extras are
        // built from both.
        JSONObject user = loggedInUser();
        SelectLocation location = start(SelectLocation.class, locationFor(user, vehicleOf(user)));
        type(location, R.id.etLocation, city);
        click(location, R.id.btSelectLocation);
        // Returns the Intent SelectLocation really started, so dealer tests get the same
        // DealerParam that a real tap would produce.
        return started(SelectDealerList.class);
    }

    /** SelectDateAndTime as SelectServices opens it. */
    Intent dateAndTimeFor(String jobs) {
        // Dealer 501 and location Pune are the values the jobs and date tests expect to see passed
        // on. jobs is null where this Intent is reused for SelectServices, which produces its own
        // jobs string.
        return new Intent(app, SelectDateAndTime.class).putExtra("vID", "1").putExtra("loc", "Pune")
                .putExtra("dID", "501").putExtra("vURL", "127.0.0.1:1/images/car.png").putExtra("vREG", "MH12AB1234")
                .putExtra("dName", "Pune Honda Motors").putExtra("vMan", "Honda").putExtra("vMod", "Honda City")
                .putExtra("jobs", jobs);
    }

    /** Confirmation as SelectDateAndTime opens it, for a new logged-in user's car at dealer 501. */
    Intent confirmationForANewUser() throws Exception {
        JSONObject vehicle = vehicleOf(loggedInUser());
        Calendar day = Calendar.getInstance();
        // Two days ahead keeps 10:00 more than 18 hours away whatever the current time: even just
        // before midnight it is about 34 hours ahead.
        day.add(Calendar.DATE, 2);
        // Calendar months are zero-based, hence the +1. The date is day:month:year without
        // padding, so the 5th of the third month gives 5:3 followed by the year. "10:0" is how
        // SelectDateAndTime writes 10:00, just as it writes 10:05 as "10:5".
        return dateAndTimeFor(JOBS).setClass(app, Confirmation.class).putExtra("vID", vehicle.getString("id"))
                .putExtra("vURL", vehicle.getString("image")).putExtra("time", "10:0")
                .putExtra("date", day.get(Calendar.DAY_OF_MONTH) + ":" + (day.get(Calendar.MONTH) + 1) + ":" + day.get(Calendar.YEAR));
    }

    /** Opens the address popup, types the address and confirms it. */
    static void book(Confirmation confirmation, String address) {
        // The accept button opens the address popup, which is then the latest dialog.
        click(confirmation, R.id.btAcceptCON);
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.tvAddressPopup)).setText(address);
        // Confirming the popup sends the booking, or shows a toast and keeps the popup open if the
        // address is refused.
        popup.findViewById(R.id.btpopconfirmAddress).performClick();
    }

    static void idle() {
        // Runs everything queued on the main looper, so dialogs and picker callbacks posted by a
        // click have happened before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pickDate(SelectDateAndTime screen, Calendar day) {
        click(screen, R.id.btDate);
        idle();
        // SelectDateAndTime keeps its date picker in the static dpd field, so the date is set on
        // it directly and its OK button pressed.
        SelectDateAndTime.dpd.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        SelectDateAndTime.dpd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void pickTime(SelectDateAndTime screen, int hour, int minute) {
        click(screen, R.id.btTime);
        idle();
        // After the click the time picker is the latest dialog; setting it and pressing OK runs
        // the screen's time checks as a user's choice would.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void locationOpensTheDealerListWithTheRequestAndTheVehicle() throws Exception {
        JSONObject user = loggedInUser();
        JSONObject vehicle = vehicleOf(user);
        SelectLocation location = start(SelectLocation.class, locationFor(user, vehicle));
        type(location, R.id.etLocation, "Pune");
        click(location, R.id.btSelectLocation);
        Intent dealers = started(SelectDealerList.class);
        // DealerParam carries the dealer request as JSON, built from the session and vehicle
        // extras plus the typed location.
        JSONObject request = new JSONObject(dealers.getStringExtra("DealerParam"));
        assertEquals(user.getString("id"), request.getString("user_id"));
        assertEquals(user.getString("remember_digest"), request.getString("remember_digest"));
        assertEquals(vehicle.getString("id"), request.getString("vehicle_id"));
        assertEquals("Honda", request.getString("manufacturer"));
        assertEquals("Pune", request.getString("location"));
        // The key is spelt "loactionMain", as the screen writes it.
        assertEquals("Pune", dealers.getStringExtra("loactionMain"));
        assertEquals(vehicle.getString("id"), dealers.getStringExtra("vehicle_id"));
        assertEquals(vehicle.getString("image"), dealers.getStringExtra("vURL"));
        assertEquals("MH12AB1234", dealers.getStringExtra("vREG"));
        assertEquals("Honda", dealers.getStringExtra("vMan"));
        assertEquals("Honda City", dealers.getStringExtra("vMod"));
    }

    @Test
    public void anEmptyLocationGivesAToast() {
        SelectLocation location = start(SelectLocation.class);
        click(location, R.id.btSelectLocation);
        // An empty location is refused before any Intent is started.
        assertEquals("Please Give Location", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void dealerListShowsTheMakesDealersInTheCityAndOpensTheJobs() throws Exception {
        ListView list = (ListView) dealersIn("Pune").findViewById(R.id.lvSelectDealer);
        // The list has an adapter only once the dealer load finishes, so the test waits for it;
        // Pune has two Honda dealers.
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getCount());
        DealersSG dealer = (DealersSG) list.getItemAtPosition(1);
        // Tapping row 1 opens SelectServices with that row's dealer id and name, and passes the
        // location on under the key "locationMain".
        list.performItemClick(null, 1, 1);
        Intent jobs = started(SelectServices.class);
        assertEquals(dealer.getdID(), jobs.getStringExtra("dID"));
        assertEquals(dealer.getdName(), jobs.getStringExtra("dName"));
        assertEquals("Pune", jobs.getStringExtra("locationMain"));
        assertEquals("Honda City", jobs.getStringExtra("vMod"));
    }

    @Test
    public void aCityWithoutADealerForTheMakeShowsComingSoon() throws Exception {
        SelectDealerList dealers = dealersIn("Mumbai");
        // With no Honda dealer in Mumbai an AlertDialog appears; the wait also checks its message,
        // so it ends only once that dialog is up.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("coming to a dealership"));
        // The negative button closes the dialog and finishes the dealer list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(dealers.isFinishing());
    }

    @Test
    public void dealerListAndOffersRecreatedWhileLoadingDropTheOldLoad() throws Exception {
        // recreateWhileLoading is given each list screen with its own Intent and list id, and
        // recreates the screen while its list is still loading.
        recreateWhileLoading(SelectDealerList.class, dealerListFor("Pune"), R.id.lvSelectDealer);
        recreateWhileLoading(Offers.class, new Intent(app, Offers.class), R.id.lvOffers);
    }

    @Test
    public void jobsGridSendsTheTappedJobsOrTheHelpDialogsChoice() throws Exception {
        SelectServices services = start(SelectServices.class, dateAndTimeFor(null).setClass(app, SelectServices.class)
                .putExtra("locationMain", "Pune"));
        GridView grid = (GridView) services.findViewById(R.id.gridJobs);
        Button book = (Button) services.findViewById(R.id.btConfirmSelection);
        // Tapping items 0 and 6 selects two jobs, which switches the button to "book service" and
        // yields the JOBS string.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 6, 6);
        assertEquals("book service", book.getText().toString());
        book.performClick();
        Intent date = started(SelectDateAndTime.class);
        assertEquals(JOBS, date.getStringExtra("jobs"));
        assertEquals("501", date.getStringExtra("dID"));
        assertEquals("Pune", date.getStringExtra("loc"));
        // Tapping both again deselects them. With nothing selected the button reads "help me
        // figure out" and opens a dialog whose btIdontKnow sends a one-item list instead.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 6, 6);
        assertEquals("help me figure out", book.getText().toString());
        book.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btIdontKnow).performClick();
        assertEquals("[\"Help me figure out\"]", started(SelectDateAndTime.class).getStringExtra("jobs"));
    }

    @Test
    public void aDateAndTimeTwoDaysAheadOpenConfirmation() throws Exception {
        SelectDateAndTime screen = start(SelectDateAndTime.class, dateAndTimeFor(JOBS));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        pickDate(screen, day);
        // 10:05 appears on the button as "10 : 05 AM" with padded minutes, but is passed in the
        // extra as "10:5".
        pickTime(screen, 10, 5);
        assertEquals("10 : 05 AM", text(screen, R.id.btTime));
        click(screen, R.id.btConfirmationScreen);
        Intent confirmation = started(Confirmation.class);
        assertEquals(day.get(Calendar.DAY_OF_MONTH) + ":" + (day.get(Calendar.MONTH) + 1) + ":" + day.get(Calendar.YEAR),
                confirmation.getStringExtra("date"));
        assertEquals("10:5", confirmation.getStringExtra("time"));
        assertEquals(JOBS, confirmation.getStringExtra("jobs"));
        assertEquals("501", confirmation.getStringExtra("dID"));
        // A fresh screen with no date and no time picked is refused with the 18-hour toast and
        // starts nothing.
        SelectDateAndTime nextOrder = start(SelectDateAndTime.class, dateAndTimeFor(JOBS));
        click(nextOrder, R.id.btConfirmationScreen);
        assertEquals("Please Select Time Greater than 18 hours from current time to process your order",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theTimeNeedsADateFallsBetween930And1730AndIs18HoursAhead() throws Exception {
        SelectDateAndTime screen = start(SelectDateAndTime.class, dateAndTimeFor(JOBS));
        click(screen, R.id.btTime);
        // The time button refuses before a date has been picked.
        assertEquals("PLease select Date First", ShadowToast.getTextOfLatestToast());
        // Today's date is accepted here; the 18-hour rule is applied only at confirmation.
        pickDate(screen, Calendar.getInstance());
        // 9:29 and 17:31 fall just outside the 9:30 to 17:30 window. Each gives a toast, making
        // three toasts with the date-first one, and no time is kept.
        pickTime(screen, 9, 29);
        pickTime(screen, 17, 31);
        assertEquals("Please Select Time between 9:30 AM to 5:30 PM", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ShadowToast.shownToastCount());
        assertNull(screen.getSelectedTime());
        // Both ends of the window are accepted and shown in 12-hour form.
        pickTime(screen, 9, 30);
        assertEquals("9 : 30 AM", text(screen, R.id.btTime));
        pickTime(screen, 17, 30);
        assertEquals("5 : 30 PM", text(screen, R.id.btTime));
        // 17:30 today is never 18 hours away, because at most 17.5 hours separate midnight from
        // it, so confirmation is refused.
        click(screen, R.id.btConfirmationScreen);
        assertEquals("Please Select Time Greater than 18 hours from current time to process your order",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void confirmationShowsTheSummaryAndBooksToTheGivenAddress() throws Exception {
        Intent intent = confirmationForANewUser();
        Confirmation confirmation = start(Confirmation.class, intent);
        assertEquals("Honda", text(confirmation, R.id.tvBrandNameCON));
        assertEquals("Honda City", text(confirmation, R.id.tvModelNameCON));
        assertEquals("Pune Honda Motors", text(confirmation, R.id.tvDealerNameCON));
        // The date extra is shown with dashes in place of colons, followed by the time exactly as
        // passed.
        assertEquals(intent.getStringExtra("date").replace(":", "-") + " 10:0", text(confirmation, R.id.tvDateAndTime));
        assertEquals(2, ((GridView) confirmation.findViewById(R.id.GVRequestedServiceCon)).getCount());
        book(confirmation, "12 FC Road, Pune");
        // A successful booking hands a non-empty reference number to ShowReferenceNUmber.
        assertFalse(started(ShowReferenceNUmber.class).getStringExtra("ReferenceNumber").isEmpty());
        String mobile = new UserLocalStore(app).getLoggedin().uMobile;
        // Logging in over the API returns the stored user, whose address is now the one typed in
        // the popup.
        assertEquals("12 FC Road, Pune", post("/login", "mobile", mobile, "password", "secret1")
                .getJSONObject("user").getString("address"));
    }

    @Test
    public void bookingKeepsTheScreenFreeWhileTheServerIsSilentThenSaysTheRequestFailed() throws Exception {
        Confirmation confirmation = start(Confirmation.class, confirmationForANewUser());
        AtomicBoolean gaveUp = silentServer();
        book(confirmation, "12 FC Road, Pune");
        // The flag from silentServer is still false just after the click while the progress dialog
        // shows, so the click returned while the booking request was still pending.
        assertFalse(gaveUp.get());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        // When the request fails, the request_failed toast appears, the progress dialog is
        // dismissed and no screen opens.
        waitForToast(app.getString(R.string.request_failed));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bookingNeedsAProperAddressAndAKnownOfferCode() throws Exception {
        Confirmation confirmation = start(Confirmation.class, confirmationForANewUser());
        // "ab c" is refused as an address, and the popup stays open for another try.
        book(confirmation, "ab c");
        assertEquals("Please Give Proper Address", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        type(confirmation, R.id.etOffers, "NOSUCHOFFER");
        // book clicks accept again and fills a new popup; the unknown offer code is refused only
        // after the server answers, hence the wait.
        book(confirmation, "12 FC Road, Pune");
        idleUntil(() -> "no such offer".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anOfferPickedInOffersFillsThisAndTheNextConfirmationAndIsBooked() throws Exception {
        Intent intent = confirmationForANewUser();
        Confirmation confirmation = start(Confirmation.class, intent);
        click(confirmation, R.id.btCheckOffer);
        Intent request = started(Offers.class);
        // Offers is started with the exact Intent that Confirmation sent, so its result can be
        // routed back through receiveResult for that request.
        Offers offers = start(Offers.class, request);
        ListView list = (ListView) offers.findViewById(R.id.lvOffers);
        idleUntil(() -> list.getAdapter() != null);
        // Three offers are listed, and the first is WELCOME10.
        assertEquals(3, list.getCount());
        list.performItemClick(null, 0, 0);
        Dialog apply = ShadowDialog.getLatestDialog();
        assertEquals("WELCOME10", ((TextView) apply.findViewById(R.id.tvOfferNameDial)).getText().toString());
        // Applying sets the Offers result; delivering it to Confirmation fills the offer field.
        apply.findViewById(R.id.applyOffer).performClick();
        shadowOf(confirmation).receiveResult(request, shadowOf(offers).getResultCode(), shadowOf(offers).getResultIntent());
        assertEquals("WELCOME10", text(confirmation, R.id.etOffers));
        // A new Confirmation built from the same Intent shows the offer too, so the choice
        // outlives the screen that received it, and booking with it succeeds.
        Confirmation nextOne = start(Confirmation.class, intent);
        assertEquals("WELCOME10", text(nextOne, R.id.etOffers));
        book(nextOne, "12 FC Road, Pune");
        started(ShowReferenceNUmber.class);
    }

    @Test
    public void referenceScreenShowsTheCodeAndLeadsBackToSelectCar() throws Exception {
        ShowReferenceNUmber reference = start(ShowReferenceNUmber.class,
                new Intent(app, ShowReferenceNUmber.class).putExtra("ReferenceNumber", "QBX1A2B3C"));
        assertEquals("QBX1A2B3C", text(reference, R.id.tvreferenceCode));
        click(reference, R.id.btnextBooking);
        // The next-booking button starts SelectCar with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((started(SelectCar.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Back also starts SelectCar and finishes this screen.
        reference.onBackPressed();
        started(SelectCar.class);
        assertTrue(reference.isFinishing());
    }
}
