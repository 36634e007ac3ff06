/*
 * Extends TimeWeightedAvgComputer so that each time interval also gets a distance estimate. It
 * tracks vehicle speed in km/s, taken as the metres-per-second conversion divided by 1000, along
 * with a time-weighted long-term mean speed. For each interval it multiplies either the last speed
 * or the mean by the interval length and reports whether a measured speed was used. With
 * timestamps in milliseconds, km/s times ms gives metres: 0.02 km/s over 500 ms is 10. The speed
 * state is persisted and cleared with the rest, but not touched by reset or by releasing the MIB.
 */
package cz.quatano.android.oneapp.addonlib.mib.computer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;
import cz.quatano.android.oneapp.addonlib.tools.utils.PreferencesUtils;

import java.util.Hashtable;

public abstract class DistanceWeightedAvgComputer extends TimeWeightedAvgComputer {
    /**
     * The speed fields are saved and restored under these keys. onReset is not overridden, so a
     * split keeps them.
     */
    private static final String SP_LAST_SPEED = "lastSpeed",
            SP_LONG_TERM_SPEED_SUM = "longTermSpeedSum", SP_LONG_TERM_SPEED_COUNT = "longTermSpeedCount",
            SP_LAST_SPEED_UPDATE_TIME = "lastSpeedUpdateTime";
    @Nullable
    private Double mLastSpeed;
    @Nullable
    private Double mLongTermSpeedSum;
    @Nullable
    private Double mLongTermSpeedCount;
    @Nullable
    private Long mLastSpeedUpdateTime;

    public DistanceWeightedAvgComputer(
            Context context,
            Looper looper,
            String preferenceName) {
        super(context, looper, preferenceName);
    }

    @Override
    protected void onReloadPersistent(SharedPreferences prefs) {
        super.onReloadPersistent(prefs);
        mLastSpeed = PreferencesUtils.getDouble(prefs, SP_LAST_SPEED);
        mLongTermSpeedSum = PreferencesUtils.getDouble(prefs, SP_LONG_TERM_SPEED_SUM);
        mLongTermSpeedCount = PreferencesUtils.getDouble(prefs, SP_LONG_TERM_SPEED_COUNT);
        mLastSpeedUpdateTime = PreferencesUtils.getLong(prefs, SP_LAST_SPEED_UPDATE_TIME);
    }

    @Override
    protected void onSavePersistent(SharedPreferences.Editor editor) {
        super.onSavePersistent(editor);
        PreferencesUtils.putDouble(editor, SP_LAST_SPEED, mLastSpeed);
        PreferencesUtils.putDouble(editor, SP_LONG_TERM_SPEED_SUM, mLongTermSpeedSum);
        PreferencesUtils.putDouble(editor, SP_LONG_TERM_SPEED_COUNT, mLongTermSpeedCount);
        PreferencesUtils.putLong(editor, SP_LAST_SPEED_UPDATE_TIME, mLastSpeedUpdateTime);
    }

    @Override
    protected void onClear(SharedPreferences.Editor editor) {
        super.onClear(editor);
        mLastSpeed = mLongTermSpeedSum = mLongTermSpeedCount = null;
        mLastSpeedUpdateTime = null;
    }

    @Override
    protected void onRegisterMib(MibClient mibClient) {
        super.onRegisterMib(mibClient);
        // Speed updates are subscribed in addition to the parent's EngineSpeed and the subclass
        // source classes.
        mibClient.addDataListener(this, VehicleSpeed.class);
    }

    @Override
    protected void compute(Hashtable<String, DataObject> objects, @NonNull DataObject data) {
        // The parent runs first, so the interval closed by a speed update is measured with the
        // speed from before that update.
        super.compute(objects, data);
        if(data instanceof VehicleSpeed) {
            onVehicleSpeed((VehicleSpeed)data);
        }
    }

    @Override
    protected void compute(Hashtable<String, DataObject> objects, long timeDiff) {
        double distance;
        boolean valid;
        // A last speed of exactly zero also falls through to the long-term mean. For example, sum
        // 30 over count 2000 gives 0.015 km/s, and for timeDiff 400 that yields distance 6,
        // flagged invalid.
        if (mLastSpeed != null && mLastSpeed > 0) {
            distance = mLastSpeed * timeDiff;
            valid = true;
        } else if (mLongTermSpeedCount != null && mLongTermSpeedCount > 0 && mLongTermSpeedSum != null) {
            distance = (mLongTermSpeedSum / mLongTermSpeedCount) * timeDiff;
            valid = false;
        } else {
            distance = 0;
            valid = false;
        }
        compute(objects, timeDiff, distance, valid);
    }

    private void onVehicleSpeed(VehicleSpeed data) {
        try {
            // The first sample after a clear gets a weight of zero. Because release does not reset
            // the last update time, the first sample after a pause is weighted by the whole gap.
            long timeDiff = mLastSpeedUpdateTime == null ?
                    0 : data.getUpdatedAtTimestamp() - mLastSpeedUpdateTime;
            double speedKMS = SpeedUnit.convert(data.getSpeed(), data.getUnit(),
                    SpeedUnit.mps) / 1000;
            // Each new speed is weighted by the time since the previous speed sample. Sum divided
            // by count is therefore a time-weighted mean speed.
            mLongTermSpeedSum = (mLongTermSpeedSum == null ? 0 : mLongTermSpeedSum) + speedKMS * timeDiff;
            mLongTermSpeedCount = (mLongTermSpeedCount == null ? 0 : mLongTermSpeedCount) + timeDiff;
            mLastSpeed = speedKMS;
            mLastSpeedUpdateTime = data.getUpdatedAtTimestamp();
        } catch (Exception ignored) {
        }
    }

    /**
     * Receives the interval length, the estimated distance, and whether that distance came from a
     * measured non-zero speed.
     */
    protected abstract void compute(Hashtable<String, DataObject> objects, long timeDiff, double distance, boolean valid);
}
