/*
 * Records whether the driver is braking and compares readings by that flag.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

public class DriverIsBraking extends DataObject {
    private final boolean mBraking;

    public DriverIsBraking(boolean braking) {
        mBraking = braking;
    }

    public boolean isBraking() {
        return mBraking;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject dataObject, boolean ignoreUnits) {
        DriverIsBraking isBreaking = (DriverIsBraking)dataObject;

         // Equal only when both flags agree; the construction timestamp is not part of the
         // comparison.
         return isBreaking.isBraking() == mBraking;
    }
}
