/*
 * Holds one immutable set of consumption-term readings (distance, speed and time, with their units
 * and property states) that a subclass fixes at construction. Equality with another instance is
 * decided field by field, with units taken into account or not.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;

/**
 * <h3>Description:</h3>
 * General information about consumption anytime.
 */
public abstract class ConsumptionTermGeneral extends DataObject {

    private final DistanceUnit mDistanceUnit;
    private final double mDistanceValue;
    private final double mSpeedValue;
    private final double mTime;
    private final PropertyState mSpeedValueState;
    private final PropertyState mDistanceValueState;
    private final SpeedUnit mSpeedUnit;

    /**
     * Subclasses must pass every value here, since all fields are final and nothing sets them
     * later; the values come distance then speed, but the states come speed then distance.
     */
    protected ConsumptionTermGeneral(double distanceValue, double speedValue, double time,
            PropertyState speedValueState, PropertyState distanceValueState, DistanceUnit distanceUnit,
            SpeedUnit speedUnit) {
        mDistanceUnit = distanceUnit;
        mDistanceValue = distanceValue;
        mSpeedValue = speedValue;
        mTime = time;
        mSpeedValueState = speedValueState;
        mDistanceValueState = distanceValueState;
        mSpeedUnit = speedUnit;
    }

    public DistanceUnit getDistanceUnit() {
        return mDistanceUnit;
    }

    public double getDistanceValue() {
        return mDistanceValue;
    }

    public PropertyState getDistanceValueState() {
        return mDistanceValueState;
    }

    public SpeedUnit getSpeedUnit() {
        return mSpeedUnit;
    }

    public double getSpeedValue() {
        return mSpeedValue;
    }

    public PropertyState getSpeedValueState() {
        return mSpeedValueState;
    }

    public double getTime() {
        return mTime;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject object, boolean ignoreUnits) {
        // The cast relies on isEquals having already checked that the argument is an instance of
        // the caller's runtime class.
        ConsumptionTermGeneral objectInstance = (ConsumptionTermGeneral)object;

        // With units ignored, two terms match only when all three numbers are exactly equal under
        // double == and both states are equal, so 10 in one distance unit matches 10 in another.
        if (ignoreUnits) {
            return objectInstance.getDistanceValue() == mDistanceValue &&
                    objectInstance.getDistanceValueState().equals(mDistanceValueState) &&
                    objectInstance.getSpeedValue() == mSpeedValue &&
                    objectInstance.getTime() == mTime &&
                    objectInstance.getSpeedValueState().equals(mSpeedValueState);
        } else {
            // With units considered, the same exact checks must pass, and DistanceUnit.compare and
            // SpeedUnit.compare must also accept both value and unit pairs; NaN never equals
            // itself under ==.
            return objectInstance.getDistanceValue() == mDistanceValue &&
                    objectInstance.getDistanceValueState().equals(mDistanceValueState) &&
                    objectInstance.getSpeedValue() == mSpeedValue &&
                    objectInstance.getTime() == mTime &&
                    objectInstance.getSpeedValueState().equals(mSpeedValueState) &&
                    DistanceUnit.compare(mDistanceValue, mDistanceUnit, objectInstance.getDistanceValue(), objectInstance.getDistanceUnit())
                    &&
                    SpeedUnit.compare(mSpeedValue, mSpeedUnit, objectInstance.getSpeedValue(), objectInstance.getSpeedUnit());
        }
    }
}
