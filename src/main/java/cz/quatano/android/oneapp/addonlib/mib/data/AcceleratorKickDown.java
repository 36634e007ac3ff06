/*
 * Wraps one immutable boolean and compares instances by that flag.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import java.util.Objects;

public class AcceleratorKickDown extends DataObject {
    private final boolean mAcceleratorKickDown;

    public AcceleratorKickDown(boolean acceleratorKickDown) {
        mAcceleratorKickDown = acceleratorKickDown;
    }

    public boolean isAcceleratorKickDown() {
        return mAcceleratorKickDown;
    }

    /**
     * Objects.equals boxes both booleans to Boolean, which gives the same result as == here; the
     * cast expects an AcceleratorKickDown and the second argument is ignored.
     */
    @Override
    protected boolean isEqualsInternal(@NonNull DataObject object, boolean b) {
        AcceleratorKickDown other = (AcceleratorKickDown) object;
        return Objects.equals(other.isAcceleratorKickDown(), mAcceleratorKickDown);
    }
}
