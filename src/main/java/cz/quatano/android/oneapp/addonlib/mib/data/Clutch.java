/*
 * Wraps a single ClutchState enum value and compares instances by it.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.ClutchState;

public class Clutch extends DataObject {
    private final ClutchState mClutch;

    public Clutch(ClutchState clutch) {
        mClutch = clutch;
    }

    public ClutchState getClutch() {
        return mClutch;
    }

    /**
     * Enum values compare by identity with ==; two null states are equal, and the argument is cast
     * without a type check.
     */
    @Override
    protected boolean isEqualsInternal(@NonNull DataObject object, boolean b) {
        Clutch other = (Clutch) object;
        return other.getClutch() == mClutch;
    }
}
