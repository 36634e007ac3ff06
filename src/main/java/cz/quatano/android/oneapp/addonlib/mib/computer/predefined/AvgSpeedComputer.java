package cz.quatano.android.oneapp.addonlib.mib.computer.predefined;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cz.quatano.android.oneapp.addonlib.mib.computer.TimeWeightedAvgComputer;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;
import cz.quatano.android.oneapp.addonlib.tools.utils.PreferencesUtils;

import java.util.Hashtable;

/**
 * Computer to calculate average speed.
 *
 * <br>
 * <b>Note</b>: {@link cz.quatano.android.oneapp.addonlib.mib.data.VehicleSpeed}
 * is counted only while {@link EngineSpeed} is above zero.
 *
 * @see TimeWeightedAvgComputer
 */
public class AvgSpeedComputer extends TimeWeightedAvgComputer {

    /**
     * These strings are the stored keys. Renaming one loses the persisted maximum or its timestamp
     * on the next reload.
     */
    private static final String SP_MAX = "max";
    private static final String SP_MAX_TIME = "maxTime";

    private final String mAvgContentKey;
    private final String mMaxContentKey;
    private final String mMaxTimeContentKey;

    @Nullable
    private Double mMax;
    @Nullable
    private Long mMaxTime;

    /**
     * New computer instance.
     * @param context   Context;
     * @param looper    Looper of persistent storage thread;
     * @param id        Unique id of computer, used for persistent storage;
     * @param avg       Name of the {@link cz.quatano.android.oneapp.addonlib.mib.computer.DataComputer},
     *                  used as key in {@link android.content.ContentValues} and also as
     *                  column in database table;
     * @param max       Name of the {@link cz.quatano.android.oneapp.addonlib.mib.computer.DataComputer},
     *                  used as key in {@link android.content.ContentValues} and also as
     *                  column in database table;
     * @param maxTime   Name of the {@link cz.quatano.android.oneapp.addonlib.mib.computer.DataComputer},
     *                  used as key in {@link android.content.ContentValues} and also as
     *                  column in database table;
     */
    public AvgSpeedComputer(Context context, Looper looper, String id, String avg, String max, String maxTime) {
        super(context, looper, id);
        mAvgContentKey = avg;
        mMaxContentKey = max;
        mMaxTimeContentKey = maxTime;
    }

    @Override
    protected void onReloadPersistent(SharedPreferences sharedPreferences) {
        super.onReloadPersistent(sharedPreferences);
        mMax = PreferencesUtils.getDouble(sharedPreferences, SP_MAX);
        mMaxTime = PreferencesUtils.getLong(sharedPreferences, SP_MAX_TIME);
    }

    @Override
    protected void onSavePersistent(SharedPreferences.Editor editor) {
        super.onSavePersistent(editor);
        PreferencesUtils.putDouble(editor, SP_MAX, mMax);
        PreferencesUtils.putLong(editor, SP_MAX_TIME, mMaxTime);
    }

    @Override
    protected void onClear(SharedPreferences.Editor editor) {
        super.onClear(editor);
        mMax = null;
        mMaxTime = null;
    }

    @Override
    @NonNull
    protected Class<? extends DataObject>[] getComputerSourceDataObjects() {
        // EngineSpeed serves only as a gate in compute. Its value is never summed.
        return new Class[] { VehicleSpeed.class, EngineSpeed.class };
    }

    @Override
    protected void compute(Hashtable<String, DataObject> data, long timeFromLastCall) {
        final VehicleSpeed vehicleSpeed = (VehicleSpeed) data.get(VehicleSpeed.class.getName());
        final EngineSpeed engineSpeed = (EngineSpeed) data.get(EngineSpeed.class.getName());
        // Samples count only while engine speed is above 0. Standing still with the engine running
        // adds speed 0 for that interval, which lowers the average.
        if (vehicleSpeed != null && engineSpeed != null && engineSpeed.getSpeed() > 0) {
            // If the conversion throws, the whole sample is dropped and sum, count and maximum
            // stay unchanged.
            try {
                // The speed is converted to SpeedUnit.mps and then divided by 1000. So a value of
                // 20 in mps is summed, compared and returned as 0.02, and the average and maximum
                // share that scale.
                Double speed = SpeedUnit.convert(vehicleSpeed.getSpeed(), vehicleSpeed.getUnit(), SpeedUnit.mps) / 1000;
                // The average is weighted by time: 0.02 for 3 units and 0.01 for 1 unit give 0.07
                // / 4 = 0.0175.
                mSum = (mSum != null ? mSum : 0) + (speed * timeFromLastCall);
                mCount = (mCount != null ? mCount : 0) + timeFromLastCall;
                // Strict < keeps the first timestamp on a tie. The timestamp comes from
                // VehicleSpeed, not from EngineSpeed.
                if (mMax == null || mMax < speed) {
                    mMax = speed;
                    mMaxTime = vehicleSpeed.getUpdatedAtTimestamp();
                }
            } catch (Exception e) {/* Absorbed */}
        }
    }

    @Override
    protected void onFillIn(ContentValues contentValues) {
        // Each key is optional. An empty key or a null value leaves that column out of
        // contentValues.
        if (!TextUtils.isEmpty(mAvgContentKey) && getAverageSpeed() != null) {
            contentValues.put(mAvgContentKey, getAverageSpeed());
        }
        if (!TextUtils.isEmpty(mMaxContentKey) && getMax() != null) {
            contentValues.put(mMaxContentKey, getMax());
        }
        if (!TextUtils.isEmpty(mMaxTimeContentKey) && getMaxTime() != null) {
            contentValues.put(mMaxTimeContentKey, getMaxTime());
        }
    }

    /**
     * @return  Average speed during the trip.
     */
    @Nullable
    public Double getAverageSpeed() {
        // A one-element array lets the lambda hand back a result, because captured locals must be
        // effectively final.
        final Double[] average = new Double[1];
        runOnLooper(() -> {
            if (mSum != null && mCount != null) {
                average[0] = (mSum / mCount);
            } else {
                average[0] = null;
            }
        }, true);
        return average[0];
    }

    /**
     * @return  Last known speed {@link VehicleSpeed}.
     */
    @Nullable
    public Double getLastKnownSpeed() {
        // This reads the latest stored VehicleSpeed, not the accumulators. It reports a value even
        // while engine speed is 0, using the same mps / 1000 scale. A failed conversion gives null
        // instead of throwing.
        final Double[] lastKnown = new Double[1];
        runOnLooper(() -> {
            final VehicleSpeed vehicleSpeed = (VehicleSpeed) mObjects.get(VehicleSpeed.class.getName());
            if (vehicleSpeed != null) {
                try {
                    lastKnown[0] = SpeedUnit.convert(vehicleSpeed.getSpeed(), vehicleSpeed.getUnit(), SpeedUnit.mps) / 1000;
                } catch (Exception e) {
                    lastKnown[0] = null;
                }
            } else {
                lastKnown[0] = null;
            }
        }, true);
        return lastKnown[0];
    }

    /**
     * @return  Max speed value.
     */
    @Nullable
    public Double getMax() {
        final Double[] max = new Double[1];
        runOnLooper(() -> max[0] = mMax, true);
        return max[0];
    }

    /**
     * @return  Timestamp of max speed value.
     */
    @Nullable
    public Long getMaxTime() {
        final Long[] maxTime = new Long[1];
        runOnLooper(() -> maxTime[0] = mMaxTime, true);
        return maxTime[0];
    }
}
