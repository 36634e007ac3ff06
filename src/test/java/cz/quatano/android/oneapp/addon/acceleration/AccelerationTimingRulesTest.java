/*
 * Robolectric tests of the acceleration measurement in car mode, driven through a shared fixture
 * that connects a car, feeds it speeds and lets time pass with later. Each test sets speeds in
 * order, then reads what the measure dialog's view shows and which records the addon's database
 * holds. setUp gives metric units and a connected car before any test body, and tearDown lets the
 * car leave afterwards. The reaction tests open the measure dialog from the second tab instead of
 * the first, and the last test skips the screen and writes records directly to check their places.
 */
package cz.quatano.android.oneapp.addon.acceleration;

import static cz.quatano.android.oneapp.addon.acceleration.AccelerationFixture.find;
import static cz.quatano.android.oneapp.addon.acceleration.AccelerationFixture.later;
import static cz.quatano.android.oneapp.addon.acceleration.AccelerationFixture.records;
import static cz.quatano.android.oneapp.addon.acceleration.AccelerationFixture.shown;
import static cz.quatano.android.oneapp.addon.acceleration.AccelerationFixture.text;
import static cz.quatano.android.oneapp.addon.acceleration.AccelerationFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cz.quatano.android.oneapp.addon.acceleration.car.AccelerationMainScreen;
import cz.quatano.android.oneapp.addon.acceleration.car.dialog.AccelerationMeasureDialog;
import cz.quatano.android.oneapp.addon.acceleration.car.tab.CarTabAccelerationWithReaction;
import cz.quatano.android.oneapp.addon.acceleration.model.db.AccelerationRecordDbHelper;
import cz.quatano.android.oneapp.addon.acceleration.model.entity.AccelerationRecord;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.misc.http.ServerAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The timing rules of the measurement in car mode: when the time starts, a false start during the
 * countdown, the 30 s limit, the unit of the 100 km/h (60 mph) mark, and the place of a new time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccelerationTestApp.class)
public class AccelerationTimingRulesTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own fixture, car
     * and context.
     */
    private final AccelerationFixture mCar = new AccelerationFixture();

    @Before
    public void setUp() {
        // Set before the fixture's setup, so anything that reads the server address while the app
        // starts already gets the loopback address.
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:9");
        // Metric units are set first; the imperial test switches the unit later, in its own body.
        mCar.setUp(AppUnitEnum.METRIC);
        mCar.carConnects();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, also after a failed assertion, so the car always leaves.
        mCar.carLeaves();
    }

    /**
     * Opens car mode and the measure dialog on the default first tab; the tests read the returned
     * view by id.
     */
    private View plainMeasuring() throws Exception {
        CarActivity car = mCar.carMode();
        return mCar.startMeasuring(car).getView();
    }

    private View reactionMeasuring() throws Exception {
        CarActivity car = mCar.carMode();
        // Index 1 selects the tab with the reaction countdown; its fragment and view may not exist
        // right after the selection, so both are polled for.
        find(car, AccelerationMainScreen.class).onTabSelected(1);
        waitFor("the reaction tab", () -> find(car, CarTabAccelerationWithReaction.class) != null
                && find(car, CarTabAccelerationWithReaction.class).getView() != null);
        AccelerationMeasureDialog dialog = mCar.startMeasuring(car);
        // Checks that the dialog was opened in reaction mode, which the countdown assertions rely
        // on.
        assertTrue(dialog.getArguments().getBoolean(AccelerationMeasureDialog.ARG_MEASURE_REACTION));
        return dialog.getView();
    }

    private String string(int id) {
        return mCar.mContext.getString(id);
    }

    @Test
    public void timeStartsOnlyWithTheFirstMovementFromStandstill() throws Exception {
        // the car is already moving when the measuring opens: nothing is timed
        mCar.speed(30);
        // The speed is already 30 when the dialog opens, so it asks the driver to stop first
        // instead of waiting for a start.
        View view = plainMeasuring();
        assertEquals(string(R.string.acceleration_dialog_stop_car), text(view, R.id.acceleration_measure_stop_car));
        later(2000);
        mCar.speed(100);
        later(100);
        // Reaching 100 km/h from a rolling start shows neither the timer nor a result.
        assertFalse(shown(view, R.id.time_tracking));
        assertFalse(shown(view, R.id.result_container));

        // standing still, then the first movement starts the time
        mCar.speed(0);
        assertEquals(string(R.string.acceleration_accelerate_to_start), text(view, R.id.acceleration_measure_stop_car));
        later(3000);
        assertFalse(shown(view, R.id.time_tracking));
        // 2 km/h already counts as the first movement: the timer shows at once, with no wait in
        // between.
        mCar.speed(2);
        assertTrue(shown(view, R.id.time_tracking));
        later(4000);
        mCar.speed(100);
        later(100);
        waitFor("the stored run", () -> records(AccelerationRecord.RECORD_TYPE_WITHOUT_REACTION).size() == 1);
        long time = records(AccelerationRecord.RECORD_TYPE_WITHOUT_REACTION).get(0).getTime();
        // Worked: speed 2 starts the time, later(4000) passes, then speed 100 ends it, so the run
        // must read 4000 ms, with up to 39 ms over and nothing under.
        assertTrue("time " + time, time >= 4000 && time < 4040);
    }

    @Test
    public void runOverThirtySecondsIsNotStored() throws Exception {
        mCar.speed(0);
        View view = plainMeasuring();
        mCar.speed(5);
        // 30100 ms is 100 ms past the 30 s limit while the car is still at 5 km/h, far below the
        // end mark.
        later(30100);
        assertTrue(shown(view, R.id.container_limit_exceeded));
        assertEquals(string(R.string.acceleration_limit_exceeded), text(view, R.id.limit_text));
        assertTrue(shown(view, R.id.acceleration_button_start_again));
        mCar.speed(100);
        later(100);
        // Reaching 100 km/h after the limit no longer finishes the run, so nothing is stored.
        assertTrue(records(AccelerationRecord.RECORD_TYPE_WITHOUT_REACTION).isEmpty());
    }

    @Test
    public void movementDuringTheCountdownIsAFalseStart() throws Exception {
        mCar.speed(0);
        View view = reactionMeasuring();
        // standing for a second starts the countdown; rolling during it cancels the run
        later(1000);
        // One second of standing still shows the countdown pager.
        assertTrue(shown(view, R.id.acceleration_countdown_view_pager));
        later(1000);
        // Two seconds after the stop, inside the countdown, 3 km/h hides the pager and the dialog
        // asks the driver to stop again.
        mCar.speed(3);
        assertFalse(shown(view, R.id.acceleration_countdown_view_pager));
        assertEquals(string(R.string.acceleration_dialog_stop_car), text(view, R.id.acceleration_measure_stop_car));
        later(5000);
        mCar.speed(100);
        later(100);
        // The 100 km/h after the false start ends nothing: there is no result and no reaction
        // record.
        assertFalse(shown(view, R.id.result_container));
        assertTrue(records(AccelerationRecord.RECORD_TYPE_WITH_REACTION).isEmpty());

        // standing again gives a new countdown, and a run after its signal counts
        mCar.speed(0);
        later(1000);
        assertTrue(shown(view, R.id.acceleration_countdown_view_pager));
        later(3000);
        // The movement comes 4 s after the new stop; the test expects the countdown's signal by
        // then, so this is a valid start.
        mCar.speed(5);
        later(6000);
        mCar.speed(100);
        later(100);
        waitFor("the result", () -> shown(view, R.id.result_container));
        // A reaction run's result also shows the reaction, and exactly one reaction record is
        // stored.
        assertTrue(shown(view, R.id.result_reaction));
        assertEquals(1, records(AccelerationRecord.RECORD_TYPE_WITH_REACTION).size());
    }

    @Test
    public void rollingOnWithinTheFirstSecondLetsTheNextStopStartTheCountdown() throws Exception {
        mCar.speed(0);
        View view = reactionMeasuring();
        // the car rolls on before the countdown begins, then stands again
        later(500);
        // Rolling at 500 ms, before a full second of standing, so no countdown has begun even a
        // second later.
        mCar.speed(3);
        later(1000);
        assertFalse(shown(view, R.id.acceleration_countdown_view_pager));
        mCar.speed(0);
        later(1000);
        // The new stop counts its own second from speed 0, not from the first stop.
        assertTrue(shown(view, R.id.acceleration_countdown_view_pager));
    }

    @Test
    public void imperialUnitsEndTheRunAt60Mph() throws Exception {
        // The unit is switched before car mode opens, so both the tab title and the end mark use
        // mph.
        App.getInstance().getAuthorizationManager().getAppSettings().setUnit(AppUnitEnum.IMPERIAL);
        mCar.speed(0);
        CarActivity car = mCar.carMode();
        assertEquals(R.string.acceleration_tab_title_acceleration_mph,
                find(car, AccelerationMainScreen.class).onCreateTabs().get(0).getTextResource());
        View view = mCar.startMeasuring(car).getView();
        mCar.speed(4);
        later(5000);
        // 95 km/h is 59 mph: still running
        mCar.speed(95);
        later(100);
        assertTrue(shown(view, R.id.time_tracking));
        // 97 km/h is 60.3 mph
        later(400);
        // Worked timing: speed 4 starts the time, then 5000 + 100 + 400 ms pass before 97 km/h, so
        // the run must read 5500 ms, up to 39 ms over; the 95 km/h sample must not end it.
        mCar.speed(97);
        later(100);
        waitFor("the result", () -> shown(view, R.id.result_container));
        long time = records(AccelerationRecord.RECORD_TYPE_WITHOUT_REACTION).get(0).getTime();
        assertTrue("time " + time, time >= 5500 && time < 5540);
    }

    @Test
    public void placeCountsFasterRunsOfTheSameKindOnly() throws Exception {
        // Records are saved straight through the addon's database helper, bypassing the screens;
        // each save is waited for with toBlocking, so every id exists before the places are asked
        // for.
        AccelerationRecordDbHelper db = Application.getInstance().getDbHelper();
        long[] ids = new long[4];
        long[] times = {4500, 4100, 5200, 4500};
        for (int i = 0; i < times.length; i++) {
            AccelerationRecord record = new AccelerationRecord();
            record.setTime(times[i]);
            record.setRecordType(AccelerationRecord.RECORD_TYPE_WITHOUT_REACTION);
            ids[i] = db.saveRecord(record).toBlocking().first();
        }
        AccelerationRecord withReaction = new AccelerationRecord();
        withReaction.setTime(3000);
        withReaction.setReaction(400L);
        withReaction.setRecordType(AccelerationRecord.RECORD_TYPE_WITH_REACTION);
        long reactionId = db.saveRecord(withReaction).toBlocking().first();

        // equal times share a place; the faster reaction run does not count
        int[] places = {1, 0, 3, 1};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(places[i], (int) db.getRecordOrder(ids[i]).toBlocking().first());
        }
        // The 3000 ms reaction run is the only run of its type, so its place is 0 even though it
        // is faster than all the others.
        assertEquals(0, (int) db.getRecordOrder(reactionId).toBlocking().first());
    }
}
