package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

/**
 * Maximum effective charging air pressure of the information group
 * <p>
 * # max_charging_air_pressure = float[0-3.55 bar]
 */
public class MaxChargingAirPressure extends DataObject {
    private final double mPressure;

    public double getPressure() {
        return mPressure;
    }

    public MaxChargingAirPressure(double mPressure) {
        this.mPressure = mPressure;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject data, boolean strict) {
        MaxChargingAirPressure object = (MaxChargingAirPressure) data;
        // Exact double match in both modes, so any difference in pressure, however small, makes
        // two readings unequal.
        return object.getPressure() == getPressure();
    }
}
