/*
 * Builds one aggregated driving-statistics summary from a single cursor row. The SQL aggregate
 * expressions serve as the query projection in SELECTION. The constructor then looks up each
 * statistic by the same string it was selected with, so renaming one side means renaming both.
 * Speeds, consumption and eco values are averages weighted by each ride's total_distance, while
 * drive time, cost and accelerations are plain per-ride means. All results end up in immutable
 * nullable fields plus an isRide flag.
 */
package cz.quatano.android.oneapp.addon.drive.db;

import android.database.Cursor;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;

public class StatisticEntry {
    /**
     * The summed distance is compared against this threshold. The consumption and eco averages are
     * kept only when the sum is strictly above it, so a sum of exactly 100000 still yields null.
     */
    public static final double   DISTANCE_100_KM = 100000.0; // meters

    // Aliases for the Statistics columns
    public static final String   COLUMN_DISTANCE_SUM                  = "sum(total_distance)";
    /**
     * Distance-weighted mean: rides of 10000 m at 50 and 30000 m at 90 give (500000 + 2700000) /
     * 40000 = 80, so longer rides count more than they would in a plain average.
     */
    public static final String   COLUMN_AVG_VEHICLE_SPEED             = "sum(avrg_vehicle_speed*total_distance)/sum(total_distance)";
    public static final String   COLUMN_AVG_ENGINE_SPEED              = "sum(avrg_engine_speed*total_distance)/sum(total_distance)";
    public static final String   COLUMN_AVG_CONSUMPTION_PRIMARY       = "sum(avrg_short_con_pri*total_distance)/sum(total_distance)";
    public static final String   COLUMN_AVG_CONSUMPTION_SECONDARY     = "sum(avrg_short_con_sec*total_distance)/sum(total_distance)";
    public static final String   COLUMN_AVG_ECO_HMI                   = "sum(avrg_eco_hmi*total_distance)/sum(total_distance)";
    /**
     * Simple mean per ride: the total drive_time divided by the number of rows.
     */
    public static final String   COLUMN_AVG_DRIVE_TIME                = "sum(drive_time)/count(_id)";
    public static final String   COLUMN_AVG_DRIVE_COST                = "sum(drive_cost_primary+drive_cost_secondary)/count(_id)";
    /**
     * Takes abs of each left value before summing, whereas the right-side expression below sums
     * the raw values.
     */
    public static final String   COLUMN_AVG_LEFT_ACCELERATION         = "sum( abs(max_left_acceleration))/count(_id)";
    public static final String   COLUMN_AVG_RIGHT_ACCELERATION        = "sum(max_right_acceleration)/count(_id)";
    public static final String   COLUMN_COUNT_ID                      = "count(_id)";

    // Selection
    public static final String[] SELECTION = new String[]{COLUMN_DISTANCE_SUM,
            COLUMN_AVG_VEHICLE_SPEED,
            COLUMN_AVG_ENGINE_SPEED,
            COLUMN_AVG_CONSUMPTION_PRIMARY,
            COLUMN_AVG_CONSUMPTION_SECONDARY,
            COLUMN_AVG_ECO_HMI,
            COLUMN_AVG_DRIVE_TIME,
            COLUMN_AVG_DRIVE_COST,
            COLUMN_AVG_LEFT_ACCELERATION,
            COLUMN_AVG_RIGHT_ACCELERATION,
            COLUMN_COUNT_ID};

    // Statistic
    @Nullable
    public final Double mDistanceSum;
    @Nullable
    public final Double mVehicleSpeedAvg;
    @Nullable
    public final Double mEngineSpeedAvg;
    @Nullable
    public final Double mConsumptionPrimaryAvg;
    @Nullable
    public final Double mConsumptionSecondaryAvg;
    @Nullable
    public final Double mEcoHmiAvg;
    @Nullable
    public final Double mRidePriceAvg;
    @Nullable
    public final Double mRideTimeAvg;
    @Nullable
    public final Double mLeftAccAvg;
    @Nullable
    public final Double mRightAccAvg;

    public final boolean isRide;

    /**
     * A null cursor leaves every statistic null and isRide false; otherwise each value is read by
     * its alias, with null passed as the fallback.
     */
    public StatisticEntry(final Cursor c) {

        if (c != null) {
            mDistanceSum = CursorUtils.getDouble(c, COLUMN_DISTANCE_SUM, null);
            mVehicleSpeedAvg = CursorUtils.getDouble(c, COLUMN_AVG_VEHICLE_SPEED, null);
            mEngineSpeedAvg = CursorUtils.getDouble(c, COLUMN_AVG_ENGINE_SPEED, null);

            // Fields below properly valid only for over 100km.
            if (mDistanceSum != null && mDistanceSum > DISTANCE_100_KM) {
                mConsumptionPrimaryAvg = CursorUtils.getDouble(c, COLUMN_AVG_CONSUMPTION_PRIMARY, null);
                mConsumptionSecondaryAvg = CursorUtils.getDouble(c, COLUMN_AVG_CONSUMPTION_SECONDARY, null);
                mEcoHmiAvg = CursorUtils.getDouble(c, COLUMN_AVG_ECO_HMI, null);
            } else {
                mConsumptionPrimaryAvg = null;
                mConsumptionSecondaryAvg = null;
                mEcoHmiAvg = null;
            }

            mRidePriceAvg = CursorUtils.getDouble(c, COLUMN_AVG_DRIVE_COST, null);
            mRideTimeAvg = CursorUtils.getDouble(c, COLUMN_AVG_DRIVE_TIME, null);
            mLeftAccAvg = CursorUtils.getDouble(c, COLUMN_AVG_LEFT_ACCELERATION, null);
            mRightAccAvg = CursorUtils.getDouble(c, COLUMN_AVG_RIGHT_ACCELERATION, null);

            // A row count above zero marks that at least one ride was aggregated; a missing count
            // falls back to 0 and so to false.
            isRide = CursorUtils.getLong(c, COLUMN_COUNT_ID, 0L) > 0;
        } else {
            mDistanceSum = null;
            mVehicleSpeedAvg = null;
            mEngineSpeedAvg = null;
            mConsumptionPrimaryAvg = null;
            mConsumptionSecondaryAvg = null;
            mEcoHmiAvg = null;
            mRidePriceAvg = null;
            mRideTimeAvg = null;
            mLeftAccAvg = null;
            mRightAccAvg = null;

            isRide = false;
        }
    }
}
