/*
 * Wraps a single engaged flag for the parking brake, fixed at construction. Two readings are equal
 * when their flags match, whatever the strict flag says.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

/**
 * # parking_brake = uint16_t (0:off | 1:on)
 */
public class ParkingBrake extends DataObject {
    private final boolean mEngaged;

    public ParkingBrake(final boolean engaged) {
        mEngaged = engaged;
    }

    public boolean isEngaged() {
        return mEngaged;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject data, boolean strict) {
        ParkingBrake object = (ParkingBrake) data;
        return object.isEngaged() == isEngaged();
    }
}
