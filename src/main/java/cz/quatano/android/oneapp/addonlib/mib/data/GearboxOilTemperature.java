/*
 * Holds one gearbox oil temperature value without a unit and compares readings by it.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

public class GearboxOilTemperature extends DataObject {
    private final double mTemperature;

    public GearboxOilTemperature(double temperature) {
        mTemperature = temperature;
    }

    public double getTemperature() {
        return mTemperature;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject dataObject, boolean ignoreUnits) {
        // Exact double comparison: 0.0 and -0.0 match, and NaN does not match itself.
        return ((GearboxOilTemperature)dataObject).getTemperature() == mTemperature;
    }
}
