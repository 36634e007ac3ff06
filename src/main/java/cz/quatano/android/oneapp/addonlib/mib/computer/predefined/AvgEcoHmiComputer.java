package cz.quatano.android.oneapp.addonlib.mib.computer.predefined;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cz.quatano.android.oneapp.addonlib.mib.computer.TimeWeightedAvgComputer;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.EcoHmiScore;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineSpeed;

import java.util.Hashtable;

/**
 * An average Eco Score computer, provided in this library to make this operation easy
 * whenever App wants to show a average eco score.
 */
public class AvgEcoHmiComputer extends TimeWeightedAvgComputer {

    /**
     * The average content value for {@link #onFillIn(ContentValues)}
     */
    private final String mAvgContentKey;

    /**
     * Initialize the average eco score computer
     * @param context an Application Context.
     * @param mibLooper the looper the computer data are handled on
     * @param whereKey the key passed to the parent computer
     * @param avgContentKey the average content value for {@link #onFillIn(ContentValues)}
     */
    public AvgEcoHmiComputer(@NonNull Context context, @NonNull Looper mibLooper,
                             @NonNull String whereKey, @Nullable String avgContentKey) {
        // The key is passed straight to the parent; avgContentKey may be null, in which case
        // onFillIn writes nothing.
        super(context, mibLooper, whereKey);
        mAvgContentKey = avgContentKey;
    }

    @NonNull
    @Override
    protected Class<? extends DataObject>[] getComputerSourceDataObjects() {
        return new Class[]{
                EcoHmiScore.class,
                EngineSpeed.class
        };
    }

    @Override
    protected void onFillIn(ContentValues values) {
        // The value is written only when the key is non-empty and getAverage() returns a value,
        // i.e. at least one sample was accepted.
        if(!TextUtils.isEmpty(mAvgContentKey) && getAverage() != null)
            values.put(mAvgContentKey, mSum / mCount);
    }

    /**
     * Compute the average ecoScore, this method will keep the value even
     * when the {@link EcoHmiScore} is not provided
     */
    @Override
    protected void compute(Hashtable<String, DataObject> hashtable, long timeDiff) {

        EcoHmiScore ecoHmi = (EcoHmiScore) hashtable.get(EcoHmiScore.class.getName());
        EngineSpeed engineSpeed = (EngineSpeed) hashtable.get(EngineSpeed.class.getName());

        // ecoScore won't be counted if engine is not running
        if (ecoHmi != null && engineSpeed != null && engineSpeed.getSpeed() > 0) {
            mSum    = (mSum == null ? 0d : mSum) + (ecoHmi.getAverageShort() * timeDiff);
            mCount  = (mCount == null ? 0d : mCount) + timeDiff;
        }
    }

    /**
     * Get the average ecohmi score.
     * @return the average ecohmi score
     */
    @Nullable
    public Double getAverage() {
        final Double ret[] = new Double[]{null};
        runOnLooper(() -> {
                // The result is null until the first accepted sample, because the sums start null
                // and are created lazily in compute().
                if (mSum != null && mCount != null) {
                    ret[0] = mSum / mCount;
                } else
                    ret[0] = null;
            }, true);

        return ret[0];
    }


}
