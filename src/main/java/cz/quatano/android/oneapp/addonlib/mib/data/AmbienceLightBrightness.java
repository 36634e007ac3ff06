/*
 * Holds an immutable brightness value paired with a boolean state, and treats two instances as
 * equal only when both match.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

public class AmbienceLightBrightness extends DataObject {

    private final double mBrightness;
    private final boolean mState;

    public AmbienceLightBrightness(double mBrightness, boolean mState) {
        this.mBrightness = mBrightness;
        this.mState = mState;
    }

    public double getBrightness() {
        return mBrightness;
    }

    public boolean isState() {
        return mState;
    }

    /**
     * Both fields must match; brightness uses ==, so a NaN brightness never compares equal, even
     * to itself.
     */
    @Override
    protected boolean isEqualsInternal(@NonNull DataObject object, boolean b) {
        AmbienceLightBrightness other = (AmbienceLightBrightness) object;
        return other.mBrightness == mBrightness
              && other.mState == mState;
    }
}
