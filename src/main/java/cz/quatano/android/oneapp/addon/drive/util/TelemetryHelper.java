package cz.quatano.android.oneapp.addon.drive.util;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.addonlib.tools.utils.WhateverUtils;
import cz.quatano.android.oneapp.lib.R;

import java.util.HashMap;

/**
 * Helper to resolve proper colors and icons for each {@link Telemetry} value.
 */
public class TelemetryHelper {

    /**
     * Telemetry types with their icons and the ride column used for bound values
     */
    public enum Telemetry {
        /**
         * Each column string is spliced verbatim into the SQL in getBoundValue, so it may be an
         * expression over table_ride columns. It describes the same value getValue computes from a
         * RideEntry; for example, LEFT_G uses ABS here and Math.abs there.
         */
        DISTANCE(null, null, null, "total_distance"),
        CONSUMPTION_PRIMARY(R.drawable.ic_consumption_green, R.drawable.ic_consumption_orange, R.drawable.ic_consumption_red, "avrg_short_con_pri"),
        CONSUMPTION_SECONDARY(null, null, null, "avrg_short_con_sec"),
        DRIVE_COST(null, null, null,  "drive_cost_primary + drive_cost_secondary"),
        EFFICIENCY(null, null, null, "avrg_eco_hmi"),
        SPEED(R.drawable.ic_speed_green, R.drawable.ic_speed_orange, R.drawable.ic_speed_red, "avrg_vehicle_speed"),
        RPM(R.drawable.ic_avg_rpm_green, R.drawable.ic_avg_rpm_orange, R.drawable.ic_avg_rpm_red, "avrg_engine_speed"),
        LEFT_G(R.drawable.ic_left_g_green, R.drawable.ic_left_g_orange, R.drawable.ic_left_g_red, "ABS(avg_left_g)"),
        RIGHT_G(R.drawable.ic_right_g_green, R.drawable.ic_right_g_orange, R.drawable.ic_right_g_red, "avg_right_g"),
        OUTPUT_POWER(R.drawable.ic_horsepower_green, R.drawable.ic_horsepower_orange, R.drawable.ic_horsepower_red, "avrg_horse_power"),
        DRIVE_TIME(null, null, null, "drive_time"),
        TOTAL_TIME(null, null, null, "start_time");

        /**
         * Icon that will be displayed for value color {@link TelemetryHelper#mGreen}
         */
        @DrawableRes
        @Nullable
        final public Integer mGreenIcon;

        /**
         * Icon that will be displayed for value color {@link TelemetryHelper#mOrange}
         */
        @DrawableRes
        @Nullable
        final public Integer mOrangeIcon;

        /**
         * Icon that will be displayed for value color {@link TelemetryHelper#mRed}
         */
        @DrawableRes
        @Nullable
        final public Integer mRedIcon;

        /**
         * Column used in {@link RideEntry} to query data for dynamic color resolving
         */
        @Nullable
        final public String mRideAvgColumn;

        Telemetry(@Nullable @DrawableRes Integer greenIcon, @Nullable @DrawableRes Integer orangeIcon,
                  @Nullable @DrawableRes Integer redIcon, @Nullable String rideAvgColumn) {
            this.mGreenIcon = greenIcon;
            this.mOrangeIcon = orangeIcon;
            this.mRedIcon = redIcon;
            this.mRideAvgColumn = rideAvgColumn;
        }

        /**
         * Searches all three icons of every constant. The first constant in declaration order that
         * uses the icon wins, and null means no constant uses it.
         */
        @Nullable
        public static Telemetry getTelemetryByIcon(@DrawableRes int icon){
            for (Telemetry item: values())
                if ((item.mGreenIcon != null && item.mGreenIcon.equals(icon)) ||
                        (item.mOrangeIcon != null && item.mOrangeIcon.equals(icon)) ||
                        (item.mRedIcon != null && item.mRedIcon.equals(icon)))
                    return item;
            return null;
        }
    }

    protected final Context mContext;

    /**
     * Cached boundary values for each {@link Telemetry}
     * Displayed value color depends on these values
     */
    protected final HashMap<Telemetry, TelemetryStruct> mData;

    /**
     * Color for positive values
     */
    @ColorInt
    public final int mGreen;

    /**
     * Color for average values
     */
    @ColorInt
    public final int mOrange;

    /**
     * Color for negative values
     */
    @ColorInt
    public final int mRed;

    /**
     * @param context application or activity context
     * @param vin Vehicle identification number. If null, no boundary values are loaded
     */
    public TelemetryHelper(final Context context, @Nullable final String vin) {
        // Only the application context is kept, so this helper never holds on to an activity
        // passed in.
        mContext = context.getApplicationContext();
        mData = new HashMap<>();

        mGreen = ContextCompat.getColor(context, R.color.skoda_green);
        mOrange = ContextCompat.getColor(context, R.color.warning_orange);
        mRed = ContextCompat.getColor(context, R.color.problem_red);
        // Without a VIN, mData stays empty, and getValueColor then gives red for EFFICIENCY and
        // green for the rest. With a VIN, two queries run per constant on the calling thread, even
        // for constants whose color ignores the bounds.
        if (vin != null) {
            for (final Telemetry telemetry : TelemetryHelper.Telemetry.values()) {
                final TelemetryStruct struct = new TelemetryStruct();
                // true gives the upper (red/orange) bound and false the lower (orange/green) one.
                struct.mRedOrangeBound = getBoundValue(telemetry, vin, true);
                struct.mOrangeGreenBound = getBoundValue(telemetry, vin, false);
                mData.put(telemetry, struct);
            }
        }
    }

    /**
     * Extract appropriate value from {@link RideEntry}
     * @param telemetry Telemetry Type
     * @param ride Ride data holder
     * @return value or null
     */
    @Nullable
    public static Double getValue(@NonNull final Telemetry telemetry, @NonNull final RideEntry ride){
        Double rideValue = null;
        switch (telemetry){
            case DISTANCE:
                rideValue = ride.mTotalDistance;
                break;
            case CONSUMPTION_PRIMARY:
                rideValue = ride.mAvrgConsumptionPrimary;
                break;
            case CONSUMPTION_SECONDARY:
                rideValue = ride.mAvrgConsumptionSecondary;
                break;
            case DRIVE_COST:
                rideValue = ride.mDriveCostPrimary + ride.mDriveCostSecondary;
                break;
            case EFFICIENCY:
                rideValue = ride.mAvrgEcoHMI;
                break;
            case SPEED:
                rideValue = ride.mAvrgVehicleSpeed;
                break;
            case RPM:
                rideValue = ride.mAvrgEngineSpeed;
                break;
            case LEFT_G:
                // Absolute value, matching ABS(avg_left_g) in the bound query so values and bounds
                // are on the same scale.
                rideValue = Math.abs(ride.mAvgLeftG);
                break;
            case RIGHT_G:
                rideValue = ride.mAvgRightG;
                break;
            case OUTPUT_POWER:
                rideValue = ride.mAvgOutputPower;
                break;
            case DRIVE_TIME:
                rideValue = (double)ride.mDriveTime;
                break;
            case TOTAL_TIME:
                // Ride length in the units of the stored timestamps. A ride with no end time is
                // measured up to its last update.
                rideValue = (double)(ride.getEndTime() != null ? ride.getEndTime() : ride.mLastUpdate) - ride.getStartTime();
                break;
        }
        return rideValue;
    }

    /**
     * Get telemetry average bound value based on distance
     * @param telemetry to get bound value for
     * @param greaterOrEqual bound type
     * @return bound value mainly for general statistics
     */
    @Nullable
    private Double getBoundValue(@NonNull final Telemetry telemetry, @NonNull final String vin, final boolean greaterOrEqual){
        // Distance-weighted mean of the rides lying on one side of the overall distance-weighted
        // mean. Only this VIN's rides with total_distance >= 100, a non-null value and not hidden
        // count, in both the outer and inner query. The VIN is passed twice, once per placeholder.
        // Example: values 4 over 100 and 6 over 300 give an overall mean of (400 + 1800) / 400 =
        // 5.5, so the >= bound is 6 and the <= bound is 4. The upper bound is therefore not below
        // the lower one.
        final Cursor boundCursor = mContext.getContentResolver().query(RideEntry.CONTENT_URI,
                // Distance weighted average of the column
                new String[]{"sum(" + telemetry.mRideAvgColumn + " * total_distance) / " +
                        "sum(total_distance)"},
                "vin = ? AND " + telemetry.mRideAvgColumn + " IS NOT NULL AND " +
                        "((total_distance >= 100) AND (is_visible IS NULL OR is_visible = 1) AND (logbookVisible IS NULL OR logbookVisible = 1))" +
                        " AND " + telemetry.mRideAvgColumn +
                        (greaterOrEqual ?  " >= " : " <= ") +
                        // Filter and calculate average based on user drives
                        "(SELECT " +
                        "sum(" + telemetry.mRideAvgColumn + " * total_distance) / " +
                        "sum(total_distance)" +
                        " FROM table_ride" +
                        " WHERE vin = ? AND " + telemetry.mRideAvgColumn + " IS NOT NULL AND " +
                        "((total_distance >= 100) AND (is_visible IS NULL OR is_visible = 1) AND (logbookVisible IS NULL OR logbookVisible = 1))" + ")",
                new String[]{vin, vin}, null);
        try {
            if (boundCursor != null) {
                if (boundCursor.moveToFirst()) {
                    // An aggregate over no rows still returns one row holding NULL, so no
                    // qualifying rides yields 0. null comes only from a missing cursor or row.
                    if (!boundCursor.isNull(0))
                        return boundCursor.getDouble(0);
                    return 0d;
                }
            }
        }finally {
            // Runs on every path, including the early returns.
            CursorUtils.closeCursor(boundCursor);
        }
        return null;
    }

    /**
     * Get appropriate color for supplied {@link Telemetry} type
     * @param telemetry Telemetry Type
     * @param value Appropriate telemetry value
     * @return proper color for supplied value
     */
    @ColorInt
    public int getValueColor(@NonNull final Telemetry telemetry, final double value){
        // The lower bound is tested first, so a value equal to both bounds gets the lower-bound
        // color. With no qualifying rides both bounds are 0, so any positive value counts as at or
        // above the upper bound.
        TelemetryStruct struct;
        switch (telemetry) {
            // These never use the loaded bounds.
            case DISTANCE:
            case DRIVE_COST:
            case DRIVE_TIME:
            case TOTAL_TIME: // No paint type
                return mGreen;

            // Inverted scale: higher is better, so at or above the upper bound is green, and
            // missing bounds give red.
            case EFFICIENCY:
                struct = mData.get(telemetry);
                if (struct == null || struct.mRedOrangeBound == null || struct.mOrangeGreenBound == null)
                    return mRed;
                if (value <= struct.mOrangeGreenBound)
                    return mRed;
                if (value >= struct.mRedOrangeBound)
                    return mGreen;
                return mOrange;

            default:
                struct = mData.get(telemetry);
                if (struct == null || struct.mRedOrangeBound == null || struct.mOrangeGreenBound == null)
                    return mGreen;
                if (value <= struct.mOrangeGreenBound)
                    return mGreen;
                if (value >= struct.mRedOrangeBound)
                    return mRed;
                return mOrange;
        }
    }

    /**
     * Get appropriate icon for supplied {@link Telemetry} type
     * @param telemetry Telemetry Type
     * @param value Appropriate telemetry value
     * @return proper icon for supplied value
     */
    @DrawableRes
    public int getIcon(@NonNull final Telemetry telemetry, final double value){
        // The icon is picked by comparing color ints. If two configured colors resolve to the same
        // value, the earlier branch wins.
        int color = getValueColor(telemetry, value);
        Integer icon;
        if (color == mGreen)
            icon = telemetry.mGreenIcon;
        else if (color == mOrange)
            icon = telemetry.mOrangeIcon;
        else if (color == mRed)
            icon = telemetry.mRedIcon;
        else
            icon = telemetry.mGreenIcon;
        // 0 means no icon. Constants with all icons null always return it.
        return icon != null ? icon : 0;
    }

    /**
     * Only the loaded bounds are compared, not the context or colors. Two helpers built without a
     * VIN are therefore equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof TelemetryHelper))
            return false;

        for (final Telemetry telemetry: Telemetry.values()) {
            final TelemetryStruct cStruct = mData.get(telemetry);
            final TelemetryStruct nStruct = ((TelemetryHelper)obj).mData.get(telemetry);
            // A missing entry equals only another missing entry.
            if ((cStruct == null && nStruct == null) || (cStruct != null && cStruct.equals(nStruct)))
                continue;
            return false;
        }
        return true;
    }

    /**
     * Cache telemetry data
     */
    public static class TelemetryStruct {
        /**
         * Upper boundary telemetry value
         */
        public Double mRedOrangeBound;

        /**
         * Bottom boundary telemetry value
         */
        public Double mOrangeGreenBound;

        @Override
        public boolean equals(Object obj) {
            return obj != null && obj instanceof  TelemetryStruct &&
                    WhateverUtils.objEquals(mRedOrangeBound, ((TelemetryStruct)obj).mRedOrangeBound) &&
                    WhateverUtils.objEquals(mOrangeGreenBound, ((TelemetryStruct)obj).mOrangeGreenBound);
        }
    }
}
