/*
 * Holds an outside temperature reading with its unit and state. The strict flag selects how two
 * readings are compared.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.TemperatureState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TemperatureUnit;

public class OutsideTemperature extends DataObject {
    private final double mTemperature;
    private final TemperatureUnit mUnit;
    private final TemperatureState mState;

    public OutsideTemperature(double temperature, TemperatureUnit unit, TemperatureState state) {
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
    protected boolean isEqualsInternal(@NonNull DataObject data, boolean strict) {
        OutsideTemperature object = (OutsideTemperature) data;
        // When strict, the raw numbers and the states must match, and units are ignored: 20 with
        // one unit equals 20 with another. When not strict, there is no raw comparison, and
        // TemperatureUnit.compare gets both values, each with its unit. In both modes the state
        // check calls equals on the other object's state, which throws NullPointerException when
        // that state is null.
        return !((strict && object.getTemperature() != getTemperature())
                 || !object.getState().equals(getState())
                 || (!strict && !TemperatureUnit.compare(getTemperature(), getUnit(), object.getTemperature(), object.getUnit())))
                ;
    }
}
