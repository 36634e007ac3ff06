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
import cz.quatano.android.oneapp.addonlib.mib.data.LateralAcceleration;
import cz.quatano.android.oneapp.addonlib.tools.utils.PreferencesUtils;

import java.util.Hashtable;

/**
 * A lateral acceleration computer, that needs only {@link LateralAcceleration} object to compute the car
 * acceleration, this computer divides the acceleration into 2 parts, right and left, by the sign
 * of the acceleration value.
 */
public class AvgLateralAccelerationComputer extends TimeWeightedAvgComputer {

    /**
     * the max left lateral acceleration value, used by {@link #onSavePersistent(SharedPreferences.Editor)} and {@link #onReloadPersistent(SharedPreferences)}
     */
    private static final String SP_MAX_LEFT            = "maxLeft";
    /**
     * The max left lateral acceleration timestamp, used by {@link #onSavePersistent(SharedPreferences.Editor)} and {@link #onReloadPersistent(SharedPreferences)}
     */
    private static final String SP_MAX_LEFT_TIME       = "maxLeftTime";
    /**
     * The max right lateral acceleration value, used by {@link #onSavePersistent(SharedPreferences.Editor)} and {@link #onReloadPersistent(SharedPreferences)}
     */
    private static final String SP_MAX_RIGHT           = "maxRight";
    /**
     * The max right lateral acceleration timestamp, used by {@link #onSavePersistent(SharedPreferences.Editor)} and {@link #onReloadPersistent(SharedPreferences)}
     */
    private static final String SP_MAX_RIGHT_TIME      = "maxRightTime";
    /**
     * The count of total duration for the left side of the acceleration, used by {@link #onSavePersistent(SharedPreferences.Editor)} and {@link #onReloadPersistent(SharedPreferences)}
     */
    private static final String SP_COUNT_LEFT          = "countLeft";
    /**
     * The sum of the left side of the acceleration, used by {@link #onSavePersistent(SharedPreferences.Editor)} and {@link #onReloadPersistent(SharedPreferences)}
     */
    private static final String SP_SUM_LEFT            = "sumLeft";
    /**
     * The count of total duration for the right side of the acceleration, used by {@link #onSavePersistent(SharedPreferences.Editor)} and {@link #onReloadPersistent(SharedPreferences)}
     */
    private static final String SP_COUNT_RIGHT         = "countRight";
    /**
     * The sum of the right side of the acceleration, used by {@link #onSavePersistent(SharedPreferences.Editor)} and {@link #onReloadPersistent(SharedPreferences)}
     */
    private static final String SP_SUM_RIGHT           = "sumRight";

    /**
     * The content value for {@link #onFillIn(ContentValues)}
     */
    private final String mAvgContentKey;
    /**
     * The left side content value for {@link #onFillIn(ContentValues)}
     */
    private final String mAvgLeftContentKey;
    /**
     * The right side content value for {@link #onFillIn(ContentValues)}
     */
    private final String mAvgRightContentKey;

    /**
     * The content value for {@link #onFillIn(ContentValues)}
     */
    private final String mMaxLeftContentKey;
    /**
     * The content value for {@link #onFillIn(ContentValues)}
     */
    private final String mMaxLeftTimeContentKey;

    /**
     * The content value for {@link #onFillIn(ContentValues)}
     */
    private final String mMaxRightContentKey;
    /**
     * The content value for {@link #onFillIn(ContentValues)}
     */
    private final String mMaxRightTimeContentKey;

    /**
     * The max left lateral acceleration
     */
    @Nullable
    private Double  mMaxLeft;
    /**
     * The max left lateral acceleration timestamp
     */
    @Nullable
    private Long    mMaxLeftTime;

    /**
     * The max right lateral acceleration
     */
    @Nullable
    private Double  mMaxRight;
    /**
     * The max right lateral acceleration timestamp
     */
    @Nullable
    private Long    mMaxRightTime;

    /**
     * The duration used to compute the average of the left side of the lateral acceleration
     */
    @Nullable
    private Double  mCountLeft;
    /**
     * The sum of the left side lateral acceleration in value * time
     */
    @Nullable
    private Double  mSumLeft;
    /**
     * The duration used to compute the average of the right side of the lateral acceleration
     */
    @Nullable
    private Double  mCountRight;
    /**
     * The sum of the right side lateral acceleration in value * time
     */
    @Nullable
    private Double  mSumRight;

    /**
     * Create a lateral acceleration computer
     * @param context an Application Context.
     * @param mibLooper the looper the computer data are handled on
     * @param whereKey the key passed to the parent computer
     * @param avgContentKey the main acceleration value, same as {@link #getAverage()}
     * @param avgLeftContentKey the value of the left side, same as {@link #getLeftAverage()}
     * @param avgRightContentKey the value of the right side, same as {@link #getRightAverage()}
     * @param maxLeftContentKey the value of the max left side value, same as {@link #getMaxLeft()}
     * @param maxLeftTimeContentKey the timestamp value of the max left side of acceleration, same as {@link #getMaxLeftTime()}
     * @param maxRightContentKey the value of the max right side value, same as {@link #getMaxRight()}
     * @param maxRightTimeContentKey the timestamp value of the max right side of acceleration, same as {@link #getMaxRightTime()}
     */
    public AvgLateralAccelerationComputer(@NonNull Context context, @NonNull Looper mibLooper, @NonNull String whereKey,
                                          @Nullable String avgContentKey, @Nullable String avgLeftContentKey, @Nullable String avgRightContentKey,
                                          @Nullable String maxLeftContentKey, @Nullable String maxLeftTimeContentKey,
                                          @Nullable String maxRightContentKey, @Nullable String maxRightTimeContentKey) {
        // Every content key may be null or empty; onFillIn then skips that entry.
        super(context, mibLooper, whereKey);
        mAvgContentKey = avgContentKey;

        mAvgLeftContentKey = avgLeftContentKey;
        mAvgRightContentKey = avgRightContentKey;

        mMaxLeftContentKey = maxLeftContentKey;
        mMaxLeftTimeContentKey = maxLeftTimeContentKey;

        mMaxRightContentKey = maxRightContentKey;
        mMaxRightTimeContentKey = maxRightTimeContentKey;
    }

    /**
     * The side sums, side counts, maxima and timestamps are restored with the same keys that
     * onSavePersistent writes. The parent restores its own state first.
     */
    @Override
    protected void onReloadPersistent(SharedPreferences preferences) {
        super.onReloadPersistent(preferences);
        mMaxLeft = PreferencesUtils.getDouble(preferences, SP_MAX_LEFT);
        mMaxLeftTime = PreferencesUtils.getLong(preferences, SP_MAX_LEFT_TIME);

        mMaxRight = PreferencesUtils.getDouble(preferences, SP_MAX_RIGHT);
        mMaxRightTime = PreferencesUtils.getLong(preferences, SP_MAX_RIGHT_TIME);

        mCountLeft = PreferencesUtils.getDouble(preferences, SP_COUNT_LEFT);
        mSumLeft = PreferencesUtils.getDouble(preferences, SP_SUM_LEFT);

        mCountRight = PreferencesUtils.getDouble(preferences, SP_COUNT_RIGHT);
        mSumRight = PreferencesUtils.getDouble(preferences, SP_SUM_RIGHT);
    }

    @Override
    protected void onSavePersistent(SharedPreferences.Editor editor) {
        // Null fields are handed to PreferencesUtils as they are; the reload reads the same keys
        // back.
        super.onSavePersistent(editor);
        PreferencesUtils.putDouble(editor, SP_MAX_LEFT, mMaxLeft);
        PreferencesUtils.putLong(editor, SP_MAX_LEFT_TIME, mMaxLeftTime);

        PreferencesUtils.putDouble(editor, SP_MAX_RIGHT, mMaxRight);
        PreferencesUtils.putLong(editor, SP_MAX_RIGHT_TIME, mMaxRightTime);

        PreferencesUtils.putDouble(editor, SP_COUNT_LEFT, mCountLeft);
        PreferencesUtils.putDouble(editor, SP_SUM_LEFT, mSumLeft);

        PreferencesUtils.putDouble(editor, SP_COUNT_RIGHT, mCountRight);
        PreferencesUtils.putDouble(editor, SP_SUM_RIGHT, mSumRight);
    }

    @Override
    protected void onClear(SharedPreferences.Editor editor) {
        // Only the side values and maxima are reset here; the combined sum and count are left to
        // the parent's onClear.
        super.onClear(editor);

        mMaxLeft = null;
        mMaxLeftTime = null;
        mMaxRight = null;
        mMaxRightTime = null;

        mCountLeft = null;
        mSumLeft = null;

        mCountRight = null;
        mSumRight = null;
    }

    @NonNull
    @Override
    protected Class<? extends DataObject>[] getComputerSourceDataObjects() {
        // This computer needs only the lateral acceleration, so no engine state gates the
        // averages.
        return new Class[]{
                LateralAcceleration.class
        };
    }

    @Override
    protected void onFillIn(ContentValues values) {
       // Each entry is written only when its key is non-empty and the value is non-null. Every
       // getter is called twice, and each call goes through runOnLooper.
       if(!TextUtils.isEmpty(mAvgContentKey) && getAverage() != null)
           values.put(mAvgContentKey, getAverage());

       if(!TextUtils.isEmpty(mAvgLeftContentKey) && getLeftAverage() != null)
            values.put(mAvgLeftContentKey, getLeftAverage());

        if(!TextUtils.isEmpty(mAvgRightContentKey) && getRightAverage() != null)
           values.put(mAvgRightContentKey, getRightAverage());

        if(!TextUtils.isEmpty(mMaxLeftContentKey) && getMaxLeft() != null)
           values.put(mMaxLeftContentKey, getMaxLeft());

        if(!TextUtils.isEmpty(mMaxLeftTimeContentKey) && getMaxLeftTime() != null)
           values.put(mMaxLeftTimeContentKey, getMaxLeftTime());

        if(!TextUtils.isEmpty(mMaxRightContentKey) && getMaxRight() != null)
           values.put(mMaxRightContentKey, getMaxRight());

        if(!TextUtils.isEmpty(mMaxRightTimeContentKey) && getMaxRightTime() != null)
           values.put(mMaxRightTimeContentKey, getMaxRightTime());
   }

    /**
     * Compute the lateral acceleration right, left and max left / right values based on current {@link LateralAcceleration} data object.
     */
    @Override
    protected void compute(Hashtable<String, DataObject> hashtable, long timeDiff) {
        // The table is keyed by class name, matching the single class from
        // getComputerSourceDataObjects().
        LateralAcceleration acceleration = (LateralAcceleration) hashtable.get(LateralAcceleration.class.getName());

        // compute side acceleration
        if(acceleration != null && timeDiff > 0) {
            // The sign decides the side: a negative value is left, while zero and positive values
            // are right. The other side is still created as 0 so both averages become available
            // together.
            if(acceleration.getAcceleration() < 0) {
                mSumLeft   = (mSumLeft == null ? 0d : mSumLeft) + (acceleration.getAcceleration() * timeDiff);
                mSumRight  = (mSumRight == null ? 0d : mSumRight);
            } else {
                mSumLeft   = (mSumLeft == null ? 0d : mSumLeft);
                mSumRight  = (mSumRight == null ? 0d : mSumRight) + (acceleration.getAcceleration() * timeDiff);
            }

            // Both side counts grow on every sample, so each side average is spread over the whole
            // time, not just the time spent on that side. For example, -2 for 1000 then 4 for 1000
            // gives a left average of -1, a right average of 2 and an overall average of 1.
            mCountLeft = (mCountLeft == null ? 0d : mCountLeft) + timeDiff;
            mCountRight = (mCountRight == null ? 0d : mCountRight) + timeDiff;

            // The combined average uses the signed value, so left and right values cancel each
            // other out.
            mSum    = (mSum == null ? 0d : mSum) + (acceleration.getAcceleration() * timeDiff);
            mCount  = (mCount == null ? 0d : mCount) + timeDiff;
        }

        // compute max too
        if (acceleration != null) {
            if (acceleration.getAcceleration() < 0) {
                // The left max is the most negative value seen, hence the greater-than comparison.
                // An equal value keeps the earlier timestamp.
                if (mMaxLeft == null || mMaxLeft > acceleration.getAcceleration()) {
                    mMaxLeft = acceleration.getAcceleration();
                    mMaxLeftTime = acceleration.getUpdatedAtTimestamp();
                }
            } else if (mMaxRight == null || mMaxRight < acceleration.getAcceleration()) {
                mMaxRight = acceleration.getAcceleration();
                mMaxRightTime = acceleration.getUpdatedAtTimestamp();
            }
        }

    }

    /**
     * Get the average acceleration of both sides together
     * @return the average acceleration
     */
    @Nullable
    public Double getAverage() {
        // The result is null until the first sample with a positive timeDiff.
        final Double ret[] = new Double[]{null};
        runOnLooper(() -> {
                if (mSum != null && mCount != null) {
                    ret[0] = mSum / mCount;
                } else
                    ret[0] = null;
            }, true);

        return ret[0];
    }

    /**
     * Get the left side of the acceleration
     * @return the average left acceleration
     */
    @Nullable
    public Double getLeftAverage() {
        // The left average is negative or zero, because only negative values are added to
        // mSumLeft.
        final Double ret[] = new Double[]{null};
        runOnLooper(() -> {
                if (mSumLeft != null && mCountLeft != null) {
                    ret[0] = mSumLeft / mCountLeft;
                } else
                    ret[0] = null;
            }, true);

        return ret[0];
    }

    /**
     * Get the right side of the acceleration
     * @return the average right acceleration
     */
    @Nullable
    public Double getRightAverage() {
        // The right average is zero or positive, because only non-negative values are added to
        // mSumRight.
        final Double ret[] = new Double[]{null};
        runOnLooper(() -> {
                if (mSumRight != null && mCountRight != null) {
                    ret[0] = mSumRight / mCountRight;
                } else
                    ret[0] = null;
            }, true);

        return ret[0];
    }

    /**
     * Get the maximum measured left acceleration value
     * @return the max left value
     * @see #getMaxLeftTime()
     */
    @Nullable
    public Double getMaxLeft() {
        final Double ret[] = new Double[]{null};
        // The max is kept as a signed negative value, not its magnitude.
        runOnLooper(() -> ret[0] = mMaxLeft, true);

        return ret[0];
    }

    /**
     * Get the timestamp value of the occurrence of the maximum left acceleration
     *
     * @return the timestamp of the max acceleration
     */
    @Nullable
    public Long getMaxLeftTime() {
        final Long ret[] = new Long[]{null};
        runOnLooper(() -> ret[0] = mMaxLeftTime, true);

        return ret[0];
    }

    /**
     * Get the maximum measured right acceleration value
     * @return the max right value
     * @see #getMaxRightTime()
     */
    @Nullable
    public Double getMaxRight() {
        final Double ret[] = new Double[]{null};
        runOnLooper(() -> ret[0] = mMaxRight, true);

        return ret[0];
    }

    /**
     * Get the timestamp value of the occurrence of the maximum right acceleration
     *
     * @return the timestamp of the max acceleration
     */
    @Nullable
    public Long getMaxRightTime() {
        final Long ret[] = new Long[]{null};
        runOnLooper(() -> ret[0] = mMaxRightTime, true);

        return ret[0];
    }
}
