/*
 * Holds a yaw rate as a double in a field named mAngle, compared exactly.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

@SuppressWarnings("unused")
public class YawRate extends DataObject {

    private final double mAngle;

    public YawRate(double angle) {
        mAngle = angle;
    }

    public double getAngle() {
        return mAngle;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject o, boolean semanticCompare) {
        // Ignores semanticCompare, and the cast fails for any other DataObject type.
        return ((YawRate) o).getAngle() == mAngle;
    }
}
