/*
 * Drives the ride recording computers and their hosts with a ReplayUnit that hands car samples to
 * every listener registered for the sample's class, one sample every 20 ms. The drive addon's and
 * the platform's content providers are set up fresh before each test. Each test builds a computer
 * or host on the main looper and registers it with the unit or starts it on a ride row made by
 * newRide, then sends samples. It reads the result either through fillIn into ContentValues or
 * from the ride, map-data and relation tables through the content resolver. One unit is shared by
 * everything a test registers, so a computer keeps receiving later samples until it is released.
 */
package cz.quatano.android.oneapp.addon.drive.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import cz.quatano.android.oneapp.addon.drive.db.MapDataEntry;
import cz.quatano.android.oneapp.addon.drive.db.MapDataMapTileRelation;
import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.drive.service.computer.FirstLastOdometerStateComputer;
import cz.quatano.android.oneapp.addon.drive.service.computer.RefuelComputer;
import cz.quatano.android.oneapp.addon.drive.util.RideTelemetryHelper;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentConsumptionPrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineTypes;
import cz.quatano.android.oneapp.addonlib.mib.data.TankLevelPrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.TotalDistance;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleID;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.FuelPricePrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.GpsInformation;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.ConsumptionUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.EngineType;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TankVolumeUnit;
import cz.quatano.android.oneapp.lib.addon.builtin.signals.fuelprice.db.FuelPriceEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the ride recording rests on: odometer, refuel, map segments and the final
 * save of a ride with its distance, consumption and cost. The hosts run on the main looper here,
 * so each step is done when the call returns.
 */
@RunWith(RobolectricTestRunner.class)
public class RideComputersTest {

    /**
     * The Robolectric application, used both to build the computers and hosts and to reach the
     * content resolver that the providers serve.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Listeners stay registered on this unit across send calls within a test, so a host started
     * earlier keeps receiving every later sample of its class.
     */
    private final ReplayUnit mUnit = new ReplayUnit();

    @Before
    public void databases() {
        // Both providers are registered before each test, so each test starts from the tables they
        // serve and every resolver insert or query here reaches one of them.
        Robolectric.setupContentProvider(cz.quatano.android.oneapp.addon.drive.db.DbProvider.class,
                cz.quatano.android.oneapp.addon.drive.db.DbProvider.AUTHORITY);
        Robolectric.setupContentProvider(cz.quatano.android.oneapp.lib.data.db.DbProvider.class,
                cz.quatano.android.oneapp.lib.data.db.DbProvider.CONTENT_PROVIDER_AUTHORITY);
    }

    private static VehicleSpeed fast() {
        // 1 km/s, so that a few samples 20 ms apart cover more than 50 m
        return new VehicleSpeed(3600, SpeedUnit.kmh, SpeedState.valid);
    }

    /**
     * Inserts a bare hidden ride with a fixed start_time of 1000 ms and returns the id parsed from
     * the inserted URI. Hosts are started on this id, and the final save is expected to turn
     * is_visible to 1.
     */
    private long newRide(String vin) {
        ContentValues cv = new ContentValues();
        cv.put("vin", vin);
        cv.put("start_time", 1000L);
        cv.put("is_visible", false);
        return ContentUris.parseId(mContext.getContentResolver().insert(RideEntry.CONTENT_URI, cv));
    }

    /**
     * A null projection returns every column, and ordering by _id ascending makes moveToFirst and
     * moveToLast the earliest and latest inserted rows. A null selection with no arguments, as
     * used for the relations, returns every row of the table.
     */
    private Cursor query(Uri uri, String selection, String... args) {
        return mContext.getContentResolver().query(uri, null, selection, args, "_id ASC");
    }

    @Test
    public void odometerKeepsFirstAndLastValidReadingInKilometres() throws Exception {
        FirstLastOdometerStateComputer computer = new FirstLastOdometerStateComputer(mContext,
                Looper.getMainLooper(), "odometer_test", "odometer_start", "odometer_end");
        // Nothing has been received yet, so there is no first reading before registration.
        assertNull(computer.getFist());
        computer.registerMib(mUnit);

        // The middle reading has the noData unit and is expected to be skipped. The start stays
        // 1000 km and the end becomes the miles reading in km: 625 × 1.609344 ≈ 1005.84, checked
        // to within 0.1.
        mUnit.send(() -> new TotalDistance(DistanceUnit.km, 1000),
                () -> new TotalDistance(DistanceUnit.noData, 5),
                () -> new TotalDistance(DistanceUnit.mi, 625));

        ContentValues values = new ContentValues();
        computer.fillIn(values);
        assertEquals(1000, values.getAsDouble("odometer_start"), 1e-9);
        assertEquals(625 * 1.609344, values.getAsDouble("odometer_end"), 0.1);
    }

    @Test
    public void refuelCountsOnlyWhenTheVehicleWasRefilledBefore() throws Exception {
        // A stored earlier fuel price marks VIN-REFILLED as refilled before; VIN-NEW gets no such
        // row, which is the only difference between the two halves of the test.
        ContentValues price = new ContentValues();
        price.put(FuelPriceEntity.COL_VIN, "VIN-REFILLED");
        price.put(FuelPriceEntity.COL_FUEL_PRICE_PRIMARY_BEFORE, 1.4);
        mContext.getContentResolver().insert(FuelPriceEntity.CONTENT_URI, price);

        // known vehicle: a rise of less than 0.1 is noise, a larger one a refuel
        RefuelComputer known = new RefuelComputer(mContext, Looper.getMainLooper(), "refuel_known", "refuel");
        known.registerMib(mUnit);
        // The VehicleID comes first so the computer knows which car the levels belong to. Going
        // from 20 to 20.05 is a rise of 0.05, under the 0.1 threshold, so no refuel yet.
        mUnit.send(() -> new VehicleID("VIN-REFILLED"),
                () -> new TankLevelPrimary(PropertyState.valid, 20),
                () -> new TankLevelPrimary(PropertyState.valid, 20.05));
        assertFalse(known.isRefuel());
        mUnit.send(() -> new TankLevelPrimary(PropertyState.valid, 40));
        assertTrue(known.isRefuel());
        ContentValues values = new ContentValues();
        known.fillIn(values);
        assertTrue(values.getAsBoolean("refuel"));
        // Released so that the VIN-NEW samples below reach only the second computer and cannot
        // change the first one's state.
        known.releaseMib(mUnit);

        // the first refill of a vehicle is no refuel
        RefuelComputer first = new RefuelComputer(mContext, Looper.getMainLooper(), "refuel_first", "refuel");
        first.registerMib(mUnit);
        mUnit.send(() -> new VehicleID("VIN-NEW"),
                () -> new TankLevelPrimary(PropertyState.valid, 20),
                () -> new TankLevelPrimary(PropertyState.valid, 40));
        // The same rise from 20 to 40 as above, but with no stored price for this car, is not
        // reported as a refuel.
        assertFalse(first.isRefuel());
    }

    @Test
    public void segmentsAreSavedEveryFiftyMetresLinkedToTilesAndTheLastMarkedStopped() throws Exception {
        long ride = newRide("VIN-SEGMENTS");
        SegmentedComputerHost host = new SegmentedComputerHost(mContext, mUnit, Looper.getMainLooper());
        // create must come before startComputing, and the host is started on the id of an existing
        // ride row so its segments carry that ride key.
        host.create();
        host.startComputing(ride);

        // The second fix is 0.001 degrees north and 0.002 east of the first, and fast samples
        // follow each fix so distance accumulates between the two positions.
        mUnit.send(() -> new GpsInformation(50.0755, 14.4378, 0, 0, 0, 0, 5),
                RideComputersTest::fast);
        mUnit.send(RideComputersTest::fast,
                RideComputersTest::fast,
                RideComputersTest::fast);
        mUnit.send(() -> new GpsInformation(50.0765, 14.4398, 0, 0, 0, 0, 5));
        mUnit.send(RideComputersTest::fast,
                RideComputersTest::fast,
                RideComputersTest::fast);
        // Stopping with the current clock is expected to flush a last segment at the second fix's
        // latitude, flagged with ride_stopped set to 1.
        host.stopComputing(ride, System.currentTimeMillis());

        Cursor segments = query(MapDataEntry.CONTENT_URI, "ride_entry_key = ?", Long.toString(ride));
                // At least two segments, since the first and last must hold the two different fix
                // latitudes.
                assertTrue(segments.getCount() >= 2);
        segments.moveToFirst();
        assertEquals(50.0755, segments.getDouble(segments.getColumnIndexOrThrow("lat")), 1e-6);
        segments.moveToLast();
        assertEquals(50.0765, segments.getDouble(segments.getColumnIndexOrThrow("lat")), 1e-6);
        assertEquals(1, segments.getInt(segments.getColumnIndexOrThrow("ride_stopped")));
        segments.close();

        // With fresh providers per test, every relation row here comes from this ride's segments.
        Cursor relations = query(MapDataMapTileRelation.CONTENT_URI, null);
        assertTrue(relations.getCount() > 0);
        relations.close();
    }

    @Test
    public void inactivityAfterThePauseIsCutFromTheSegments() throws Exception {
        long ride = newRide("VIN-CUT");
        SegmentedComputerHost host = new SegmentedComputerHost(mContext, mUnit, Looper.getMainLooper());
        host.create();
        host.startComputing(ride);
        mUnit.send(() -> new GpsInformation(50.0755, 14.4378, 0, 0, 0, 0, 5),
                RideComputersTest::fast);
        mUnit.send(RideComputersTest::fast,
                RideComputersTest::fast,
                RideComputersTest::fast);
        mUnit.send(RideComputersTest::fast,
                RideComputersTest::fast,
                RideComputersTest::fast);

        // Counted while the ride is still running, before any pause, to prove segments existed to
        // be cut.
        Cursor before = query(MapDataEntry.CONTENT_URI, "ride_entry_key = ?", Long.toString(ride));
        int saved = before.getCount();
        before.close();
        assertTrue(saved >= 2);

        // inactive since long before the segments: every segment later than that plus the
        // 10 s interval goes
        host.pauseComputing(ride, 1000L);
        Cursor after = query(MapDataEntry.CONTENT_URI, "ride_entry_key = ?", Long.toString(ride));
        assertEquals(0, after.getCount());
        after.close();
    }

    @Test
    public void aMaximumAtTheLastSegmentGetsItsMapLocation() {
        long ride = newRide("VIN-MAX-AT-END");
        // Two segments written straight to the table at 1000 and 2000 ms with different latitudes;
        // no host is involved.
        for (double[] segment : new double[][]{{1000, 50.0755}, {2000, 50.0765}}) {
            ContentValues cv = new ContentValues();
            cv.put("ride_entry_key", ride);
            cv.put("time", (long) segment[0]);
            cv.put("lat", segment[1]);
            cv.put("long", 14.4378);
            mContext.getContentResolver().insert(MapDataEntry.CONTENT_URI, cv);
        }

        Cursor segments = query(MapDataEntry.CONTENT_URI, "ride_entry_key = ?", Long.toString(ride));
        // Asking for exactly the time of the last segment checks the edge case where a maximum
        // falls at the ride's end, which must still resolve to that segment's position.
        com.google.android.m4b.maps.model.LatLng at = RideTelemetryHelper.findPositionByTime(segments, 2000L, null);
        segments.close();
        assertEquals(50.0765, at.latitude, 1e-6);
    }

    /**
     * Starts a host on the ride, then primes it with a petrol primary engine, a running engine at
     * 2000 rpm, a valid 6 l/100 km consumption and a price of 1.5 EUR a litre. Both final save
     * tests share this setup, so the expected consumption and cost follow from these values.
     */
    private PeriodicSavingLongTermComputerHost startRide(long ride) throws InterruptedException {
        PeriodicSavingLongTermComputerHost host = new PeriodicSavingLongTermComputerHost(mContext, mUnit,
                Looper.getMainLooper());
        host.create();
        host.startComputing(ride);
        mUnit.send(() -> new EngineTypes(EngineType.petrol, EngineType.not_installed),
                () -> new EngineSpeed(2000),
                () -> new CurrentConsumptionPrimary(6, PropertyState.valid, ConsumptionUnit.l100km),
                () -> new FuelPricePrimary(TankVolumeUnit.litre, 1.5, Currency.EUR, null, null, null));
        return host;
    }

    private ContentValues row(long ride) {
        // Reads the single ride row by its id URI and copies every column into ContentValues; the
        // assertion fails the test if the row is missing.
        Cursor cursor = query(ContentUris.withAppendedId(RideEntry.CONTENT_URI, ride), null);
        assertTrue(cursor.moveToFirst());
        ContentValues values = new ContentValues();
        android.database.DatabaseUtils.cursorRowToContentValues(cursor, values);
        cursor.close();
        return values;
    }

    @Test
    public void finalSaveWritesDistanceConsumptionAndItsCost() throws Exception {
        long ride = newRide("VIN-COST");
        PeriodicSavingLongTermComputerHost host = startRide(ride);
        // Five fast samples 20 ms apart give the host a summed distance above the 50 m asserted
        // below.
        mUnit.send(RideComputersTest::fast,
                RideComputersTest::fast,
                RideComputersTest::fast,
                RideComputersTest::fast,
                RideComputersTest::fast);
        // An explicit end time of 9000 ms, expected back unchanged in end_time.
        host.stopComputing(ride, 9000L);

        ContentValues row = row(ride);
                double metres = row.getAsDouble("total_distance");
        // Consumption is stored in litres per metre: 6 l/100 km is 6 / 100000 = 0.00006 l/m. For a
        // 60 m ride the cost would be 60 × 0.00006 × 1.5 = 0.0054.
        double litresPerMetre = row.getAsDouble("avrg_short_con_pri");
        assertTrue(metres > 50);
        // 6 l/100 km
        assertEquals(6, litresPerMetre * 100 * 1000, 1e-6);
        // the cost is the fuel burnt over the ride at 1.5 a litre
        assertEquals(litresPerMetre * metres * 1.5, row.getAsDouble("drive_cost_primary"), metres * 1e-6);
        assertEquals(9000L, (long) row.getAsLong("end_time"));
        // Stopping the host makes the hidden ride visible.
        assertEquals(1, (int) row.getAsInteger("is_visible"));
    }

    @Test
    public void odometerDifferenceReplacesTheSummedDistanceOnlyWhenItGrew() throws Exception {
        long ride = newRide("VIN-ODOMETER");
        PeriodicSavingLongTermComputerHost host = startRide(ride);
        // The odometer goes from 12345 km to 12357.5 km, a growth of 12.5 km. That is 12500 m,
        // which replaces the few tens of metres summed from the speed samples.
        mUnit.send(() -> new TotalDistance(DistanceUnit.km, 12345.0),
                RideComputersTest::fast,
                RideComputersTest::fast,
                RideComputersTest::fast);
        mUnit.send(() -> new TotalDistance(DistanceUnit.km, 12357.5));
        host.stopComputing(ride, 9000L);
        assertEquals(12500, row(ride).getAsDouble("total_distance"), 1e-6);

        // A second ride on the same host, restarted without another create. The odometer does not
        // change here, so the summed distance is kept: three fast samples give at least 39 m and
        // well under 1000 m.
        long still = newRide("VIN-ODOMETER");
        host.startComputing(still);
        mUnit.send(() -> new TotalDistance(DistanceUnit.km, 12357.5),
                RideComputersTest::fast,
                RideComputersTest::fast,
                RideComputersTest::fast);
        mUnit.send(() -> new TotalDistance(DistanceUnit.km, 12357.5));
        host.stopComputing(still, 9000L);
        double summed = row(still).getAsDouble("total_distance");
        assertTrue(summed >= 39 && summed < 1000);
    }
}
