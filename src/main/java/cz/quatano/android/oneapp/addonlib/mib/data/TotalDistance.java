/*
 * Holds a distance value tagged with its DistanceUnit. Equality either compares the raw numbers or
 * passes both values and both units to DistanceUnit.compare, depending on the compare mode.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;

public class TotalDistance extends DataObject {
    private final DistanceUnit mUnit;
    private final double mDistance;

    public TotalDistance(DistanceUnit unit, double distance) {
        mUnit = unit;
        mDistance = distance;
    }

    public double getDistance() {
        return mDistance;
    }

    public DistanceUnit getUnit() {
        return mUnit;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject o, boolean semanticCompare) {
        // Semantic mode ignores units: a distance of 10 in one unit equals 10 in any other unit.
        if (semanticCompare) {
            return ((TotalDistance) o).getDistance() == mDistance;
        } else if (o instanceof TotalDistance) {
            TotalDistance totalDistance = (TotalDistance) o;
            return DistanceUnit.compare(mDistance, mUnit, totalDistance.getDistance(), totalDistance.mUnit);
        }
        return false;
    }
}
