/*
 * Wraps one immutable double position value and compares instances by that value.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import java.util.Objects;

public class AcceleratorPosition extends DataObject {
    private final double mAcceleratorPosition;

    public AcceleratorPosition(double acceleratorPos) {
        mAcceleratorPosition = acceleratorPos;
    }

    public double getAcceleratorPosition() {
        return mAcceleratorPosition;
    }

    /**
     * Objects.equals boxes to Double, whose equals compares bit patterns: NaN equals NaN, but 0.0
     * and -0.0 differ, unlike ==.
     */
    @Override
    protected boolean isEqualsInternal(@NonNull DataObject object, boolean b) {
        AcceleratorPosition other = (AcceleratorPosition) object;
        return Objects.equals(other.getAcceleratorPosition(), mAcceleratorPosition);
    }
}
