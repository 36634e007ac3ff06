/*
 * Wraps one relative charging air pressure, set once at construction, and compares readings by
 * exact double equality in both modes.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

/**
 * Relative charging air pressure
 * <p>
 * # relative_charging_air_pressure = float[-1-3.55 bar]
 */
public class RelativeChargingAirPressure extends DataObject {
    private final double mPressure;

    public double getPressure() {
        return mPressure;
    }

    public RelativeChargingAirPressure(double mPressure) {
        this.mPressure = mPressure;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject data, boolean strict) {
        RelativeChargingAirPressure object = (RelativeChargingAirPressure) data;
        // Under ==, 0.0 and -0.0 count as equal, while NaN never equals anything, itself included.
        return object.getPressure() == getPressure();
    }
}
