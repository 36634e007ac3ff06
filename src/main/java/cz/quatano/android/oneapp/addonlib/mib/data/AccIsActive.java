/*
 * Holds a single immutable boolean flag; two instances compare equal when their flags match.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

public class AccIsActive extends DataObject {
    private final boolean mAccActive;

    public AccIsActive(boolean accActive) {
        mAccActive = accActive;
    }

    public boolean isAccActive() {
        return mAccActive;
    }

    /**
     * The second argument is ignored, and the cast expects an AccIsActive.
     */
    @Override
    protected boolean isEqualsInternal(@NonNull DataObject object, boolean b) {
        AccIsActive other = (AccIsActive) object;
        return other.isAccActive() == mAccActive;
    }
}
