/*
 * Wraps a single engaged flag for reverse gear, fixed at construction and read through isEngaged.
 * There is no setter, so a new reading needs a new instance.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

/**
 * Reverse gear
 * <p>
 * # reverse_gear = uint16_t (0:off|1:on)
 */
public class ReverseGear extends DataObject {
    private final boolean mEngaged;

    public ReverseGear(final boolean engaged) {
        mEngaged = engaged;
    }

    public boolean isEngaged() {
        return mEngaged;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject data, boolean strict) {
        return false;
    }
}
