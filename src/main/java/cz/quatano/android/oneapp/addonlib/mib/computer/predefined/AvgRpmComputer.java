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
import cz.quatano.android.oneapp.addonlib.tools.utils.PreferencesUtils;

import java.util.Hashtable;

/**
 * Computer to calculate average RPM.
 *
 * @see TimeWeightedAvgComputer
 */
public class AvgRpmComputer extends TimeWeightedAvgComputer {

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
    public AvgRpmComputer(Context context, Looper looper, String id, String avg, String max, String maxTime) {
        super(context, looper, id);
        mAvgContentKey = avg;
        mMaxContentKey = max;
        mMaxTimeContentKey = maxTime;
    }

    @Override
    protected void onReloadPersistent(SharedPreferences sharedPreferences) {
        super.onReloadPersistent(sharedPreferences);
        // Runs after the base class has restored its own state. It reads back the values written
        // by onSavePersistent under the same keys.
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
        // Null means no sample yet, so the next positive reading becomes the maximum.
        mMax = null;
        mMaxTime = null;
    }

    @Override
    @NonNull
    protected Class<? extends DataObject>[] getComputerSourceDataObjects() {
        return new Class[] { EngineSpeed.class };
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

    @Override
    protected void compute(Hashtable<String, DataObject> data, long timeFromLastCall) {
        final EngineSpeed engineSpeed = (EngineSpeed) data.get(EngineSpeed.class.getName());
        // Samples with RPM 0 are skipped for both the average and the maximum, so engine-off time
        // does not pull the average down.
        if (engineSpeed != null && engineSpeed.getSpeed() > 0) {
            // The average is weighted by time: 2000 for 3 units and 1000 for 1 unit give 7000 / 4
            // = 1750.
            mSum = (mSum != null ? mSum : 0) + (engineSpeed.getSpeed() * timeFromLastCall);
            mCount = (mCount != null ? mCount : 0) + timeFromLastCall;
            // Strict < keeps the timestamp of the first sample that reaches a tied value.
            if (mMax == null || mMax < engineSpeed.getSpeed()) {
                mMax = engineSpeed.getSpeed();
                mMaxTime = engineSpeed.getUpdatedAtTimestamp();
            }
        }
    }

    /**
     * @return  Average RPM during the trip.
     */
    @Nullable
    public Double getAverage() {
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
     * @return  Max RPM value.
     */
    @Nullable
    public Double getMax() {
        final Double[] max = new Double[1];
        runOnLooper(() -> max[0] = mMax, true);
        return max[0];
    }


    /**
     * @return  Timestamp of Max RPM value.
     */
    @Nullable
    public Long getMaxTime() {
        final Long[] maxTime = new Long[1];
        runOnLooper(() -> maxTime[0] = mMaxTime, true);
        return maxTime[0];
    }
}
