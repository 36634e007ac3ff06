package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TimeState;

/**
 * Shared by ServiceInspection and ServiceOil. The unit and both states are parsed from strings
 * once, in the constructor, and all fields are final afterwards.
 */
public abstract class Inspection extends DataObject {

    /**
     * # distanceUnit: enum (km, mi)
     */
    private final DistanceUnit distanceUnit;

    /**
     * Distance can have a maximum value of 10000 and a minimum value of -10000
     * -10000 means that the service is 10000 miles/km overdue, 0 means it is due, 10000 means the next service is due in 10000 miles/km
     * # distance: integer(-10000-10000)
     */
    private final double distance;

    /**
     * Time can have a maximum value of 10000 and a minimum value of -10000
     * -10000 means that the service is 10000 days overdue, 0 means it is due, 10000 means the next service is due in 10000 days.
     * # time: integer(-10000-10000)
     */
    private final double time;

    /**
     * # time_state: integer(-32768–32767)
     */
    private final TimeState timeState;

    /**
     * # distance_state: integer(-32768–32767)
     */
    private final DistanceState distanceState;

    /**
     * Callers pass the raw wire text. The enum parsers turn the unit and both states into enum
     * values here, and the getters return only those parsed values.
     */
    public Inspection(String distanceUnit, double distance, double time, String timeState, String distanceState) {
        this.distanceUnit = DistanceUnit.parseDistance(distanceUnit);
        this.distance = distance;
        this.time = time;
        this.timeState = TimeState.parseValue(timeState);
        this.distanceState = DistanceState.parseValue(distanceState);
    }

    public DistanceUnit getDistanceUnit() {
        return distanceUnit;
    }

    public double getDistance() {
        return distance;
    }

    public double getTime() {
        return time;
    }

    public TimeState getTimeState() {
        return timeState;
    }

    public DistanceState getDistanceState() {
        return distanceState;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject data, boolean strict) {
        // The cast accepts any Inspection, so this method cannot tell a ServiceOil from a
        // ServiceInspection with the same fields. The strict flag is not used, and distance and
        // time must match exactly.
        Inspection object = (Inspection) data;
        return object.getDistanceUnit() == getDistanceUnit()
               && object.getDistance() == getDistance()
               && object.getTime() == getTime()
               && object.getTimeState() == getTimeState()
               && object.getDistanceState() == getDistanceState()
                ;

    }
}
