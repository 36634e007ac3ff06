package cz.quatano.android.oneapp.addon.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.drive.screen.app.ContainerScreen;
import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentConsumptionPrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineTypes;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleID;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.FuelPricePrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.ConsumptionUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DefaultDriveType;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.EngineType;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TankVolumeUnit;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.app.DrawerActivity;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.data.AppSettings;
import cz.quatano.android.oneapp.lib.mib.MibClientStateBus;
import cz.quatano.android.oneapp.lib.mib.MibDataBus;
import cz.quatano.misc.http.ServerAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The drive jobs from the program's start: the platform installs the drive addon, the unit's data
 * reach it through the MIB buses the MIB service feeds, and its screens show the ride.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriveTestApp.class)
public class DriveJobsTest {

    private static final String VIN = "TMBJOB25000000001";

    @Before
    public void signedInWithSettings() {
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:9");
        AppSettings settings = new AppSettings();
        settings.setCurrency(Currency.EUR);
        settings.setUnit(AppUnitEnum.values()[0]);
        settings.setTemperature(AppTemperatureUnit.values()[0]);
        settings.setDefaultDriveType(DefaultDriveType.Business);
        settings.setFirstTimeRun();
        assertTrue(App.getInstance().getAuthorizationManager().getAppSettings().isComplete());
    }

    @After
    public void unitDisconnects() {
        // the buses outlive the test's application: leave the unit disconnected, as at a start
        MibClientStateBus.getInstance().notify(new ClientState(ClientState.State.DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SafeVarargs
    private static void unit(Supplier<? extends DataObject>... samples) throws InterruptedException {
        for (Supplier<? extends DataObject> next : samples) {
            Thread.sleep(20);
            DataObject sample = next.get();
            MibDataBus.getInstance().notify(new Pair<Class<? extends DataObject>, DataObject>(sample.getClass(), sample));
        }
    }

    private static VehicleSpeed fast() {
        return new VehicleSpeed(3600, SpeedUnit.kmh, SpeedState.valid);
    }

    /**
     * Waits until the ride of the VIN has ended and its computers' final save has landed, while the
     * main looper runs.
     */
    private static ContentValues endedRide(String vin) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Cursor cursor = App.getInstance().getContentResolver().query(RideEntry.CONTENT_URI, null,
                    "vin = ? AND end_time IS NOT NULL AND drive_cost_primary IS NOT NULL", new String[]{vin}, null);
            if (cursor != null && cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                cursor.close();
                return values;
            }
            if (cursor != null) {
                cursor.close();
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * The unit connects, a car sends a ride of a few hundred metres at 6 l/100 km and fuel at 1.5 a
     * litre, then another car connects and the first ride ends; returns its row once saved.
     */
    private static ContentValues recordRide() throws Exception {
        MibClientStateBus.getInstance().notify(new ClientState(ClientState.State.CONNECTED));
        unit(() -> new EngineTypes(EngineType.petrol, EngineType.not_installed),
                () -> new FuelPricePrimary(TankVolumeUnit.litre, 1.5, Currency.EUR, null, null, null),
                () -> new VehicleID(VIN),
                () -> new EngineSpeed(2000));
        Thread.sleep(300);
        unit(() -> new EngineSpeed(2100),
                () -> new CurrentConsumptionPrimary(6, PropertyState.valid, ConsumptionUnit.l100km),
                DriveJobsTest::fast, DriveJobsTest::fast, DriveJobsTest::fast, DriveJobsTest::fast,
                DriveJobsTest::fast);
        Thread.sleep(300);
        // another car connects: the ride of the first one ends
        unit(() -> new VehicleID("TMBJOB25000000002"));
        ContentValues ride = endedRide(VIN);
        assertNotNull(ride);
        return ride;
    }

    /** The car of the ride connects again, so that it is the selected car, as after a reconnect. */
    private static void rideCarSelectedAgain() throws Exception {
        unit(() -> new VehicleID(VIN));
        for (int i = 0; i < 100; i++) {
            Cursor cursor = App.getInstance().getContentResolver().query(CarEntity.CONTENT_URI, null,
                    "vin = ? AND status = ?", new String[]{VIN, CarEntity.Status.SELECTED.name()}, null);
            boolean selected = cursor != null && cursor.getCount() == 1;
            if (cursor != null) {
                cursor.close();
            }
            if (selected) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("car not selected");
    }

    /** Collects the texts shown under the view. */
    private static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }

    /** Runs the main looper until the condition holds, while loaders work in the background. */
    private static void waitFor(Activity activity, java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 25: a ride the unit sends is recorded with its distance, consumption and cost. */
    @Test
    public void rideFromTheUnitIsRecordedWithDistanceConsumptionAndCost() throws Exception {
        ContentValues ride = recordRide();
        double metres = ride.getAsDouble("total_distance");
        double litresPerMetre = ride.getAsDouble("avrg_short_con_pri");
        assertTrue(metres > 50);
        assertEquals(6, litresPerMetre * 100 * 1000, 1e-6);
        assertEquals(litresPerMetre * metres * 1.5, ride.getAsDouble("drive_cost_primary"), metres * 1e-6);
        assertEquals(1, (int) ride.getAsInteger("business_ride"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 26: the drawer opens Drive first, and its Rides tab shows the latest ride. */
    @Test
    public void drawerOpensDriveWithTheLatestRide() throws Exception {
        recordRide();
        rideCarSelectedAgain();
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        Fragment shown = drawer.getSupportFragmentManager().findFragmentById(cz.quatano.android.oneapp.lib.R.id.drawer_content);
        assertTrue(shown instanceof ContainerScreen);

        waitFor(drawer, () -> {
            RecyclerView rides = drawer.findViewById(R.id.recycler_coord);
            return rides != null && rides.getAdapter() != null && rides.getAdapter().getItemCount() > 0;
        });
        RecyclerView rides = drawer.findViewById(R.id.recycler_coord);
        System.out.println("DBG " + texts(rides));
        assertTrue(rides.getAdapter().getItemCount() > 0);
    }
}
