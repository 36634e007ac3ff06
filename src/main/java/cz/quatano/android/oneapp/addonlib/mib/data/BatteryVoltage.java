/*
 * Wraps one immutable voltage reading as a double and compares readings by value.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import java.util.Objects;

public class BatteryVoltage extends DataObject {

    private final double mVoltage;

    public BatteryVoltage(double value) {
       mVoltage = value;
    }

    public double getVoltage() {
        return mVoltage;
    }


    /**
     * The instanceof check makes a non-BatteryVoltage argument compare unequal instead of
     * throwing; Objects.equals boxes to Double, so NaN equals NaN here.
     */
    @Override
    protected boolean isEqualsInternal(@NonNull DataObject object, boolean b) {

        if (object instanceof BatteryVoltage) {
            BatteryVoltage other = (BatteryVoltage) object;
            return Objects.equals(other.getVoltage(), mVoltage);
        }
        return false;
    }
}
