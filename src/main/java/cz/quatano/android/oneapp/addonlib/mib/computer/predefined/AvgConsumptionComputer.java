package cz.quatano.android.oneapp.addonlib.mib.computer.predefined;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.mib.computer.DistanceWeightedAvgComputer;
import cz.quatano.android.oneapp.addonlib.mib.data.Consumption;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineTypes;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.ConsumptionUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.EngineType;
import cz.quatano.android.oneapp.addonlib.tools.utils.PreferencesUtils;

import java.util.Hashtable;

/**
 * An Average Consumption Computer. This computer collects the Consumption
 * measured while the engine is running. Distance based consumption is weighted by
 * the driven distance, still consumption is weighted by the elapsed time.
 *
 * This computer uses the {@code Consumption}, {@code EngineTypes} and {@code EngineSpeed}
 * data objects.
 */
public abstract class AvgConsumptionComputer extends DistanceWeightedAvgComputer {

    /**
     * The max consumption value key, used for {@link #onSavePersistent(SharedPreferences.Editor)} and {@link #onReloadPersistent(SharedPreferences)}
     */
    private static final String SP_MAX      = "max";
    /**
     * The max consumption timestamp value key, used for {@link #onSavePersistent(SharedPreferences.Editor)} and {@link #onReloadPersistent(SharedPreferences)}
     */
    private static final String SP_MAX_TIME = "maxTime";

    /**
     * The maximal measured consumption value
     */
    @Nullable
    private Double  mMax;
    /**
     * The max consumption value timestamp
     */
    @Nullable
    private Long    mMaxTime;

    /**
     * Initialize the average consumption computer
     * @param context an Application Context.
     * @param mibLooper the looper the computer data are handled on
     * @param whereKey the key passed to the parent computer
     */
    public AvgConsumptionComputer(@NonNull Context context, @NonNull Looper mibLooper, @NonNull String whereKey) {
        // The key is passed straight to the parent; it is not used anywhere in this class.
        super(context, mibLooper, whereKey);
    }

    /**
     * The max value and its timestamp are read back with the same keys that onSavePersistent
     * writes, so renaming a key loses the stored max.
     */
    @Override
    protected void onReloadPersistent(SharedPreferences preferences) {
        super.onReloadPersistent(preferences);
        mMax = PreferencesUtils.getDouble(preferences, SP_MAX);
        mMaxTime = PreferencesUtils.getLong(preferences, SP_MAX_TIME);
    }

    @Override
    protected void onSavePersistent(SharedPreferences.Editor editor) {
        // The parent state is written first, then the max value and its timestamp. Both stay
        // null-able as fields.
        super.onSavePersistent(editor);
        PreferencesUtils.putDouble(editor, SP_MAX, mMax);
        PreferencesUtils.putLong(editor, SP_MAX_TIME, mMaxTime);
    }

    @Override
    protected void onClear(SharedPreferences.Editor editor) {
        // Both max fields are reset together, so the next accepted distance-based sample becomes
        // the new max.
        super.onClear(editor);
        mMax = null;
        mMaxTime = null;
    }

    /**
     * Get the class type, which should be used for computing
     * the average consumption
     * @return a specific consumption class type
     */
    protected abstract Class<? extends Consumption> getConsumptionClassType();

    /**
     * Get the type of the engine as defined by {@link EngineType},
     * this is needed for converting the consumption into the base unit.
     * @param engineTypes the engine types data object to compute the Engine type
     * @return the engine type
     */
    protected abstract EngineType getEngineType(EngineTypes engineTypes);

    @NonNull
    @Override
    protected Class<? extends DataObject>[] getComputerSourceDataObjects() {
        // Each class listed here is looked up in compute() by its class name. The consumption
        // class comes from the subclass.
        return new Class[]{
                getConsumptionClassType(),
                EngineTypes.class,
                EngineSpeed.class
        };
    }

    /**
     * Compute the consumption based on distance (or time for still consumption), only while the engine is running.
     */
    @Override
    protected void compute(Hashtable<String, DataObject> hashtable, long timeDiff, double distanceDiff, boolean valid) {

        // The table is keyed by class name, matching the classes from
        // getComputerSourceDataObjects().
        Consumption      consumption  = (Consumption) hashtable.get(getConsumptionClassType().getName());
        EngineTypes      engineType  = (EngineTypes) hashtable.get(EngineTypes.class.getName());
        EngineSpeed     engineSpeed = (EngineSpeed) hashtable.get(EngineSpeed.class.getName());

        // A sample is dropped when any source is missing or the engine speed is zero or negative.
        // Its time and distance are then not counted at all.
        if(consumption == null || engineType == null || engineSpeed == null || engineSpeed.getSpeed() <= 0)
            return;

        Double consumptionVal = null;
        Double maxCandidate = null;

        // try to convert consumption into the base unit...
        try {
            // If conversion throws, consumptionVal stays null and the whole sample is ignored,
            // including the max check.
            consumptionVal = ConsumptionUnit.convertToBaseUnit(consumption.getValue(), consumption.getUnit(), getEngineType(engineType));
        } catch (Exception e) {
            // the unit can not be converted yet, this sample is skipped
        }

        if(consumptionVal != null) {
            // allocate if needed
            if(mCount == null) mCount = 0d;

            // compute average...
            if(ConsumptionUnit.isStillConsumption(consumption.getUnit())) {
                // Still consumption is scaled by 1 / (60 * 60 * 1000) and weighted by time, e.g.
                // 3600 gives 0.001, times a timeDiff of 1000 adds 1. It adds to mCount only, never
                // to mSum.
                Double val = consumptionVal / 60d / 60d / 1000d;
                mCount += (val * timeDiff);
            } else {
                // allocate if needed
                if(mSum == null) mSum = 0d;

                // Distance-based consumption is taken per 100 and weighted by distance, e.g. 6
                // over a distanceDiff of 1000 adds (6 / 1000 / 100) * 1000 = 0.06 to mCount and 1
                // to mSum.
                mCount += ((consumptionVal/1000d)/100d)*distanceDiff;
                mSum += (distanceDiff / 1000d);

                // only distance based consumption values are used as Max values
                maxCandidate = consumptionVal / 100d / 1000d;
            }

            // maxCandidate is still null for still consumption, so only distance-based samples can
            // set the max. An equal value keeps the earlier timestamp.
            if(maxCandidate != null && (mMax == null || mMax < maxCandidate)) {
                mMax = maxCandidate;
                mMaxTime = consumption.getUpdatedAtTimestamp();
            }
        }
    }

    /**
     * Get the average consumption.
     * @return the average consumption for computed session
     */
    @Nullable
    public Double getAverage() {
        // The one-element array lets the lambda hand its result back, because a lambda cannot
        // assign a local variable.
        final Double[] ret = new Double[]{null};

        runOnLooper(() -> {
                // The result is null until some distance has been summed, even if still
                // consumption already raised mCount. For example, mCount 0.06 and mSum 1 give 0.06
                // / 1 / 1000 = 0.00006.
                if (mSum != null && mCount != null && mSum != 0)
                    ret[0] = (mCount/mSum)/1000;
                else
                    ret[0] = null;
            }, true);

        return ret[0];
    }

    /**
     * Get the maximum measured distance based consumption.
     * @return the max consumption or null
     * @see #getMaxTime()
     */
    @Nullable
    public Double getMax() {
        final Double[] ret = new Double[]{null};

        // The field is read inside runOnLooper so it is accessed on the computer's looper.
        runOnLooper(() -> ret[0] = mMax, true);

        return ret[0];
    }

    /**
     * Get the timestamp value of the max consumption.
     * @return the timestamp value for {@link #getMax()} consumption or null
     */
    @Nullable
    public Long getMaxTime() {
        final Long[] ret = new Long[]{null};

        runOnLooper(() -> ret[0] = mMaxTime, true);

        return ret[0];
    }
}
