/*
 * Runs the acceleration addon end to end. An AccelerationFixture drives the car's speed on the MIB
 * bus and moves the main looper's clock. The tests open the addon in car mode or in Android Auto
 * and measure runs from a standstill to 100 km/h, then read the stored records and the texts on
 * screen. tearDown closes what each test opened and empties the buses, so the next test starts
 * without a car. Records go through the addon's database helper, and the last test also uses the
 * user's store, which is started once for the class.
 */
package cz.quatano.android.oneapp.addon.acceleration;

import static cz.quatano.android.oneapp.addon.acceleration.AccelerationFixture.VIN;
import static cz.quatano.android.oneapp.addon.acceleration.AccelerationFixture.find;
import static cz.quatano.android.oneapp.addon.acceleration.AccelerationFixture.later;
import static cz.quatano.android.oneapp.addon.acceleration.AccelerationFixture.records;
import static cz.quatano.android.oneapp.addon.acceleration.AccelerationFixture.shown;
import static cz.quatano.android.oneapp.addon.acceleration.AccelerationFixture.text;
import static cz.quatano.android.oneapp.addon.acceleration.AccelerationFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.apps.auto.sdk.CarActivity;

import cz.quatano.android.oneapp.addon.acceleration.auto.AccelerationAutoActivity;
import cz.quatano.android.oneapp.addon.acceleration.auto.screen.AccelerationMeasureScreen;
import cz.quatano.android.oneapp.addon.acceleration.auto.screen.AccelerationScreen;
import cz.quatano.android.oneapp.addon.acceleration.car.RecordPage;
import cz.quatano.android.oneapp.addon.acceleration.car.dialog.AccelerationMeasureDialog;
import cz.quatano.android.oneapp.addon.acceleration.car.tab.CarTabAcceleration;
import cz.quatano.android.oneapp.addon.acceleration.model.entity.AccelerationRecord;
import cz.quatano.android.oneapp.addon.acceleration.service.AccelerationRecordService;
import cz.quatano.android.oneapp.addon.acceleration.sync.AccelerationSyncJob;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.server.ServerTestSupport;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The acceleration addon, from the program's start, with the speed that the fake
 * MIB hands to the platform.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccelerationTestApp.class)
public class AccelerationJobsTest {

    /**
     * The fixture keeps a stack of opened screens for this test, which carLeaves empties in
     * tearDown.
     */
    private final AccelerationFixture mCar = new AccelerationFixture();

    /** The user's store (the SDP replacement): the server addresses are read when the clients are built. */
    @BeforeClass
    public static void startServers() throws Exception {
        ServerTestSupport.startServers();
    }

    @Before
    public void setUp() {
        // Each test starts with the app's units set to metric, which the expected screen texts
        // assume.
        mCar.setUp(AppUnitEnum.METRIC);
    }

    @After
    public void tearDown() throws Exception {
        // This runs even after a failed test, so screens left open do not take the next test's
        // speeds.
        mCar.carLeaves();
    }

    /**
     * The record type follows from the reaction: null gives a plain run, and any value gives a run
     * with reaction. The VIN is the one the fixture's car sends.
     */
    private static AccelerationRecord record(long time, Long reaction) {
        AccelerationRecord record = new AccelerationRecord();
        record.setTime(time);
        record.setReaction(reaction);
        record.setRecordType(reaction != null ? AccelerationRecord.RECORD_TYPE_WITH_REACTION
                : AccelerationRecord.RECORD_TYPE_WITHOUT_REACTION);
        record.setVin(VIN);
        return record;
    }

    /**
     * Blocks until the service's observable emits, and returns that first value as a long.
     */
    private static long save(AccelerationRecord record) {
        return new AccelerationRecordService(Application.getInstance().getDbHelper()).saveRecord(record)
                .toBlocking().first();
    }

    @Test
    public void runFromStandstillTo100IsTimedAndStored() throws Exception {
        // The car stands at 0 before car mode opens, so the dialog can ask the driver to
        // accelerate.
        mCar.carConnects();
        mCar.speed(0);
        cz.quatano.android.oneapp.lib.activity.car.CarActivity car = mCar.carMode();
        // the tab of plain runs, no records yet
        assertTrue(find(car, CarTabAcceleration.class) != null);
        View tab = find(car, CarTabAcceleration.class).getView();
        waitFor("the empty records", () -> shown(tab, R.id.empty));

        // startMeasuring clicks whichever start button the shown tab has; with no records, that is
        // the empty-state one.
        AccelerationMeasureDialog dialog = mCar.startMeasuring(car);
        View view = dialog.getView();
        // standing: the driver is asked to accelerate
        waitFor("the accelerate hint", () -> mCar.mContext.getString(R.string.acceleration_accelerate_to_start)
                .equals(text(view, R.id.acceleration_measure_stop_car)));

        // the first movement starts the time, 100 km/h 6.5 s later stops it
        mCar.speed(8);
        assertTrue(shown(view, R.id.time_tracking));
        // The looper clock moves 3000 + 3500 = 6500 ms between speed 8 and speed 100. The stored
        // time must therefore lie in 6500..6539, and the extra 100 ms after 100 km/h must not
        // count.
        later(3000);
        mCar.speed(60);
        later(3500);
        mCar.speed(100);
        later(100);
        waitFor("the result", () -> shown(view, R.id.result_container));

        List<AccelerationRecord> stored = records(AccelerationRecord.RECORD_TYPE_WITHOUT_REACTION);
        assertEquals(1, stored.size());
        // The result text shows milliseconds as seconds with three decimals, so 6500 becomes
        // "6.500".
        long time = stored.get(0).getTime();
        assertTrue("time " + time, time >= 6500 && time < 6540);
        assertNull(stored.get(0).getReaction());
        assertEquals(VIN, stored.get(0).getVin());
        // the result: the time and the new best time
        assertEquals(mCar.mContext.getString(R.string.acceleration_record_time,
                String.format(java.util.Locale.US, "%d.%03d", time / 1000, time % 1000)), text(view, R.id.result_time));
        // With no earlier record this run is the new best. A plain run hides the reaction line.
        assertEquals(mCar.mContext.getString(R.string.acceleration_new_best), text(view, R.id.result_sentence));
        assertFalse(shown(view, R.id.result_reaction));
        assertTrue(shown(view, R.id.acceleration_button_start_again));

        // the tab behind the dialog shows the new record
        waitFor("the record in the tab", () -> shown(tab, R.id.content) && find(car, RecordPage.class) != null
                && find(car, RecordPage.class).getView() != null);
        // The record page in the tab must show the same formatted time as the dialog.
        assertEquals(text(view, R.id.result_time), text(find(car, RecordPage.class).getView(), R.id.txt_time));
    }

    @Test
    @Config(application = cz.beldavik.oneapp.Application.class)
    public void startAgainAsksToStopThenStandingToAccelerate() throws Exception {
        mCar.carConnects();
        mCar.speed(0);
        View view = mCar.startMeasuring(mCar.carMode()).getView();
        String accelerate = mCar.mContext.getString(R.string.acceleration_accelerate_to_start);
        waitFor("the accelerate hint", () -> accelerate.equals(text(view, R.id.acceleration_measure_stop_car)));
        mCar.speed(8);
        // This run lasts 5000 ms from the first movement to 100 km/h.
        later(5000);
        mCar.speed(100);
        later(100);
        waitFor("the result", () -> shown(view, R.id.result_container));
        waitFor("the record", () -> records(AccelerationRecord.RECORD_TYPE_WITHOUT_REACTION).size() == 1);
        // "start again" at 100 km/h, before the next speed: the driver is asked to stop, and the
        // next speed starts no run
        view.findViewById(R.id.acceleration_button_start_again).performClick();
        // Clicking "start again" while the last speed is 100 km/h shows the stop-car request
        // instead of the accelerate hint.
        assertEquals(mCar.mContext.getString(R.string.acceleration_dialog_stop_car),
                text(view, R.id.acceleration_measure_stop_car));
        // Another 100 km/h value starts no run, so there is still one record.
        mCar.speed(100);
        later(100);
        assertEquals(1, records(AccelerationRecord.RECORD_TYPE_WITHOUT_REACTION).size());
        // the car stops; "start again" arms the next run at once
        mCar.speed(0);
        // Once the last speed was 0, the click returns straight to the accelerate hint.
        view.findViewById(R.id.acceleration_button_start_again).performClick();
        assertEquals(accelerate, text(view, R.id.acceleration_measure_stop_car));
    }

    @Test
    public void reactionRunInAutoTimesReactionAndRun() throws Exception {
        mCar.carConnects();
        mCar.speed(0);
        // androidAuto binds the addon's service and shows the car activity it creates, which must
        // be the addon's AccelerationAutoActivity.
        CarActivity auto = mCar.androidAuto();
        assertTrue(auto instanceof AccelerationAutoActivity);
        // menu "0–100 km/h with reaction", then its start row
        ((AccelerationAutoActivity) auto).onMenuItemClicked(1, null);
        AccelerationFixture.idle();
        LinearLayout rows = find(auto.getSupportFragmentManager(), cz.quatano.android.oneapp.addon.acceleration.auto.screen.AccelerationWithReactionScreen.class)
                .getView().findViewById(R.id.accelerationRecordsContainer);
        // With no records, the container holds only the start row and its separator, hence 2
        // children; the start row is child 0.
        waitFor("the start row", () -> rows.getChildCount() == 2);
        rows.getChildAt(0).performClick();
        waitFor("the measure screen", () -> find(auto.getSupportFragmentManager(), AccelerationMeasureScreen.class) != null
                && find(auto.getSupportFragmentManager(), AccelerationMeasureScreen.class).getView() != null);
        View view = find(auto.getSupportFragmentManager(), AccelerationMeasureScreen.class).getView();

        // standing for a second starts the countdown 3, 2, 1; at 1 the time runs
        mCar.speed(0);
        // One second of standing must bring up the countdown.
        later(1000);
        assertTrue(shown(view, R.id.acceleration_countdown_view_pager));
        // The further 2000 ms carry the countdown to the signal, the point from which the time
        // runs.
        later(2000);
        // the driver reacts 450 ms after the signal and reaches 100 km/h 5 s later
        later(450);
        // Speed 4 arrives 450 ms after the signal; that delay is the reaction, so the stored
        // reaction must lie in 450..499.
        mCar.speed(4);
        later(5000);
        // The run ends 450 + 5000 = 5450 ms after the signal, so the stored time lies in
        // 5450..5499.
        mCar.speed(100);
        later(100);
        waitFor("the result", () -> shown(view, R.id.acceleration_timer_container)
                && records(AccelerationRecord.RECORD_TYPE_WITH_REACTION).size() == 1);

        AccelerationRecord stored = records(AccelerationRecord.RECORD_TYPE_WITH_REACTION).get(0);
        assertTrue("reaction " + stored.getReaction(), stored.getReaction() >= 450 && stored.getReaction() < 500);
        // the stored time counts from the signal, the reaction included
        assertTrue("time " + stored.getTime(), stored.getTime() >= 5450 && stored.getTime() < 5500);
        // timer_whole shows whole seconds: 5450 / 1000 = 5.
        assertEquals(String.valueOf(stored.getTime() / 1000), text(view, R.id.timer_whole));
        // The reaction is shown as "0." plus three digits, so 450 becomes "0.450". This format
        // assumes a reaction under one second.
        assertEquals(mCar.mContext.getString(R.string.acceleration_auto_reaction_time,
                String.format(java.util.Locale.US, "0.%03d", stored.getReaction())), text(view, R.id.acceleration_timer_reaction));
        // A run with reaction is stored only under its own type.
        assertTrue(records(AccelerationRecord.RECORD_TYPE_WITHOUT_REACTION).isEmpty());
    }

    @Test
    @Config(application = cz.beldavik.oneapp.Application.class)
    public void startAgainInAutoAtSpeedWaitsForTheCarToStop() throws Exception {
        mCar.carConnects();
        // No speed is sent before Auto opens, so the first speed 0 goes to the measure screen that
        // is already shown.
        CarActivity auto = mCar.androidAuto();
        // menu "0–100 km/h", then its start row; a plain run to 100 km/h
        ((AccelerationAutoActivity) auto).onMenuItemClicked(0, null);
        AccelerationFixture.idle();
        LinearLayout rows = find(auto.getSupportFragmentManager(), AccelerationScreen.class)
                .getView().findViewById(R.id.accelerationRecordsContainer);
        waitFor("the start row", () -> rows.getChildCount() == 2);
        rows.getChildAt(0).performClick();
        waitFor("the measure screen", () -> find(auto.getSupportFragmentManager(), AccelerationMeasureScreen.class) != null
                && find(auto.getSupportFragmentManager(), AccelerationMeasureScreen.class).getView() != null);
        View view = find(auto.getSupportFragmentManager(), AccelerationMeasureScreen.class).getView();
        // 0 and then 8 start the run, and 100 km/h 5000 ms later ends it.
        mCar.speed(0);
        mCar.speed(8);
        later(5000);
        mCar.speed(100);
        later(100);
        waitFor("the result", () -> shown(view, R.id.acceleration_timer_container)
                && records(AccelerationRecord.RECORD_TYPE_WITHOUT_REACTION).size() == 1);
        // "start again" at 100 km/h, before the next speed: the next speed starts no run
        view.findViewById(R.id.acceleration_button_start_again).performClick();
        // After "start again" at 100 km/h, another 100 km/h value must leave the stop request
        // shown and store nothing.
        mCar.speed(100);
        later(100);
        assertEquals(mCar.mContext.getString(R.string.acceleration_dialog_stop_car),
                text(view, R.id.acceleration_measure_stop_car));
        assertTrue(shown(view, R.id.acceleration_measure_stop_car));
        assertEquals(1, records(AccelerationRecord.RECORD_TYPE_WITHOUT_REACTION).size());
        // the car stops: the driver is asked to accelerate
        mCar.speed(0);
        // Auto uses its own accelerate string, not the one shown in car mode.
        String accelerate = mCar.mContext.getString(R.string.acceleration_auto_accelerate_to_start);
        assertEquals(accelerate, text(view, R.id.acceleration_measure_stop_car));
        // a second run; the car stops, then "start again" arms the next run at once
        mCar.speed(8);
        later(5000);
        mCar.speed(100);
        later(100);
        // The second run adds a record, making 2.
        waitFor("the second record", () -> records(AccelerationRecord.RECORD_TYPE_WITHOUT_REACTION).size() == 2);
        mCar.speed(0);
        // With 0 as the last speed, "start again" returns to the accelerate hint at once.
        view.findViewById(R.id.acceleration_button_start_again).performClick();
        assertEquals(accelerate, text(view, R.id.acceleration_measure_stop_car));
    }

    @Test
    public void bestRecordsShowInCarModeAndAuto() throws Exception {
        // Four plain runs and one with reaction. Sorted fastest first, the plain ones are 6900,
        // 7250, 8040 and 9100.
        long slow = save(record(9100, null));
        save(record(7250, null));
        save(record(8040, null));
        save(record(6900, null));
        save(record(5000, 600L));
        mCar.carConnects();

        // car mode: pages of three, fastest first, places starred
        cz.quatano.android.oneapp.lib.activity.car.CarActivity car = mCar.carMode();
        View tab = find(car, CarTabAcceleration.class).getView();
        waitFor("the records", () -> shown(tab, R.id.content) && find(car, RecordPage.class) != null
                && find(car, RecordPage.class).getView() != null);
        cz.quatano.android.oneapp.scroll.pager.VerticalPagerBundle pager = tab.findViewById(R.id.pager_bundle);
        // Four plain records in pages of three give 2 pages.
        assertEquals(2, pager.getAdapter().getCount());
        ViewGroup page = find(car, RecordPage.class).getView().findViewById(R.id.container);
        String[] times = {"6.900 s", "7.250 s", "8.040 s"};
        for (int i = 0; i < 3; i++) {
            // Records sit at even child indexes because a separator follows each one. The first
            // page holds the three fastest, none with a reaction line.
            assertEquals(times[i], text(page.getChildAt(2 * i), R.id.txt_time));
            assertFalse(shown(page.getChildAt(2 * i), R.id.txt_reaction));
        }
        // save returned a positive value for the slowest record, which comes fourth in order and
        // so is not on the first page.
        assertTrue(slow > 0);

        // Android Auto: the three best and the start row
        CarActivity auto = mCar.androidAuto();
        ((AccelerationAutoActivity) auto).onMenuItemClicked(0, null);
        AccelerationFixture.idle();
        AccelerationScreen screen = find(auto.getSupportFragmentManager(), AccelerationScreen.class);
        assertNotNull(screen);
        LinearLayout rows = screen.getView().findViewById(R.id.accelerationRecordsContainer);
        // each row is followed by its separator
        waitFor("the Auto records", () -> rows.getChildCount() == 8);
        for (int i = 0; i < 3; i++) {
            assertEquals(times[i], text(rows.getChildAt(2 * i), R.id.acceleration_item_time));
            // Each of the three best rows shown carries the star icon.
            assertTrue(shown(rows.getChildAt(2 * i), R.id.recordStarIcon));
        }
    }

    @Test
    public void recordsAreSyncedToTheUsersStoreAndBack() throws Exception {
        // userIdOf gives the id under which the store keeps this user's items, and the addon id is
        // the second key.
        ServerTestSupport.signIn("acceleration-sync");
        String user = replacements.SignInReplacement.userIdOf("acceleration-sync");
        String addon = Application.getInstance().getManifest().getAddonId();

        // a saved record is sent to the store on its own
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        save(record(6123, 480L));
        // Saving alone, with no sync call, must put exactly one item in the store.
        waitFor("the record in the store", () -> replacements.SdpReplacement.items(user, addon).size() == 1);
        ServerTestSupport.awaitSyncThreads(before);
        JsonObject item = replacements.SdpReplacement.items(user, addon).values().iterator().next();
        // The item in the store must carry the reaction time 480.
        assertTrue(item.toString(), item.toString().contains("480"));

        // after the app's data is cleared, the record comes back from the store
        Application.getInstance().getDbHelper().getWritableDatabase().delete("ACCELERATION_RECORDS", null, null);
        ServerTestSupport.clearDataAndRestart();
        ServerTestSupport.signIn("acceleration-sync");
        // forceSynchronize must report success and bring the record back under the with-reaction
        // type, with time 6123 and reaction 480.
        assertTrue(new AccelerationSyncJob().forceSynchronize(Application.getInstance(), true).isSuccessful());
        List<AccelerationRecord> back = records(AccelerationRecord.RECORD_TYPE_WITH_REACTION);
        assertEquals(1, back.size());
        assertEquals(6123, back.get(0).getTime());
        assertEquals(Long.valueOf(480), back.get(0).getReaction());
        Map<String, JsonObject> items = replacements.SdpReplacement.items(user, addon);
        // Syncing back must not add a second item to the store.
        assertEquals(1, items.size());
    }
}
