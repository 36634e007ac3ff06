/*
 * Records one coolant temperature reading with its unit and state, and compares readings either by
 * raw value or through a unit-aware comparison.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.TemperatureState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TemperatureUnit;

/**
 * <h3>Description:</h3>
 * Displays the coolant temperature per engine.
 */
public class CoolantTemperature extends DataObject {

    private final double mTemperature;
    private final TemperatureUnit mUnit;
    private final TemperatureState mState;

    public CoolantTemperature(double temperature, TemperatureUnit unit, TemperatureState state) {
        mTemperature = temperature;
        mUnit = unit;
        mState = state;
    }

    public TemperatureState getState() {
        return mState;
    }

    public double getTemperature() {
        return mTemperature;
    }

    public TemperatureUnit getUnit() {
        return mUnit;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject dataObject, boolean ignoreUnits) {
        // Ignoring units, readings match when the states are equal and the raw numbers are exactly
        // equal; the unit field is not read.
        if (ignoreUnits) {
            CoolantTemperature coolantTemperature = (CoolantTemperature)dataObject;

            return coolantTemperature.getState().equals(mState) &&
                    coolantTemperature.getTemperature() == mTemperature;
        } else {
            // Considering units, the state must match, and the raw numbers are not compared
            // directly: TemperatureUnit.compare receives both values with their units and decides.
            if (dataObject instanceof CoolantTemperature) {
                CoolantTemperature coolantTemperature = (CoolantTemperature)dataObject;

                return coolantTemperature.getState().equals(mState) &&
                        TemperatureUnit.compare(
                                mTemperature, mUnit, coolantTemperature.getTemperature(), coolantTemperature.getUnit()
                        );
            } else {
                // Reached only for an argument that is not a CoolantTemperature.
                return false;
            }
        }
    }
}
