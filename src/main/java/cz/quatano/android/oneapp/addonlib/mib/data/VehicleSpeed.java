/*
 * Holds a speed reading with its unit and state. Speed and unit can be changed after construction
 * through setters, while the state is fixed. Equality has two modes: the semantic mode compares
 * the raw speed and the state, and the other mode delegates to the unit-aware SpeedUnit.compare.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;

public class VehicleSpeed extends DataObject {
    /**
     * These fields are not final, unlike the state, so the equality result for an instance can
     * change after setSpeed or setUnit.
     */
    private double mSpeed;
    private SpeedUnit mUnit;
    private final SpeedState mState;

    public VehicleSpeed(double speed, SpeedUnit unit, SpeedState state) {
        mSpeed = speed;
        mUnit = unit;
        mState = state;
    }

    public double getSpeed() {
        return mSpeed;
    }

    public SpeedUnit getUnit() {
        return mUnit;
    }

    public SpeedState getState() {
        return mState;
    }


    /**
     * Changes only the number and leaves the unit as it was, so converting to another unit also
     * needs setUnit.
     */
    public void setSpeed(double speed) {
        mSpeed = speed;
    }

    public void setUnit(SpeedUnit unit) {
        mUnit = unit;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject o, boolean semanticCompare) {
        if (semanticCompare) {
            final VehicleSpeed speed = (VehicleSpeed) o;
            // Units are ignored here: a speed of 50 in two different units with the same state
            // counts as equal.
            return speed.getSpeed() == mSpeed &&
                    speed.getState().compareTo(mState) == 0;
        } else if (o instanceof VehicleSpeed) {
            final VehicleSpeed vehicleSpeed = (VehicleSpeed) o;
            return vehicleSpeed.getState() == mState && SpeedUnit.compare(mSpeed, mUnit, vehicleSpeed.getSpeed(), vehicleSpeed.getUnit());
        }
        return false;
    }
}
