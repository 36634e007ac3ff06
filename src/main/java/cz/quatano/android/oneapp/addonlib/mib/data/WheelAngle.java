/*
 * Wraps a single angle value as a DataObject, compared by exact equality.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

@SuppressWarnings("unused")
public class WheelAngle extends DataObject {

    private final double mAngle;

    public WheelAngle(double angle) {
        mAngle = angle;
    }

    public double getAngle() {
        return mAngle;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject o, boolean semanticCompare) {
        // Both compare modes use the same check. Under ==, -0.0 equals 0.0, while NaN never
        // matches.
        return ((WheelAngle) o).getAngle() == mAngle;
    }
}
