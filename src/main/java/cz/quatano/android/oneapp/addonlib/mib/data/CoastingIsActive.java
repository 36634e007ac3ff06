/*
 * Wraps one immutable boolean flag and compares instances by it.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import java.util.Objects;

public class CoastingIsActive extends DataObject {
    private final boolean mCoastingActive;

    public CoastingIsActive(boolean coastingActive) {
        mCoastingActive = coastingActive;
    }

    public boolean isCoastingActive() {
        return mCoastingActive;
    }

    /**
     * Objects.equals boxes both booleans, which yields the same result as ==; the cast expects a
     * CoastingIsActive and the second argument is ignored.
     */
    @Override
    protected boolean isEqualsInternal(@NonNull DataObject object, boolean b) {
        CoastingIsActive other = (CoastingIsActive) object;
        return Objects.equals(other.isCoastingActive(), mCoastingActive);
    }
}
