/*
 * Finds one vehicle's record rides for ten metrics and flags how fresh each record is. For each
 * metric it queries the rides with that column set, sorted by it, takes the first row as the
 * record holder, and closes the cursor before the next query. For each metric, the Updated flag is
 * set when the relevant time is at or after the given start time and no more than 24 hours before
 * now. The FirstTime flag is set when the query matched exactly one ride. Seven metrics search all
 * visible rides with total_distance of at least 100. The two consumption metrics and the eco
 * metric search only rides with total_distance of at least 100000. The no-argument constructor
 * gives an object with no records and every flag false.
 */
package cz.quatano.android.oneapp.addon.drive.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;

public class RecordEntry {

    /**
     * The leading space lets the suffix be appended straight to a column name, for example
     * "drive_time" + DESC becomes "drive_time DESC".
     */
    private static final String DESC = " DESC";
    private static final String ASC = " ASC";
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000, which fits in int arithmetic before widening to long.
     */
    private static final long UPDATED_RECORD_LIMIT_MS = 1000 * 60 * 60 * 24; //24hrs

    /**
     * Added only in getOver100Cursor, on top of the base filter of total_distance >= 100.
     */
    public static final String RIDES_OVER_100_WHERE = "total_distance >= 100000";

    /**
     * Each FirstTime flag is true only when the query found a record holder and returned a single
     * row.
     */
    public final boolean mMaxDistanceFirstTime;
    public final boolean mMaxDriveTimeFirstTime;
    public final boolean mMaxSpeedFirstTime;
    public final boolean mMaxOutputPowerFirstTime;
    public final boolean mMaxLeftGFirstTime;
    public final boolean mMaxRightGFirstTime;
    public final boolean mBestConsumptionPrimaryFirstTime;
    public final boolean mBestConsumptionSecondaryFirstTime;
    public final boolean mBestEcoFirstTime;
    public final boolean mMaxRpmFirstTime;

    /**
     * Each Updated flag is the result of isRecordUpdated for that metric's time. It is false when
     * no record holder exists.
     */
    public final boolean mMaxDistanceUpdated;
    public final boolean mMaxDriveTimeUpdated;
    public final boolean mMaxSpeedUpdated;
    public final boolean mMaxOutputPowerUpdated;
    public final boolean mMaxLeftGUpdated;
    public final boolean mMaxRightGUpdated;
    public final boolean mBestConsumptionPrimaryUpdated;
    public final boolean mBestConsumptionSecondaryUpdated;
    public final boolean mBestEcoUpdated;
    public final boolean mMaxRpmUpdated;

    /**
     * Each record holder is the first row of its query. It is null when the cursor is null or
     * empty.
     */
    @Nullable
    public final RideEntry mMaxDistance;
    @Nullable
    public final RideEntry mMaxDriveTime;
    @Nullable
    public final RideEntry mMaxSpeed;
    @Nullable
    public final RideEntry mMaxOutputPower;
    @Nullable
    public final RideEntry mMaxLeftG;
    @Nullable
    public final RideEntry mMaxRightG;
    @Nullable
    public final RideEntry mMaxRpm;
    @Nullable
    public final RideEntry mBestConsumptionPrimary;
    @Nullable
    public final RideEntry mBestConsumptionSecondary;
    @Nullable
    public final RideEntry mBestEco;

    /**
     * Gets time from ride record. It can return {@link RideEntry#mEndTime}, or {@link RideEntry#mLastUpdate}, if first is {@code null}
     * @param rideEntry Ride record, can be {@code null}
     * @return Entry end time, or {@code null} if method gets {@code null} object as argument
     */
    @Nullable
    public static Long getEndTime(@Nullable RideEntry rideEntry) {
        // Calls getEndTime twice, and uses the ride's last update only when the end time is null.
        if (rideEntry != null) {
            return rideEntry.getEndTime() != null ? rideEntry.getEndTime() : rideEntry.mLastUpdate;
        } else {
            return null;
        }
    }

    /**
     * Checks, if record has been updated in last 24h
     * @param recordTime From database gained {@link RideEntry#mEndTime} or {@link RideEntry#mLastUpdate}
     * @param from Set from time in preferences
     * @param now Time when method has been called
     * @return {@code true}, when last ride update is within last 24h and after current {@link RecordEntry}, otherwise {@code false}
     */
    private boolean isRecordUpdated(@Nullable Long recordTime, long from, long now) {
        // Example: with from = 1,000 and now = 100,000,000, a recordTime of 20,000,000 passes
        // because 80,000,000 ≤ 86,400,000. A recordTime of 10,000,000 fails because the gap is
        // 90,000,000. A recordTime later than now gives a negative gap and passes.
        return recordTime != null && recordTime >= from && now - recordTime <= UPDATED_RECORD_LIMIT_MS;
    }

    /**
     * Clear constructor, all fields {@code false} and {@code null}
     */
    public RecordEntry() {
        mMaxDistance = null;
        mMaxDistanceUpdated = false;
        mMaxDistanceFirstTime = false;

        mMaxDriveTime = null;
        mMaxDriveTimeUpdated = false;
        mMaxDriveTimeFirstTime = false;

        mMaxSpeed = null;
        mMaxSpeedUpdated = false;
        mMaxSpeedFirstTime = false;

        mMaxOutputPower = null;
        mMaxOutputPowerUpdated = false;
        mMaxOutputPowerFirstTime = false;

        mMaxLeftG = null;
        mMaxLeftGUpdated = false;
        mMaxLeftGFirstTime = false;

        mMaxRightG = null;
        mMaxRightGUpdated = false;
        mMaxRightGFirstTime = false;

        mBestConsumptionPrimary = null;
        mBestConsumptionPrimaryUpdated = false;
        mBestConsumptionPrimaryFirstTime = false;

        mBestConsumptionSecondary = null;
        mBestConsumptionSecondaryUpdated = false;
        mBestConsumptionSecondaryFirstTime = false;

        mBestEco = null;
        mBestEcoUpdated = false;
        mBestEcoFirstTime = false;

        mMaxRpm = null;
        mMaxRpmUpdated = false;
        mMaxRpmFirstTime = false;

    }

    /**
     * Creates {@link RecordEntry} with all record infos by gained data
     * @param contentResolver Content provider to query for data
     * @param from Filter drives to check only created from this time
     * @param vin Vehicle VIN to filter rides by
     */
    @WorkerThread
    public RecordEntry(@NonNull ContentResolver contentResolver, long from, @NonNull String vin) {
        // Read once, so all ten freshness checks compare against the same instant.
        long now = System.currentTimeMillis();

        Cursor cursor = getAllCursor(contentResolver, vin, "total_distance", DESC);
        // The null check comes first, so moveToFirst is never called on a null cursor. An empty
        // result also yields null.
        mMaxDistance = cursor == null || !cursor.moveToFirst() ?
                null
                : new RideEntry(cursor);
        // A non-null record implies a non-null cursor positioned on the first row, so getCount
        // below is called on a valid cursor.
        if(mMaxDistance != null) {
            mMaxDistanceUpdated = isRecordUpdated(getEndTime(mMaxDistance), from, now);
            // This flag is true only when exactly one ride qualifies for this record.
            mMaxDistanceFirstTime = cursor.getCount() == 1;
        } else {
            mMaxDistanceUpdated = false;
            mMaxDistanceFirstTime = false;
        }
        // Closed before the variable is reused, so at most one query cursor is open at a time.
        CursorUtils.closeCursor(cursor);

        cursor = getAllCursor(contentResolver, vin, "drive_time", DESC);
        mMaxDriveTime = cursor == null || !cursor.moveToFirst() ?
                null
                : new RideEntry(cursor);
        if(mMaxDriveTime != null) {
            mMaxDriveTimeUpdated = isRecordUpdated(getEndTime(mMaxDriveTime), from, now);
            mMaxDriveTimeFirstTime = cursor.getCount() == 1;
        } else {
            mMaxDriveTimeUpdated = false;
            mMaxDriveTimeFirstTime = false;
        }
        CursorUtils.closeCursor(cursor);

        cursor = getAllCursor(contentResolver, vin, "max_vehicle_speed", DESC);
        mMaxSpeed = cursor == null || !cursor.moveToFirst() ?
                null
                : new RideEntry(cursor);
        if(mMaxSpeed != null) {
            // Freshness here uses the time the top speed was reached, not the ride's end time. The
            // power, acceleration and RPM records below do the same with their own time fields.
            mMaxSpeedUpdated = isRecordUpdated(mMaxSpeed.mMaxVehicleSpeedTime, from, now);
            mMaxSpeedFirstTime = cursor.getCount() == 1;
        } else {
            mMaxSpeedUpdated = false;
            mMaxSpeedFirstTime = false;
        }
        CursorUtils.closeCursor(cursor);

        cursor = getAllCursor(contentResolver, vin, "max_horse_power", DESC);
        mMaxOutputPower = cursor == null || !cursor.moveToFirst() ?
                null
                : new RideEntry(cursor);
        if(mMaxOutputPower != null) {
            mMaxOutputPowerUpdated = isRecordUpdated(mMaxOutputPower.mMaxOutputPowerTime, from, now);
            mMaxOutputPowerFirstTime = cursor.getCount() == 1;
        } else {
            mMaxOutputPowerUpdated = false;
            mMaxOutputPowerFirstTime = false;
        }
        CursorUtils.closeCursor(cursor);

        // Ascending order makes the smallest stored value the record. For example, with values
        // -0.9 and -0.4 the -0.9 ride comes first. The right-side query uses descending order
        // instead.
        cursor = getAllCursor(contentResolver, vin, "max_left_acceleration", ASC);
        mMaxLeftG = cursor == null || !cursor.moveToFirst() ?
                null
                : new RideEntry(cursor);
        if(mMaxLeftG != null) {
            mMaxLeftGUpdated = isRecordUpdated(mMaxLeftG.mMaxLeftAccelerationTime, from, now);
            mMaxLeftGFirstTime = cursor.getCount() == 1;
        } else {
            mMaxLeftGUpdated = false;
            mMaxLeftGFirstTime = false;
        }
        CursorUtils.closeCursor(cursor);

        cursor = getAllCursor(contentResolver, vin, "max_right_acceleration", DESC);
        mMaxRightG = cursor == null || !cursor.moveToFirst() ?
                null
                : new RideEntry(cursor);
        if(mMaxRightG != null) {
            mMaxRightGUpdated = isRecordUpdated(mMaxRightG.mMaxRightAccelerationTime, from, now);
            mMaxRightGFirstTime = cursor.getCount() == 1;
        } else {
            mMaxRightGUpdated = false;
            mMaxRightGFirstTime = false;
        }
        CursorUtils.closeCursor(cursor);

        cursor = getAllCursor(contentResolver, vin, "max_engine_speed", DESC);
        mMaxRpm = cursor == null || !cursor.moveToFirst() ?
                null
                : new RideEntry(cursor);
        if(mMaxRpm != null) {
            mMaxRpmUpdated = isRecordUpdated(mMaxRpm.mMaxEngineSpeedTime, from, now);
            mMaxRpmFirstTime = cursor.getCount() == 1;
        } else {
            mMaxRpmUpdated = false;
            mMaxRpmFirstTime = false;
        }
        CursorUtils.closeCursor(cursor);

        // Ascending order makes the lowest average consumption the record. Freshness falls back to
        // the ride's end time, as for the eco record.
        cursor = getOver100Cursor(contentResolver, vin, "avrg_short_con_pri", ASC);
        mBestConsumptionPrimary = cursor == null || !cursor.moveToFirst() ?
                null
                : new RideEntry(cursor);
        if(mBestConsumptionPrimary != null) {
            mBestConsumptionPrimaryUpdated = isRecordUpdated(getEndTime(mBestConsumptionPrimary), from, now);
            mBestConsumptionPrimaryFirstTime = cursor.getCount() == 1;
        } else {
            mBestConsumptionPrimaryUpdated = false;
            mBestConsumptionPrimaryFirstTime = false;
        }
        CursorUtils.closeCursor(cursor);

        cursor = getOver100Cursor(contentResolver, vin, "avrg_short_con_sec", ASC);
        mBestConsumptionSecondary = cursor == null || !cursor.moveToFirst() ?
                null
                : new RideEntry(cursor);
        if(mBestConsumptionSecondary != null) {
            mBestConsumptionSecondaryUpdated = isRecordUpdated(getEndTime(mBestConsumptionSecondary), from, now);
            mBestConsumptionSecondaryFirstTime = cursor.getCount() == 1;
        } else {
            mBestConsumptionSecondaryUpdated = false;
            mBestConsumptionSecondaryFirstTime = false;
        }
        CursorUtils.closeCursor(cursor);

        // Unlike the consumption records, eco sorts descending, so the highest value wins.
        cursor = getOver100Cursor(contentResolver, vin, "avrg_eco_hmi", DESC);
        mBestEco = cursor == null || !cursor.moveToFirst() ?
                null
                : new RideEntry(cursor);
        if(mBestEco != null) {
            mBestEcoUpdated = isRecordUpdated(getEndTime(mBestEco), from, now);
            mBestEcoFirstTime = cursor.getCount() == 1;
        } else {
            mBestEcoUpdated = false;
            mBestEcoFirstTime = false;
        }
        CursorUtils.closeCursor(cursor);

    }

    /**
     * @param querySorting Sort direction appended to the key
     * @return Cursor object with query values
     */
    private Cursor getAllCursor(@NonNull ContentResolver contentResolver, @NonNull String vin, @NonNull String key, @NonNull String querySorting) {
        // The key is concatenated into the SQL unescaped, so it must be a column name; the
        // constructor passes only constants. The VIN is bound as a parameter. A null projection
        // returns every column for RideEntry to read.
        return contentResolver.query(RideEntry.CONTENT_URI, null, key + " NOT NULL " +
                "AND " +
                "vin = ? " +
                "AND " +
                "((total_distance >= 100) AND (is_visible IS NULL OR is_visible = 1) AND ("
                + "logbookVisible IS NULL OR logbookVisible = 1))",
                new String [] {vin },
                key + querySorting);
    }

    /**
     * @param querySorting Sort order
     */
    private Cursor getOver100Cursor(@NonNull ContentResolver contentResolver, @NonNull String vin, @NonNull String key, @NonNull String querySorting) {
        // Same as getAllCursor plus RIDES_OVER_100_WHERE. That makes 100000 the effective distance
        // floor, because it already implies the >= 100 condition.
        return contentResolver.query(RideEntry.CONTENT_URI, null, key + " NOT NULL " +
                "AND " +
                "vin = ? " +
                "AND " +
                RIDES_OVER_100_WHERE + " AND ((total_distance >= 100) AND (is_visible IS NULL OR is_visible = 1) AND ("
                + "logbookVisible IS NULL OR logbookVisible = 1))",
                new String [] {vin },
                key + querySorting);
    }

}
