package cz.quatano.android.oneapp.addon.drive.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The personal records rules: which rides compete, which one holds a record, and when a
 * record counts as new.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordEntryTest {

    private static final long HOUR = 60 * 60 * 1000L;

    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final long mNow = System.currentTimeMillis();

    @Before
    public void database() {
        Robolectric.setupContentProvider(DbProvider.class, DbProvider.AUTHORITY);
    }

    private void ride(String vin, double metres, double maxSpeed, Double consumption, long endTime, Boolean visible) {
        ContentValues cv = new ContentValues();
        cv.put("vin", vin);
        cv.put("start_time", endTime - HOUR);
        cv.put("end_time", endTime);
        cv.put("total_distance", metres);
        cv.put("max_vehicle_speed", maxSpeed);
        cv.put("max_vehicle_speed_time", endTime - HOUR / 2);
        if (consumption != null) {
            cv.put("avrg_short_con_pri", consumption);
        }
        if (visible != null) {
            cv.put("is_visible", visible);
        }
        mResolver.insert(RideEntry.CONTENT_URI, cv);
    }

    @Test
    public void recordsComeFromVisibleRidesOfTheCarOfAtLeastHundredMetres() {
        ride("VIN-A", 5000, 0.03, null, mNow - 48 * HOUR, null);
        ride("VIN-A", 99, 0.09, null, mNow - 48 * HOUR, true);       // too short
        ride("VIN-A", 900000, 0.02, null, mNow - 48 * HOUR, false);  // hidden
        ride("VIN-B", 700000, 0.08, null, mNow - 48 * HOUR, true);   // other car

        RecordEntry records = new RecordEntry(mResolver, 0, "VIN-A");

        assertEquals(5000, records.mMaxDistance.mTotalDistance, 1e-9);
        assertEquals(0.03, records.mMaxSpeed.mMaxVehicleSpeed, 1e-9);
        // one competing ride only: a first-time record
        assertTrue(records.mMaxDistanceFirstTime);
        // consumption needs rides of 100 km
        assertNull(records.mBestConsumptionPrimary);
    }

    @Test
    public void lowestConsumptionOfLongRidesWinsAndIsNewWithinADayAfterTheLastRideStart() {
        ride("VIN-C", 150000, 0.04, 0.00007, mNow - 72 * HOUR, true);
        ride("VIN-C", 120000, 0.05, 0.00005, mNow - 2 * HOUR, true);
        ride("VIN-C", 20000, 0.06, 0.00001, mNow - HOUR, true);       // short: no consumption record

        RecordEntry records = new RecordEntry(mResolver, mNow - 3 * HOUR, "VIN-C");
        assertEquals(0.00005, records.mBestConsumptionPrimary.mAvrgConsumptionPrimary, 1e-12);
        assertTrue(records.mBestConsumptionPrimaryUpdated);
        // two long rides compete: not a first-time record
        assertFalse(records.mBestConsumptionPrimaryFirstTime);
        assertEquals(0.06, records.mMaxSpeed.mMaxVehicleSpeed, 1e-9);
        assertTrue(records.mMaxSpeedUpdated);
        // the longest ride ended three days ago: an old record
        assertEquals(150000, records.mMaxDistance.mTotalDistance, 1e-9);
        assertFalse(records.mMaxDistanceUpdated);

        // a record set before the given start time is not new
        RecordEntry later = new RecordEntry(mResolver, mNow - HOUR / 2, "VIN-C");
        assertFalse(later.mBestConsumptionPrimaryUpdated);
        assertFalse(later.mMaxSpeedUpdated);
    }
}
