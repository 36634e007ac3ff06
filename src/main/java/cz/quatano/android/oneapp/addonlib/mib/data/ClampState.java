/*
 * Holds three immutable boolean clamp flags, named S, 15 and X, each exposed through its own
 * getter.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

public class ClampState extends DataObject {
    private final boolean mClampS;
    private final boolean mClamp15;
    private final boolean mClampX;

    /**
     * Arguments map in order to the S, 15 and X flags.
     */
    public ClampState(boolean clampS, boolean clamp15, boolean clampX) {
        mClampS = clampS;
        mClamp15 = clamp15;
        mClampX = clampX;
    }

    public boolean isClampS() {
        return mClampS;
    }

    public boolean isClamp15() {
        return mClamp15;
    }

    public boolean isClampX() {
        return mClampX;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject object, boolean b) {
        return false;
    }
}
