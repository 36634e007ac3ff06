package cz.quatano.android.oneapp.addon.drive.util;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.google.android.m4b.maps.model.LatLng;

import cz.quatano.android.oneapp.addon.drive.db.MapDataEntry;
import cz.quatano.android.oneapp.addon.drive.db.RecordEntry;
import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addonlib.tools.utils.WhateverUtils;

import java.util.HashMap;

/**
 * Special {@link TelemetryHelper} for rides containing maximum data according to drive list (not according to whole record).
 *
 * @see #RideTelemetryHelper(Context, Cursor, RideEntry, RecordEntry)
 */
public class RideTelemetryHelper extends TelemetryHelper {

    @NonNull
    protected final HashMap<Telemetry, RideTelemetryStruct> mRideData = new HashMap<>();

    /**
     * Prepares ride data for use.
     * To do this, it reads {@code RideEntry} (values for this ride) and {@code RecordEntry} (values for whole record) and compares their values.
     * If ride maximum and vehicle max are the same, {@link RideTelemetryStruct#mIsRideMaxRecord} is set to {@code true}.
     *
     * @param context     the context to get strings from.
     * @param cursor      the cursor with {@link MapDataEntry} columns, used to find maximum position.
     * @param maxValRide  the total ride maximums based on drive list under this record.
     * @param maxValTotal the global values for this record.
     */
    @WorkerThread
    public RideTelemetryHelper(@NonNull final Context context, @Nullable final Cursor cursor,
            @Nullable final RideEntry maxValRide, @Nullable final RecordEntry maxValTotal) {
        // The VIN is taken from the ride entry, so the base helper gets null whenever no ride
        // entry is supplied.
        super(context, maxValRide == null ? null : maxValRide.mVin);

        // If any input is missing, mRideData stays empty and getTelemetryData returns null for
        // every telemetry.
        if (cursor == null || maxValRide == null || maxValTotal == null) {
            return;
        }
        // Every telemetry gets a struct, even one with no ride maximum, so lookups after a full
        // build never return null.
        for (Telemetry telemetry : Telemetry.values()) {
            final RideTelemetryStruct rideTelemetryStruct = new RideTelemetryStruct();
            // A null ride maximum (for example DISTANCE) can never be marked as a record, because
            // of the null check below.
            rideTelemetryStruct.mRideMax = getRideMax(telemetry, maxValRide);
            rideTelemetryStruct.mRideMaxLocation = getRideMaxLocation(telemetry, cursor, maxValRide);
            //noinspection ConstantConditions
            rideTelemetryStruct.mIsRideMaxRecord = rideTelemetryStruct.mRideMax != null
                                                   && WhateverUtils.objEquals(rideTelemetryStruct.mRideMax, getVehicleMax(telemetry, maxValTotal));

            mRideData.put(telemetry, rideTelemetryStruct);
        }
    }

    /**
     * Get {@link RideTelemetryStruct} for telemetry, including ride maximum, its location and, if it is also vehicle maximum.
     *
     * @param telemetry telemetry to get struct for.
     *
     * @return the data in struct or {@code null} if struct doesn't exist.
     */
    @Nullable
    public RideTelemetryStruct getTelemetryData(@NonNull Telemetry telemetry) {
        return mRideData.get(telemetry);
    }

    /**
     * Get the ride maximum value for requested telemetry from {@link RideEntry}.
     *
     * @param telemetry telemetry to get maximum for.
     * @param maxValRide ride entry to get data from.
     *
     * @return the maximum value from ride data, otherwise {@code null} if there is no ride maximum.
     */
    @Nullable
    private Double getRideMax(@NonNull Telemetry telemetry, @NonNull RideEntry maxValRide) {
        //noinspection ConstantConditions
        switch (telemetry) {
            case DISTANCE:
                return null;
            case CONSUMPTION_PRIMARY:
                // The maximum is reported only when its timestamp exists, since the timestamp is
                // also what places it on the map.
                return maxValRide.mMaxConsumptionTime == null ? null : maxValRide.mMaxConsumption;
            case CONSUMPTION_SECONDARY:
                return null;
            case DRIVE_COST:
                return null;
            case EFFICIENCY:
                return null;
            case SPEED:
                return maxValRide.mMaxVehicleSpeedTime == null ? null : maxValRide.mMaxVehicleSpeed;
            case RPM:
                return maxValRide.mMaxEngineSpeedTime == null ? null : maxValRide.mMaxEngineSpeed;
            case LEFT_G:
                // Left acceleration is reported as a magnitude, matching getValue for LEFT_G.
                return maxValRide.mMaxLeftAccelerationTime == null ? null : Math.abs(maxValRide.mMaxLeftAcceleration);
            case RIGHT_G:
                return maxValRide.mMaxRightAccelerationTime == null ? null : maxValRide.mMaxRightAcceleration;
            case OUTPUT_POWER:
                return maxValRide.mMaxOutputPowerTime == null ? null : maxValRide.mMaxOutputPower;
            case DRIVE_TIME:
                return null;
            case TOTAL_TIME:
                return null;
            default:
                return null;
        }
    }

    /**
     * Get the vehicle maximum value for requested telemetry from {@link RecordEntry}.
     *
     * @param telemetry telemetry to get maximum for.
     * @param maxValTotal record entry to get data from.
     *
     * @return the maximum value from whole driving, otherwise {@code null} if there is no maximum.
     */
    @Nullable
    private Double getVehicleMax(@NonNull Telemetry telemetry, @NonNull RecordEntry maxValTotal) {
        //noinspection ConstantConditions
        switch (telemetry) {
            case DISTANCE:
                return maxValTotal.mMaxDistance == null ? null : maxValTotal.mMaxDistance.mTotalDistance;
            case CONSUMPTION_PRIMARY:
                return null;
            case CONSUMPTION_SECONDARY:
                return null;
            case DRIVE_COST:
                return null;
            case EFFICIENCY:
                return null;
            case SPEED:
                return maxValTotal.mMaxSpeed == null ? null : maxValTotal.mMaxSpeed.mMaxVehicleSpeed;
            case RPM:
                return maxValTotal.mMaxRpm == null ? null : maxValTotal.mMaxRpm.mMaxEngineSpeed;
            case LEFT_G:
                return maxValTotal.mMaxLeftG == null ? null : Math.abs(maxValTotal.mMaxLeftG.mMaxLeftAcceleration);
            case RIGHT_G:
                return maxValTotal.mMaxRightG == null ? null : maxValTotal.mMaxRightG.mMaxRightAcceleration;
            case OUTPUT_POWER:
                return maxValTotal.mMaxOutputPower == null ? null : maxValTotal.mMaxOutputPower.mMaxOutputPower;
            case DRIVE_TIME:
                // The drive time is widened to double so it compares as a Double against the ride
                // maximum.
                return maxValTotal.mMaxDriveTime == null ? null : (double) maxValTotal.mMaxDriveTime.getDriveTime();
            case TOTAL_TIME:
                return null;
            default:
                return null;
        }
    }

    /**
     * Find the ride maximum location on map for requested telemetry.
     *
     * @param telemetry telemetry to get maximum location for.
     * @param cursor cursor with {@link MapDataEntry} columns.
     * @param maxValRide ride entry to get the maximum time from.
     *
     * @return the maximum location on map or {@code null} if position is not known.
     */
    @Nullable
    private LatLng getRideMaxLocation(@NonNull Telemetry telemetry, @NonNull Cursor cursor, @NonNull RideEntry maxValRide) {
        //noinspection ConstantConditions
        switch (telemetry) {
            case DISTANCE:
                return null;
            case CONSUMPTION_PRIMARY:
                // Each lookup passes no previous position, so every search starts from the
                // time-based estimate.
                return maxValRide.mMaxConsumptionTime == null ? null : findPositionByTime(cursor, maxValRide.mMaxConsumptionTime, null);
            case CONSUMPTION_SECONDARY:
                return null;
            case DRIVE_COST:
                return null;
            case EFFICIENCY:
                return null;
            case SPEED:
                return maxValRide.mMaxVehicleSpeedTime == null ? null : findPositionByTime(cursor, maxValRide.mMaxVehicleSpeedTime, null);
            case RPM:
                return maxValRide.mMaxEngineSpeedTime == null ? null : findPositionByTime(cursor, maxValRide.mMaxEngineSpeedTime, null);
            case LEFT_G:
                return maxValRide.mMaxLeftAccelerationTime == null ? null
                        : findPositionByTime(cursor, maxValRide.mMaxLeftAccelerationTime, null);
            case RIGHT_G:
                return maxValRide.mMaxRightAccelerationTime == null ? null :
                        findPositionByTime(cursor, maxValRide.mMaxRightAccelerationTime, null);
            case OUTPUT_POWER:
                return maxValRide.mMaxOutputPowerTime == null ? null : findPositionByTime(cursor, maxValRide.mMaxOutputPowerTime, null);
            case DRIVE_TIME:
                return null;
            case TOTAL_TIME:
                return null;
            default:
                return null;
        }
    }

    /**
     * Get colour of a {@link Telemetry} based on its value.
     *
     * @param telemetry telemetry to get colour for.
     * @param entry map entry containing value of this telemetry.
     *
     * @return the colour based on telemetry value.
     */
    @ColorInt
    public int getValueColor(@NonNull Telemetry telemetry, @NonNull MapDataEntry entry) {
        Double val = getValue(telemetry, entry);

        // A telemetry with no value in this entry is coloured as 0.0.
        return getValueColor(telemetry, val == null ? 0.0 : val);
    }

    /**
     * Get value of a {@link MapDataEntry} for a {@link Telemetry}.
     *
     * @param telemetry telemetry to get value for.
     * @param entry entry containing values in telemetries.
     *
     * @return the value of a telemetry from a map data entry or {@code null} if telemetry has no value in map data.
     */
    @Nullable
    public static Double getValue(@NonNull Telemetry telemetry, @SuppressWarnings("TypeMayBeWeakened") @NonNull MapDataEntry entry) {
        // No default branch: any telemetry not handled below keeps null.
        Double val = null;

        //noinspection ConstantConditions
        switch (telemetry) {
            case DISTANCE:
                break;
            case CONSUMPTION_PRIMARY:
                val = entry.mConsumption;
                break;
            case CONSUMPTION_SECONDARY:
                // The secondary consumption reads the same column as the primary one.
                val = entry.mConsumption;
                break;
            case DRIVE_COST:
                break;
            case EFFICIENCY:
                val = entry.mEfficiency;
                break;
            case SPEED:
                val = entry.speed;
                break;
            case RPM:
                val = entry.mRPM;
                break;
            case LEFT_G:
                val = entry.mGLeft == null ? null : Math.abs(entry.mGLeft);
                break;
            case RIGHT_G:
                val = entry.mGRight;
                break;
            case TOTAL_TIME:
                break;
            case DRIVE_TIME:
                break;
            case OUTPUT_POWER:
                val = entry.mOutputPower;
                break;
        }

        return val;
    }

    /**
     * Find a {@link MapDataEntry}s close to position with a given time.
     *
     * @param cursor cursor containing {@link MapDataEntry} columns
     * @param time   time to look for
     * @param last   last position already found (to reduce computation time), may be {@code null}
     *
     * @return the array of {@link MapDataEntry} entries, ascending by time, or null if not found (or {@link MapDataEntry#getTime()} is null for some of matches entries)
     */
    @Nullable
    public static MapDataEntry[] findByTime(@Nullable Cursor cursor, long time, @Nullable Integer last) {
        // Precondition: rows are sorted ascending by time, because the search below only steps
        // forward or backward from a guess. The cursor position is moved and is not restored.
        if (cursor == null || cursor.isClosed()) {
            return null;
        }

        int count = cursor.getCount();
        int lastPos = count - 1;
        // An empty cursor has lastPos -1.
        if (lastPos < 0) { // no data
            return null;
        }

        // Get first record from cursor for a beginning
        long start = 0;
        // A first row without a time leaves start at 0, and a last row without a time leaves end
        // at Long.MAX_VALUE.
        MapDataEntry entry = cursor.moveToFirst() ? new MapDataEntry(cursor) : null;
        // Change start only if we have this entry (comparing time)
        if (entry != null && entry.getTime() != null) {
            start = entry.getTime();
        }

        // Get last record from cursor for a beginning
        long end = Long.MAX_VALUE;
        entry = cursor.moveToLast() ? new MapDataEntry(cursor) : null;
        // Change end only if we have this entry (comparing time)
        if (entry != null && entry.getTime() != null) {
            end = entry.getTime();
        }

        // Fit time in start and end (necessary if not found exactly - nothing is before first, and nothing is after last)
        time = Math.min(Math.max(time, start), end);
        // Calculate approximate position based on time instead of starting search from 0
        int approxPos = (int) ((time - start) / (double) (end - start) * lastPos);

        MapDataEntry entryPrev;
        MapDataEntry entryNext;

        // A hint is used only if it lies in [0, lastPos). Otherwise the estimate is used.
        int pos = (last == null || last < 0 || last >= lastPos) ? approxPos : last;
        // Search positions and find suitable time
        while (pos >= 0 && pos <= lastPos) {
            entry = cursor.moveToPosition(pos) ? new MapDataEntry(cursor) : null;
            // Without a timestamp the search can't continue
            if (entry == null || entry.getTime() == null) {
                return null;
            }

            long entryTime = entry.getTime();
            // Get previous entry for easy backward compare
            entryPrev = cursor.moveToPosition(pos - 1) ? new MapDataEntry(cursor) : null;
            // A missing previous time becomes entryTime + 1, so the backward test cannot match at
            // the first row.
            long entryPrevTime = entryPrev != null && entryPrev.getTime() != null ? entryPrev.getTime() : entryTime + 1;
            // Get next entry for easy forward compare
            entryNext = cursor.moveToPosition(pos + 1) ? new MapDataEntry(cursor) : null;
            // A missing next time becomes entryTime - 1, so the forward test cannot match.
            long entryNextTime = entryNext != null && entryNext.getTime() != null ? entryNext.getTime() : entryTime - 1;

            if (time <= entryTime && time >= entryPrevTime) { // found backward
                // Return recently crossed position
                return new MapDataEntry[]{entryPrev, entry};
            } else if (time >= entryTime && time <= entryNextTime) { // found forward
                // Return recently incoming position
                return new MapDataEntry[]{entry, entryNext};
            } else if (time < entryTime) { // search backward
                pos--;
            } else if (time > entryTime) { // search forward
                pos++;
            } else { // we found exact match
                return new MapDataEntry[]{entry, entry};
            }
        }

        // Bad position
        return null;
    }

    /**
     * Find position on map that is between two {@link MapDataEntry} closest positions at a given time.
     *
     * @param cursor cursor to find positions from
     * @param time   time to get position for
     * @param last   tell {@link #findByTime(Cursor, long, Integer)} where to start searching
     *
     * @return the calculated position between two positions at a time or {@code null} if not found
     */
    @Nullable
    public static LatLng findPositionByTime(@Nullable Cursor cursor, long time, @Nullable Integer last) {
        MapDataEntry[] pos = findByTime(cursor, time, last);

        // Both bracketing entries need a timestamp for the ratio below.
        if (pos == null || pos.length != 2 || pos[0] == null || pos[0].getTime() == null || pos[1] == null || pos[1].getTime() == null) {
            return null;
        }

        // Calculate what percentage is time from first (prev) position
        double perc = ((double) time - pos[0].getTime()) / (pos[1].getTime() - pos[0].getTime());

        // Out-of-range fractions snap to the nearer entry. Its position may itself be null.
        if (Double.isNaN(perc) || perc <= 0.0) {
            return pos[0].getLatLng();
        } else if (perc > 1.0) {
            return pos[1].getLatLng();
        }

        // Interpolation needs both positions.
        if (pos[0].getLatLng() == null || pos[1].getLatLng() == null) {
            return null;
        }

        // Do position calculation
        double latPer = pos[0].getLatLng().latitude + (pos[1].getLatLng().latitude - pos[0].getLatLng().latitude) * perc;
        double lngPer = pos[0].getLatLng().longitude + (pos[1].getLatLng().longitude - pos[0].getLatLng().longitude) * perc;

        return new LatLng(latPer, lngPer);
    }

    /**
     * Get icon of a {@link Telemetry} based on its value.
     *
     * @param telemetry telemetry to get icon for
     * @param entry map entry containing value of this telemetry
     *
     * @return the icon based on telemetry value
     */
    @SuppressWarnings("SameReturnValue")
    @DrawableRes
    public int getIcon(@NonNull Telemetry telemetry, @NonNull MapDataEntry entry) {
        Double val = getValue(telemetry, entry);
        // A telemetry with no value in this entry gets the icon for 0.0.
        return getIcon(telemetry, val == null ? 0.0 : val);
    }

    /**
     * Two helpers are equal when the base parts match and, for every telemetry, both structs are
     * missing or both are equal.
     */
    @Override
    public boolean equals(@Nullable final Object o) {
        if (o == null || !(o instanceof RideTelemetryHelper) || !super.equals(o)) {
            return false;
        }

        for (Telemetry telemetry : Telemetry.values()) {
            RideTelemetryStruct telemetryStruct1 = mRideData.get(telemetry);
            RideTelemetryStruct telemetryStruct2 = ((RideTelemetryHelper) o).mRideData.get(telemetry);
            if (telemetryStruct1 == null && telemetryStruct2 == null) {
                continue;
            }
            // A struct present on only one side makes the helpers unequal.
            if (telemetryStruct1 == null || !telemetryStruct1.equals(telemetryStruct2)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Inner struct holding values for a ride and vehicle maximums.
     */
    public static class RideTelemetryStruct {
        @Nullable
        public Double mRideMax;
        @Nullable
        public LatLng mRideMaxLocation;
        /**
         * True only when the ride maximum is non-null and equals the record maximum.
         */
        public boolean mIsRideMaxRecord;

        @Override
        public boolean equals(final Object o) {
            // Compares all three fields, treating null values as equal only to null.
            return o != null && o instanceof RideTelemetryStruct
                   && WhateverUtils.objEquals(mRideMax, ((RideTelemetryStruct) o).mRideMax)
                   && WhateverUtils.objEquals(mRideMaxLocation, ((RideTelemetryStruct) o).mRideMaxLocation)
                   && mIsRideMaxRecord == ((RideTelemetryStruct) o).mIsRideMaxRecord;
        }
    }
}
