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
import cz.quatano.android.oneapp.addonlib.mib.data.LongitudinalAcceleration;
import cz.quatano.android.oneapp.addonlib.tools.utils.PreferencesUtils;

import java.util.Hashtable;

/**
 * A longitudinal acceleration computer that uses one {@link LongitudinalAcceleration} object to compute average longitudinal acceleration,
 * it also compute a max forward (negative acceleration) and max backward (positive acceleration)
 */
public class AvgLongitudinalAccelerationComputer extends TimeWeightedAvgComputer {

    /**
     * the max forward longitudinal acceleration value, used by {@link #onSavePersistent(SharedPreferences.Editor)} and {@link #onReloadPersistent(SharedPreferences)}
     */
    private static final String SP_MAX_FORWARD            = "maxForward";
    /**
     * the max forward longitudinal acceleration timestamp, used by {@link #onSavePersistent(SharedPreferences.Editor)} and {@link #onReloadPersistent(SharedPreferences)}
     */
    private static final String SP_MAX_FORWARD_TIME       = "maxForwardTime";
    /**
     * the max backward longitudinal acceleration value, used by {@link #onSavePersistent(SharedPreferences.Editor)} and {@link #onReloadPersistent(SharedPreferences)}
     */
    private static final String SP_MAX_BACKWARD           = "maxBackward";
    /**
     * the max backwards longitudinal acceleration timestamp, used by {@link #onSavePersistent(SharedPreferences.Editor)} and {@link #onReloadPersistent(SharedPreferences)}
     */
    private static final String SP_MAX_BACKWARD_TIME      = "maxBackwardTime";

    /**
     * The average acceleration content value for {@link #onFillIn(ContentValues)}
     */
    private final String mAvgContentKey;

    /**
     * The max forward acceleration content value for {@link #onFillIn(ContentValues)}
     */
    private final String mMaxFwdContentKey;
    /**
     * The forward timestamp when the max acceleration occurred content value for {@link #onFillIn(ContentValues)}
     */
    private final String mMaxFwdTimeContentKey;
    /**
     * The max backward acceleration content value for {@link #onFillIn(ContentValues)}
     */
    private final String mMaxBwdContentKey;

    /**
     * The backward timestamp when the max acceleration occurred content value for {@link #onFillIn(ContentValues)}
     */
    private final String mMaxBwdTimeContentKey;

    /**
     * The max forward longitudinal acceleration
     */
    @Nullable
    private Double  mMaxFwd;
    /**
     * The max longitudinal forward acceleration timestamp
     */
    @Nullable
    private Long    mMaxFwdTime;

    /**
     * The max backward longitudinal acceleration
     */
    @Nullable
    private Double  mMaxBwd;
    /**
     * The max backward longitudinal acceleration timestamp
     */
    @Nullable
    private Long    mMaxBwdTime;

    /**
     * Create a longitudinal acceleration computer
     * @param context an Application Context.
     * @param mibLooper the looper the computer data are handled on
     * @param whereKey the key passed to the parent computer
     * @param avgContentKey  the value content key that will be updated when {@link #onFillIn(ContentValues)} is called
     * @param maxFwdContentKey the value content key that will be updated when {@link #onFillIn(ContentValues)} is called
     * @param maxFwdTimeContentKey the value content key that will be updated when {@link #onFillIn(ContentValues)} is called
     * @param maxBwdContentKey the value content key that will be updated when {@link #onFillIn(ContentValues)} is called
     * @param maxBwdTimeContentKey the value content key that will be updated when {@link #onFillIn(ContentValues)} is called
     */
    public AvgLongitudinalAccelerationComputer(@NonNull Context context, @NonNull Looper mibLooper, @NonNull String whereKey,
                                               @Nullable String avgContentKey, @Nullable String maxFwdContentKey, @Nullable String maxFwdTimeContentKey,
                                               @Nullable String maxBwdContentKey, @Nullable String maxBwdTimeContentKey) {
        // Every content key may be null or empty; onFillIn then skips that entry.
        super(context, mibLooper, whereKey);
        mAvgContentKey = avgContentKey;

        mMaxFwdContentKey = maxFwdContentKey;
        mMaxFwdTimeContentKey = maxFwdTimeContentKey;

        mMaxBwdContentKey = maxBwdContentKey;
        mMaxBwdTimeContentKey = maxBwdTimeContentKey;
    }

    /**
     * The maxima and their timestamps are read back with the same keys that onSavePersistent
     * writes. The parent restores its own state first.
     */
    @Override
    protected void onReloadPersistent(SharedPreferences preferences) {
        super.onReloadPersistent(preferences);
        mMaxFwd = PreferencesUtils.getDouble(preferences, SP_MAX_FORWARD);
        mMaxFwdTime = PreferencesUtils.getLong(preferences, SP_MAX_FORWARD_TIME);

        mMaxBwd = PreferencesUtils.getDouble(preferences, SP_MAX_BACKWARD);
        mMaxBwdTime = PreferencesUtils.getLong(preferences, SP_MAX_BACKWARD_TIME);
    }

    @Override
    protected void onSavePersistent(SharedPreferences.Editor editor) {
        super.onSavePersistent(editor);
        PreferencesUtils.putDouble(editor, SP_MAX_FORWARD, mMaxFwd);
        PreferencesUtils.putLong(editor, SP_MAX_FORWARD_TIME, mMaxFwdTime);

        PreferencesUtils.putDouble(editor, SP_MAX_BACKWARD, mMaxBwd);
        PreferencesUtils.putLong(editor, SP_MAX_BACKWARD_TIME, mMaxBwdTime);
    }

    @Override
    protected void onClear(SharedPreferences.Editor editor) {
        // Only the maxima are reset here; the average sum and count are left to the parent's
        // onClear.
        super.onClear(editor);

        mMaxFwd = null;
        mMaxFwdTime = null;
        mMaxBwd = null;
        mMaxBwdTime = null;
    }

    @NonNull
    @Override
    protected Class<? extends DataObject>[] getComputerSourceDataObjects() {
        // Only the longitudinal acceleration is used, so no engine state gates the average.
        return new Class[]{
                LongitudinalAcceleration.class
        };
    }

    @Override
    protected void onFillIn(ContentValues values) {
        // Each entry is written only when its key is non-empty and the value is non-null. Every
        // getter is called twice, and each call goes through runOnLooper.
        if(!TextUtils.isEmpty(mAvgContentKey) && getAverage() != null)
            values.put(mAvgContentKey, getAverage());

        if(!TextUtils.isEmpty(mMaxFwdContentKey) && getMaxForward() != null)
            values.put(mMaxFwdContentKey, getMaxForward());

        if(!TextUtils.isEmpty(mMaxFwdTimeContentKey) && getMaxForwardTime() != null)
            values.put(mMaxFwdTimeContentKey, getMaxForwardTime());

        if(!TextUtils.isEmpty(mMaxBwdContentKey) && getMaxBackward() != null)
            values.put(mMaxBwdContentKey, getMaxBackward());

        if(!TextUtils.isEmpty(mMaxBwdTimeContentKey) && getMaxBackwardTime() != null)
            values.put(mMaxBwdTimeContentKey, getMaxBackwardTime());
    }

    /**
     * Compute the longitudinal acceleration based on current {@link LongitudinalAcceleration} data object.
     */
    @Override
    protected void compute(Hashtable<String, DataObject> hashtable, long timeDiff) {
        LongitudinalAcceleration acceleration = (LongitudinalAcceleration) hashtable.get(LongitudinalAcceleration.class.getName());

        // compute average
        if (acceleration != null && timeDiff > 0) {
            // Each value is weighted by its duration, e.g. -1.5 over 2000 adds -3000 to mSum and
            // 2000 to mCount.
            mSum = (mSum == null ? 0d : mSum) + (acceleration.getAcceleration() * timeDiff);
            mCount = (mCount == null ? 0d : mCount) + timeDiff;
        }

        // compute max values
        if (acceleration != null) {
            // A negative value counts as forward and is kept as the most negative value seen,
            // hence the greater-than comparison. An equal value keeps the earlier timestamp.
            if (acceleration.getAcceleration() < 0) {
                if (mMaxFwd == null || mMaxFwd > acceleration.getAcceleration()) {
                    mMaxFwd = acceleration.getAcceleration();
                    mMaxFwdTime = acceleration.getUpdatedAtTimestamp();
                }
            } else if (mMaxBwd == null || mMaxBwd < acceleration.getAcceleration()) {
                mMaxBwd = acceleration.getAcceleration();
                mMaxBwdTime = acceleration.getUpdatedAtTimestamp();
            }
        }
    }

    /**
     * Get the average longitudinal acceleration
     * @return the average longitudinal acceleration
     */
    @Nullable
    public Double getAverage() {
        // The result is null until the first sample with a positive timeDiff. The one-element
        // array lets the lambda hand its result back.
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
     * Get the maximum reached vehicle forward acceleration.
     * @return the max forward acceleration
     * @see #getMaxForwardTime()
     */
    @Nullable
    public Double getMaxForward() {
        final Double ret[] = new Double[]{null};
        // The forward max is kept as a signed negative value, not its magnitude.
        runOnLooper(() -> ret[0] = mMaxFwd, true);

        return ret[0];
    }

    /**
     * Get the timestamp value of the occurrence of the maximum forward acceleration.
     *
     * @return the timestamp of the max acceleration
     */
    @Nullable
    public Long getMaxForwardTime() {
        final Long ret[] = new Long[]{null};
        runOnLooper(() -> ret[0] = mMaxFwdTime, true);

        return ret[0];
    }

    /**
     * Get the maximum reached vehicle backward acceleration.
     * @return the max backward acceleration
     * @see #getMaxBackwardTime()
     */
    @Nullable
    public Double getMaxBackward() {
        final Double ret[] = new Double[]{null};
        runOnLooper(() -> ret[0] = mMaxBwd, true);

        return ret[0];
    }

    /**
     * Get the timestamp value of the occurrence of the maximum backward acceleration.
     *
     * @return the timestamp of the max acceleration
     */
    @Nullable
    public Long getMaxBackwardTime() {
        final Long ret[] = new Long[]{null};
        runOnLooper(() -> ret[0] = mMaxBwdTime, true);

        return ret[0];
    }
}
