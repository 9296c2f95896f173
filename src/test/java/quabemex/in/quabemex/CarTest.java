/*
 * Covers adding a car on SelectCar. The registration field unlocks the make picker (SelectMan),
 * the make unlocks the model picker (SelectMod), and the model unlocks the next arrow, which
 * creates the vehicle on the server and opens SelectLocation. Picker results reach SelectCar
 * through receiveResult, either from a real picker screen (pickFirst) or built by hand
 * (chooseHondaCity). Other tests cover a login made elsewhere, a server that stops answering, list
 * screens recreated mid-load, and My Cars leading to SelectLocation.
 */
package quabemex.in.quabemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import quabemex.in.quabemex.Authentication.Login;
import quabemex.in.quabemex.SelectCarActivityHelper.ManufacturerSetterGetter;
import quabemex.in.quabemex.SelectCarActivityHelper.ModelSetterGetter;
import quabemex.in.quabemex.SelectCarActivityHelper.SelectCar;
import quabemex.in.quabemex.SelectCarActivityHelper.SelectMan;
import quabemex.in.quabemex.SelectCarActivityHelper.SelectMod;
import quabemex.in.quabemex.SelectLocationHelper.SelectLocation;
import quabemex.in.quabemex.UserCarsAndOtherDetails.UserCars;

/** Adding a car (registration, make, model), its gating, and My Cars. */
public class CarTest extends AppTestBase {

    /** Picks the list's first row on a picker screen once it is loaded and hands the result back. */
    static void pickFirst(Activity car, Intent request, Activity picker, int listId) throws InterruptedException {
        // The list has an adapter only after the picker's load, so the wait must come before the
        // tap.
        ListView list = (ListView) picker.findViewById(listId);
        idleUntil(() -> list.getAdapter() != null);
        list.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        // The picker must have finished itself after the tap; its result code and Intent are then
        // delivered to SelectCar against the original request.
        shadowOf(car).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Hands SelectCar a make and a model the way the pickers return them, without opening them. */
    static void chooseHondaCity(SelectCar car) throws InterruptedException {
        // The extras copy what the pickers return: selectedMan and selectedID for the make,
        // selectedModelName and selectedModelID for the model.
        click(car, R.id.btSelectManu);
        shadowOf(car).receiveResult(started(SelectMan.class), Activity.RESULT_OK,
                new Intent().putExtra("selectedMan", "Honda").putExtra("selectedID", "1"));
        click(car, R.id.btSelectModel);
        shadowOf(car).receiveResult(started(SelectMod.class), Activity.RESULT_OK,
                new Intent().putExtra("selectedModelName", "City").putExtra("selectedModelID", "101"));
    }

    @Test
    public void addACarWithMakeAndModelCreatesTheVehicleAndOpensLocation() throws Exception {
        JSONObject user = loggedInUser();
        SelectCar car = start(SelectCar.class);
        type(car, R.id.etCarReg, "MH12 AB 1234");
        click(car, R.id.btSelectManu);
        Intent manRequest = started(SelectMan.class);
        SelectMan man = start(SelectMan.class, manRequest);
        // The first make row is Honda and the first model row is City, so the car added is a Honda
        // City.
        pickFirst(car, manRequest, man, R.id.lvSelectMan);
        ListView makes = (ListView) man.findViewById(R.id.lvSelectMan);
        assertEquals("Honda", ((ManufacturerSetterGetter) makes.getItemAtPosition(0)).getManuName());
        assertEquals("Honda", ((Button) car.findViewById(R.id.btSelectManu)).getText().toString());
        click(car, R.id.btSelectModel);
        Intent modRequest = started(SelectMod.class);
        SelectMod mod = start(SelectMod.class, modRequest);
        pickFirst(car, modRequest, mod, R.id.lvSelectMod);
        ListView models = (ListView) mod.findViewById(R.id.lvSelectMod);
        assertEquals(3, models.getCount());
        assertEquals("City", ((ModelSetterGetter) models.getItemAtPosition(0)).getModelName());
        click(car, R.id.ibtNextActivity);
        // The confirm dialog appears only after the next arrow's work finishes, so the test waits
        // until the latest dialog has the confirm button.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btVechileConfirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btVechileConfirm).performClick();
        Intent location = started(SelectLocation.class);
        assertEquals("Honda", location.getStringExtra("vehicle_man"));
        assertEquals("City", location.getStringExtra("vehicle_mod"));
        assertEquals("MH12 AB 1234", location.getStringExtra("vREG"));
        // The server stores the model as make plus model, "Honda City", and its vehicle id is the
        // one passed to SelectLocation.
        JSONObject stored = post("/uservehicles", "user_id", user.getString("id"),
                "remember_digest", user.getString("remember_digest")).getJSONArray("vehicles").getJSONObject(0);
        assertEquals(stored.getString("id"), location.getStringExtra("vehicle_id"));
        assertEquals("Honda City", stored.getString("model"));
    }

    @Test
    public void selectCarUnlocksMakeThenModelThenNextAndLocksAgainOnAShortRegistration() throws Exception {
        loggedInUser();
        SelectCar car = start(SelectCar.class);
        View make = car.findViewById(R.id.btSelectManu), model = car.findViewById(R.id.btSelectModel),
                next = car.findViewById(R.id.ibtNextActivity);
        // Before anything is typed, all three controls are locked.
        assertFalse(make.isEnabled() || model.isEnabled() || next.isEnabled());
        // Four characters keep the make locked, while five unlock it.
        type(car, R.id.etCarReg, "AB 1");
        assertFalse(make.isEnabled());
        type(car, R.id.etCarReg, "AB 12");
        assertTrue(make.isEnabled());
        assertFalse(model.isEnabled());
        click(car, R.id.btSelectManu);
        shadowOf(car).receiveResult(started(SelectMan.class), Activity.RESULT_OK,
                new Intent().putExtra("selectedMan", "Honda").putExtra("selectedID", "1"));
        assertTrue(model.isEnabled());
        assertFalse(next.isEnabled());
        click(car, R.id.btSelectModel);
        Intent modRequest = started(SelectMod.class);
        // The make id from the picker result is passed on to SelectMod as clickedManufacturerID.
        assertEquals("1", modRequest.getStringExtra("clickedManufacturerID"));
        shadowOf(car).receiveResult(modRequest, Activity.RESULT_OK,
                new Intent().putExtra("selectedModelName", "City").putExtra("selectedModelID", "101"));
        assertTrue(next.isEnabled());
        // Shortening the registration locks the make and the arrow again and resets the model
        // button's label to "Model".
        type(car, R.id.etCarReg, "AB");
        assertFalse(make.isEnabled() || next.isEnabled());
        assertEquals("Model", ((Button) model).getText().toString());
    }

    @Test
    public void aLoginOnAnotherDeviceSendsSelectCarAndMyCarsBackToLogin() throws Exception {
        JSONObject user = loggedInUser();
        // This second login through the API stands for a login on another device while the app
        // still holds the first session.
        post("/login", "mobile", user.getString("mobile"), "password", "secret1");
        SelectCar car = start(SelectCar.class);
        type(car, R.id.etCarReg, "MH12 AB 1234");
        chooseHondaCity(car);
        click(car, R.id.ibtNextActivity);
        // The arrow's request is refused with this toast and Login is started; UserCars, started
        // afterwards, sends the user to Login as well.
        waitForToast("Already Logged In from different device");
        started(Login.class);
        start(UserCars.class);
        started(Login.class);
    }

    @Test
    public void theNextArrowKeepsTheScreenFreeWhileTheServerIsSilentThenSaysTheRequestFailed() throws Exception {
        loggedInUser();
        SelectCar car = start(SelectCar.class);
        type(car, R.id.etCarReg, "MH12 AB 1234");
        chooseHondaCity(car);
        AtomicBoolean gaveUp = silentServer();
        click(car, R.id.ibtNextActivity);
        // The flag from silentServer is still false just after the click, so the click returned
        // while the vehicle request was still pending.
        assertFalse(gaveUp.get());
        waitForToast(app.getString(R.string.request_failed));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void makeModelAndMyCarsRecreatedWhileLoadingDropTheOldLoad() throws Exception {
        loggedInUser();
        recreateWhileLoading(SelectMan.class, new Intent(app, SelectMan.class), R.id.lvSelectMan);
        // SelectMod needs clickedManufacturerID to know whose models to load.
        recreateWhileLoading(SelectMod.class, new Intent(app, SelectMod.class).putExtra("clickedManufacturerID", "1"),
                R.id.lvSelectMod);
        recreateWhileLoading(UserCars.class, new Intent(app, UserCars.class), R.id.lvSelectUV);
    }

    @Test
    public void myCarsListsTheUsersCarsAndLeadsToLocation() throws Exception {
        JSONObject user = loggedInUser();
        JSONObject vehicle = vehicleOf(user);
        ListView list = (ListView) start(UserCars.class).findViewById(R.id.lvSelectUV);
        idleUntil(() -> list.getAdapter() != null);
        // The list shows one car, the one from vehicleOf.
        assertEquals(1, list.getCount());
        // The row view is built from the adapter so that its name can be read and the same view
        // passed to performItemClick.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Honda City", ((TextView) row.findViewById(R.id.UVName)).getText().toString());
        list.performItemClick(row, 0, 0);
        // Tapping the car opens SelectLocation with its id, make, model and the session digest.
        Intent location = started(SelectLocation.class);
        assertEquals(vehicle.getString("id"), location.getStringExtra("vehicle_id"));
        assertEquals("Honda", location.getStringExtra("vehicle_man"));
        assertEquals("Honda City", location.getStringExtra("vehicle_mod"));
        assertEquals(user.getString("remember_digest"), location.getStringExtra("uRD"));
    }
}
