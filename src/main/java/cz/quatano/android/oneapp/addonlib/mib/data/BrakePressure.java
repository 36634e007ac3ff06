/*
 * Wraps one immutable brake pressure reading as a double.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import java.util.Objects;

public class BrakePressure extends DataObject {
    private final double mBrakePressure;

    public BrakePressure(double brakePressure) {
        mBrakePressure = brakePressure;
    }

    public double getBrakePressure() {
        return mBrakePressure;
    }

    /**
     * Objects.equals boxes both values to Double, so two NaN readings are equal while 0.0 and -0.0
     * are not.
     */
    @Override
    protected boolean isEqualsInternal(@NonNull DataObject object, boolean b) {
        BrakePressure other = (BrakePressure) object;
        return Objects.equals(other.getBrakePressure(), mBrakePressure);
    }
}
