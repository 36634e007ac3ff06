package cz.quatano.android.oneapp.addonlib.mib.computer.predefined;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cz.quatano.android.oneapp.addonlib.mib.computer.DistanceWeightedAvgComputer;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentOutputPower;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineSpeed;
import cz.quatano.android.oneapp.addonlib.tools.utils.PreferencesUtils;

import java.util.Hashtable;

/**
 * Computer to calculate average output power.
 *
 * @see DistanceWeightedAvgComputer
 */
public class AvgOutputPowerComputer extends DistanceWeightedAvgComputer {

    private final String mAvgContentKey;
    private final String mMaxContentKey;
    private final String mMaxTimeContentKey;

    /**
     * These strings are the stored keys. Renaming one loses the persisted maximum or its timestamp
     * on the next reload.
     */
    private static final String SP_MAX_POWER = "maxPower";
    private static final String SP_MAX_POWER_TIME = "maxPowerTime";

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
    public AvgOutputPowerComputer(Context context, Looper looper, String id, String avg, String max, String maxTime) {
        super(context, looper, id);
        mAvgContentKey = avg;
        mMaxContentKey = max;
        mMaxTimeContentKey = maxTime;
    }

    @Override
    protected void onReloadPersistent(SharedPreferences sharedPreferences) {
        super.onReloadPersistent(sharedPreferences);
        // Runs after the base class has restored its own state. It reads back the maximum and its
        // timestamp under the same keys that onSavePersistent writes.
        mMax = PreferencesUtils.getDouble(sharedPreferences, SP_MAX_POWER);
        mMaxTime = PreferencesUtils.getLong(sharedPreferences, SP_MAX_POWER_TIME);
    }

    @Override
    protected void onSavePersistent(SharedPreferences.Editor editor) {
        super.onSavePersistent(editor);
        PreferencesUtils.putDouble(editor, SP_MAX_POWER, mMax);
        PreferencesUtils.putLong(editor, SP_MAX_POWER_TIME, mMaxTime);
    }

    @Override
    protected void onClear(SharedPreferences.Editor editor) {
        super.onClear(editor);
        // Null means no sample yet, so the next reading becomes the maximum.
        mMax = null;
        mMaxTime = null;
    }

    @Override
    @NonNull
    protected Class<? extends DataObject>[] getComputerSourceDataObjects() {
        // compute checks each of these objects for null, so either one may be missing from a call.
        return new Class[] { CurrentOutputPower.class, EngineSpeed.class };
    }

    @Override
    protected void compute(Hashtable<String, DataObject> data, long timeDiff, double distance, boolean valid) {
        final CurrentOutputPower currentOutputPower = (CurrentOutputPower) data.get(CurrentOutputPower.class.getName());
        final EngineSpeed engineSpeed = (EngineSpeed) data.get(EngineSpeed.class.getName());

        // The average counts only while the car moves (distance above 0) and the engine turns. It
        // is weighted by distance: power 50 over distance 2 and power 100 over distance 1 give
        // (100 + 100) / 3, about 66.7.
        if (currentOutputPower != null && distance > 0 && engineSpeed != null && engineSpeed.getSpeed() > 0) {
            mSum = (mSum != null ? mSum : 0) + (currentOutputPower.getCurrentPower() * distance);
            mCount = (mCount != null ? mCount : 0) + distance;
        }

        // The maximum is tracked without the distance or engine condition, so a peak while
        // standing still still counts. Strict < keeps the timestamp of the first sample that
        // reaches a tied value.
        if (currentOutputPower != null && (mMax == null || mMax < currentOutputPower.getCurrentPower())) {
            mMax = currentOutputPower.getCurrentPower();
            mMaxTime = currentOutputPower.getUpdatedAtTimestamp();
        }
    }

    @Override
    protected void onFillIn(ContentValues contentValues) {
        // Each key is optional. An empty key or a null value leaves that column out of
        // contentValues.
        if (!TextUtils.isEmpty(mAvgContentKey) && getAverage() != null) {
            contentValues.put(mAvgContentKey, getAverage());
        }
        if (!TextUtils.isEmpty(mMaxContentKey) && getMax() != null) {
            contentValues.put(mMaxContentKey, getMax());
        }
        if (!TextUtils.isEmpty(mMaxTimeContentKey) && getMaxTime() != null) {
            contentValues.put(mMaxTimeContentKey, getMaxTime());
        }
    }

    /**
     * @return  Average output power.
     */
    @Nullable
    public Double getAverage() {
        // A one-element array lets the lambda hand back a result, because captured locals must be
        // effectively final.
        final Double[] average = new Double[1];
        runOnLooper(() -> {
            // In this class compute adds only distances above 0 to mCount.
            if (mSum != null && mCount != null) {
                average[0] = (mSum / mCount);
            } else {
                average[0] = null;
            }
        }, true);
        return average[0];
    }

    /**
     * @return  Max output power.
     */
    @Nullable
    public Double getMax() {
        final Double[] max = new Double[1];
        runOnLooper(() -> max[0] = mMax, true);
        return max[0];
    }

    /**
     * @return  Time of max output power.
     */
    @Nullable
    public Long getMaxTime() {
        final Long[] time = new Long[1];
        runOnLooper(() -> time[0] = mMaxTime, true);

        return time[0];
    }
}
