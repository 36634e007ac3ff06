/*
 * Abstract base that pairs a numeric level with a PropertyState. Its subclasses add only a
 * constructor, so all equality for tank levels comes from here.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;

@SuppressWarnings("unused")
public abstract class TankLevel extends DataObject {

    private final double mLevel;
    private final PropertyState mState;

    protected TankLevel(PropertyState state, double level) {
        mState = state;
        mLevel = level;
    }

    public double getLevel() {
        return mLevel;
    }

    public PropertyState getState() {
        return mState;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject o, boolean semanticCompare) {
        TankLevel that = (TankLevel) o;
        // Doubles are compared with ==, so 0.1+0.2 differs from 0.3 and NaN never matches. A null
        // state on the other object throws NullPointerException.
        return that.getLevel() == mLevel && that.getState().equals(mState);
    }
}
