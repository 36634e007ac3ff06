/*
 * Holds two score averages, a short one and a trip one, and compares scores on both.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

public class EcoHmiScore extends DataObject {

    private final double mAverageShort;
    private final double mAverageTrip;

    public EcoHmiScore(double averageShort, double averageTrip) {
        mAverageShort = averageShort;
        mAverageTrip = averageTrip;
    }

    public double getAverageShort() {
        return mAverageShort;
    }

    public double getAverageTrip() {
        return mAverageTrip;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject dataObject, boolean ignoreUnits) {
        EcoHmiScore otherPosition = (EcoHmiScore)dataObject;
        // Both averages must be exactly equal as doubles; for example 4.0 and 4.0000001 differ,
        // and NaN never matches.
        return otherPosition.getAverageShort() == mAverageShort && otherPosition.getAverageTrip() == mAverageTrip;
    }
}
