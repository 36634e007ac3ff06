package cz.quatano.android.oneapp.addon.drive.service.computer;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cz.quatano.android.oneapp.addonlib.mib.computer.Computer;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.TotalDistance;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;

import java.util.Hashtable;

/**
 * Keeps the first and the last valid odometer state (in km).
 */
public class FirstLastOdometerStateComputer extends Computer
{
    /**
     * Keys in the computer's object table that hold the first and last TotalDistance readings.
     */
    private static final String KEY_FIRST = "first";
    private static final String KEY_LAST  = "last";

    private final String  mFirstContentKey;
    private final String  mLastContentKey;

    public FirstLastOdometerStateComputer(Context context, Looper looper, String className, @Nullable String firstContentKey, @Nullable String lastContentKey)
    {
        super(context, looper, className);
        mFirstContentKey = firstContentKey;
        mLastContentKey = lastContentKey;
    }

    /**
     * Define input for this computer
     *
     * @return {@link DataObject} source with which the compute() is running
     */
    @NonNull
    @Override
    protected Class<? extends DataObject>[] getComputerSourceDataObjects()
    {
        return new Class[]{TotalDistance.class};
    }

    /**
     * Invoked on computation
     * @param objects to check previous values with new data
     * @param dataObject new values which must be computed
     */
    @Override
    protected void compute(Hashtable<String, DataObject> objects, @NonNull DataObject dataObject)
    {
        // Readings whose unit is noData are ignored, so both slots only ever hold valid readings.
        if(dataObject instanceof TotalDistance && ((TotalDistance)dataObject).getUnit() != DistanceUnit.noData)
        {
            // Set only while absent, so it keeps the earliest valid reading. The last slot is
            // overwritten on every valid reading.
            if(!objects.containsKey(KEY_FIRST))
                objects.put(KEY_FIRST, dataObject);

            objects.put(KEY_LAST, dataObject);
        }
    }

    /**
     * Called when wanted to save computer's values in the content provider
     * @param values in which the information should be stored
     */
    @Override
    protected void onFillIn(ContentValues values)
    {
        // A key that is null or empty, or a value that is null, leaves the column out of the
        // values.
        if(!TextUtils.isEmpty(mFirstContentKey) && getFist() != null)
            values.put(mFirstContentKey, getFist());

        if(!TextUtils.isEmpty(mLastContentKey) && getLast() != null)
            values.put(mLastContentKey, getLast());
    }

    @Nullable
    public Double getFist()
    {
        // The one-element array carries the result out of the lambda, which cannot assign a local
        // variable.
        final Double[] result = new Double[1];
        runOnLooper(() -> {
            TotalDistance data = (TotalDistance) mObjects.get(KEY_FIRST);
            // If the slot is empty, data is null and the call below throws. That, or any failed
            // conversion, yields null rather than an exception.
            try
            {
                result[0] = DistanceUnit.convert(data.getDistance(), data.getUnit(), DistanceUnit.km);
            }
            catch (Exception ex)
            {
                result[0] = null;
            }
        }, true);
        return result[0];
    }

    @Nullable
    public Double getLast()
    {
        final Double[] result = new Double[1];
        runOnLooper(() -> {
            TotalDistance data = (TotalDistance) mObjects.get(KEY_LAST);
            try
            {
                result[0] = DistanceUnit.convert(data.getDistance(), data.getUnit(), DistanceUnit.km);
            }
            catch (Exception ex)
            {
                result[0] = null;
            }
        }, true);
        return result[0];
    }
}
