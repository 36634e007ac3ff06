/*
 * Shared base for seat heater readings. Subclasses pass a level to the protected constructor, and
 * two readings are equal when their levels match exactly, regardless of the strict flag.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

public abstract class SeatHeater extends DataObject {
    public double getLevel() {
        return mLevel;
    }

    private final double mLevel;

    protected SeatHeater(double level) {
        mLevel = level;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject data, boolean strict) {
        SeatHeater object = (SeatHeater) data;
        return object.getLevel() == getLevel();
    }
}
