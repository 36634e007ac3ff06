/*
 * Wraps one immutable displacement value as a double and compares instances by it.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import java.util.Objects;

public class CombustionEngineDisplacement extends DataObject {
    private final double mDisplacement;

    public CombustionEngineDisplacement(double displacement) {
        mDisplacement = displacement;
    }

    public double getDisplacement() {
        return mDisplacement;
    }

    /**
     * Objects.equals boxes to Double, so equality is bitwise: NaN matches NaN while 0.0 and -0.0
     * differ; shallowOnly has no effect.
     */
    @Override
    protected boolean isEqualsInternal(@NonNull DataObject object, boolean shallowOnly) {
        CombustionEngineDisplacement other = (CombustionEngineDisplacement) object;
        return Objects.equals(other.getDisplacement(), getDisplacement());
    }
}
