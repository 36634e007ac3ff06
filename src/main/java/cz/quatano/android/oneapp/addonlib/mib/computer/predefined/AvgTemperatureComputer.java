/*
 * Tracks outside temperature over a trip as a time-weighted average plus a maximum and minimum,
 * kept in two separate sets of accumulators. One set is fed by the car's outside temperature
 * reading, converted to Celsius. The other is fed by the weather forecast's average for today.
 * compute feeds both sets, and the getters prefer the sensor set, falling back to the weather set
 * only when the sensor set holds nothing. The eight values survive restarts through the reload and
 * save hooks, and onClear drops them all; onFillIn writes whichever results exist under the
 * configured keys.
 */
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
import cz.quatano.android.oneapp.addonlib.mib.data.OutsideTemperature;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.Weather;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TemperatureUnit;
import cz.quatano.android.oneapp.addonlib.tools.utils.PreferencesUtils;

import java.util.Hashtable;

/**
 * Computer to calculate average temperature, {@link OutsideTemperature}
 * or as fallback {@link Weather} is used.
 *
 * @see TimeWeightedAvgComputer
 */
public class AvgTemperatureComputer extends TimeWeightedAvgComputer {

    /**
     * Preference keys for the weather-based accumulators; these exact strings are what is stored,
     * so changing them would lose values already saved.
     */
    private static final String SP_SUM_WEATHER = "sumWeather";
    private static final String SP_COUNT_WEATHER = "countWeather";
    private static final String SP_MAX_WEATHER = "maxWeather";
    private static final String SP_MIN_WEATHER = "minWeather";

    /**
     * Preference keys for the sensor-based accumulators; like the weather keys, their exact text
     * must stay as is to keep reading earlier saved state.
     */
    private static final String SP_SUM_TEMPERATURE = "sumTemperature";
    private static final String SP_COUNT_TEMPERATURE = "countTemperature";
    private static final String SP_MAX_TEMPERATURE = "maxtemperature";
    private static final String SP_MIN_TEMPERATURE = "mintemperature";
    /**
     * Column keys for onFillIn; a null or empty key makes onFillIn skip that column entirely.
     */
    private final String mAvgContentKey;
    private final String mMinContentKey;
    private final String mMaxContentKey;

    /* We are using both {@link OutsideTemperature} and {@link Weather}
     * data objects. They have own counters and will be merged in
     * {@link AvgTemperatureComputer#getAverage()}.
     * Persistent storage is handled in {@link #onReloadPersistent(SharedPreferences)}
     * and {@link #onSavePersistent(SharedPreferences.Editor)}.
     *
     * To avoid misunderstanding variables names have suffix to let it clear
     * which data is it - related to {@link OutsideTemperature} or {@link Weather}. */
    @Nullable
    private Double mSumWeather;
    @Nullable
    private Double mCountWeather;
    @Nullable
    private Double mMaxWeather;
    @Nullable
    private Double mMinWeather;

    /**
     * Sensor accumulators in Celsius. The count is the sum of time weights, not a number of
     * samples, so average = sum / count.
     */
    @Nullable
    private Double mSumTemperature;
    @Nullable
    private Double mCountTemperature;
    @Nullable
    private Double mMaxTemperature;
    @Nullable
    private Double mMinTemperature;

    /**
     * New computer.
     * @param context   Context;
     * @param looper    Looper of persistent storage thread;
     * @param id        Unique id of computer, used for persistent storage;
     * @param avg       Name of the {@link cz.quatano.android.oneapp.addonlib.mib.computer.DataComputer},
     *                  used as key in {@link android.content.ContentValues} and also as
     *                  column in database table;
     * @param min       Name of the {@link cz.quatano.android.oneapp.addonlib.mib.computer.DataComputer},
     *                  used as key in {@link android.content.ContentValues} and also as
     *                  column in database table;
     * @param max       Name of the {@link cz.quatano.android.oneapp.addonlib.mib.computer.DataComputer},
     *                  used as key in {@link android.content.ContentValues} and also as
     *                  column in database table;
     */
    public AvgTemperatureComputer(Context context, Looper looper, String id, String avg, String min, String max) {
        super(context, looper, id);
        mAvgContentKey = avg;
        mMinContentKey = min;
        mMaxContentKey = max;
    }

    /**
     * The base state loads first, then each field is read back from the same key onSavePersistent
     * writes it to, so the two methods must be changed together.
     */
    @Override
    protected void onReloadPersistent(SharedPreferences sharedPreferences) {
        super.onReloadPersistent(sharedPreferences);
        mMaxWeather = PreferencesUtils.getDouble(sharedPreferences, SP_MAX_WEATHER);
        mMinWeather = PreferencesUtils.getDouble(sharedPreferences, SP_MIN_WEATHER);

        mSumWeather = PreferencesUtils.getDouble(sharedPreferences, SP_SUM_WEATHER);
        mCountWeather = PreferencesUtils.getDouble(sharedPreferences, SP_COUNT_WEATHER);

        mMaxTemperature = PreferencesUtils.getDouble(sharedPreferences, SP_MAX_TEMPERATURE);
        mMinTemperature = PreferencesUtils.getDouble(sharedPreferences, SP_MIN_TEMPERATURE);
        
        mSumTemperature = PreferencesUtils.getDouble(sharedPreferences, SP_SUM_TEMPERATURE);
        mCountTemperature = PreferencesUtils.getDouble(sharedPreferences, SP_COUNT_TEMPERATURE);
    }

    @Override
    protected void onSavePersistent(SharedPreferences.Editor editor) {
        super.onSavePersistent(editor);
        PreferencesUtils.putDouble(editor, SP_MIN_WEATHER, mMinWeather);
        PreferencesUtils.putDouble(editor, SP_MAX_WEATHER, mMaxWeather);
        PreferencesUtils.putDouble(editor, SP_SUM_WEATHER, mSumWeather);
        PreferencesUtils.putDouble(editor, SP_COUNT_WEATHER, mCountWeather);

        PreferencesUtils.putDouble(editor, SP_MIN_TEMPERATURE, mMinTemperature);
        PreferencesUtils.putDouble(editor, SP_MAX_TEMPERATURE, mMaxTemperature);
        PreferencesUtils.putDouble(editor, SP_SUM_TEMPERATURE, mSumTemperature);
        PreferencesUtils.putDouble(editor, SP_COUNT_TEMPERATURE, mCountTemperature);
    }

    /**
     * All eight fields are reset; leaving the weather set filled would let the getters fall back
     * to data from before the clear.
     */
    @Override
    protected void onClear(SharedPreferences.Editor editor) {
        super.onClear(editor);

        mMinWeather = null;
        mMaxWeather = null;
        mSumWeather = null;
        mCountWeather = null;
        mMinTemperature = null;
        mMaxTemperature = null;
        mSumTemperature = null;
        mCountTemperature = null;
    }

    /**
     * The two sources are handled independently, so one call that carries both adds the same time
     * weight to each set.
     */
    @Override
    protected void compute(Hashtable<String, DataObject> data, long timeFromLastCall) {

        final Weather weather = (Weather) data.get(Weather.class.getName());
        if (weather != null && weather.getToday() != null && weather.getToday().getTemperature() != null) {
            // The forecast's average for today is treated as the current reading. For example, 20
            // for a weight of 1000 and then 10 for 3000 gives sum 50000 and count 4000, an average
            // of 12.5.
            double average = weather.getToday().getTemperature().getAverage();

            mSumWeather = (mSumWeather != null ? mSumWeather : 0) + (average * timeFromLastCall);
            mCountWeather = (mCountWeather != null ? mCountWeather : 0) + timeFromLastCall;
            // Max and min are updated even when timeFromLastCall is 0, which adds nothing to the
            // sum or count.
            if (mMaxWeather == null || mMaxWeather < average) {
                mMaxWeather = average;
            }
            if (mMinWeather == null || mMinWeather > average) {
                mMinWeather = average;
            }
        }

        final OutsideTemperature outsideTemperature = (OutsideTemperature) data.get(OutsideTemperature.class.getName());
        if (outsideTemperature != null) {
            try {
                // Converting to Celsius keeps readings reported in different units on one scale.
                // If the conversion throws, the catch skips the whole sample, and since nothing is
                // assigned before the conversion, no field is left half-updated.
                double average = TemperatureUnit.convert(outsideTemperature.getTemperature(), outsideTemperature.getUnit(), TemperatureUnit.C);

                mSumTemperature = (mSumTemperature != null ? mSumTemperature : 0) + (average * timeFromLastCall);
                mCountTemperature = (mCountTemperature != null ? mCountTemperature : 0) + timeFromLastCall;
                if (mMaxTemperature == null || mMaxTemperature < average) {
                    mMaxTemperature = average;
                }
                if (mMinTemperature == null || mMinTemperature > average) {
                    mMinTemperature = average;
                }
            } catch (Exception e) { /* Absorbed */}
        }
    }

    @Override
    @NonNull
    protected Class<? extends DataObject>[] getComputerSourceDataObjects() {
        // These are the inputs this computer declares; compute looks each one up in its data table
        // by class name and tolerates either being absent.
        return new Class[] {
                Weather.class,
                OutsideTemperature.class
        };
    }

    @Override
    protected void onFillIn(ContentValues contentValues) {
        // Each value is written only when its key is set and the getter returns non-null. Each
        // getter picks its source on its own.
        if (!TextUtils.isEmpty(mAvgContentKey) && getAverage() != null) {
            contentValues.put(mAvgContentKey, getAverage());
        }
        if (!TextUtils.isEmpty(mMaxContentKey) && getMax() != null) {
            contentValues.put(mMaxContentKey, getMax());
        }
        if (!TextUtils.isEmpty(mMinContentKey) && getMin() != null) {
            contentValues.put(mMinContentKey, getMin());
        }
    }

    /**
     * @return  Average temperature.
     */
    @Nullable
    public Double getAverage() {
        final Double[] average = new Double[1];
        // The one-element array carries the result out of the lambda, because a lambda cannot
        // assign a local variable of the enclosing method.
        runOnLooper(() -> {
            Double sum = null, count = null;

            // Sensor data wins whenever it has accumulated anything since the last clear. With the
            // sensor set empty and the weather set at sum 50000, count 4000, the result is 12.5.
            if (mSumTemperature != null && mCountTemperature != null) {
                sum = mSumTemperature;
                count = mCountTemperature;
            } else if (mSumWeather != null && mCountWeather != null){
                sum = mSumWeather;
                count = mCountWeather;
            }

            if (sum != null && count != null) {
                // A count of 0.0 is reached when every sample had zero time weight. In that case
                // the result is NaN (or an infinity), not null.
                average[0] = (sum / count);
            } else {
                average[0] = null;
            }
        }, true);
        return average[0];
    }

    /**
     * @return  Max temperature.
     */
    @Nullable
    public Double getMax() {
        final Double[] max = new Double[1];
        runOnLooper(() -> {
            // Same precedence as getAverage: the sensor maximum if any, else the weather maximum,
            // else null.
            if (mMaxTemperature != null) {
                max[0] = mMaxTemperature;
            } else if (mMaxWeather != null) {
                max[0] = mMaxWeather;
            } else {
                max[0] = null;
            }
        }, true);
        return max[0];
    }

    /**
     * @return  Min temperature.
     */
    @Nullable
    public Double getMin() {
        final Double[] min = new Double[1];
        runOnLooper(() -> {
            // Same precedence as getMax, using the running minimums instead.
            if (mMinTemperature != null) {
                min[0] = mMinTemperature;
            } else if (mMinWeather != null) {
                min[0] = mMinWeather;
            } else {
                min[0] = null;
            }
        }, true);
        return min[0];
    }
}
