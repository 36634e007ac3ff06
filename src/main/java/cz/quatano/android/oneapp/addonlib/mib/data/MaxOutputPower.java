/*
 * Wraps one maximum power value, fixed at construction, and compares two readings by exact double
 * equality, ignoring the strict flag.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

/**
 * Maximum effective power of the information group
 * <p>
 * # max_output_power = float[0-4000 kW]
 */
public class MaxOutputPower extends DataObject {
    private final double mPower;

    public double getPower() {
        return mPower;
    }

    public MaxOutputPower(double mPower) {
        this.mPower = mPower;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject data, boolean strict) {
        MaxOutputPower object = (MaxOutputPower) data;
        // Because == is exact, 120.0 and 120.0000001 count as different readings.
        return object.getPower() == getPower();
    }
}
