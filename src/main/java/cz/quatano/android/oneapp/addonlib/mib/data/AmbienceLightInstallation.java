/*
 * Records two immutable availability flags, one for the automatic state and one for the privacy
 * state, and compares instances flag by flag.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

public class AmbienceLightInstallation extends DataObject {

    /**
     * Both flags are fixed at construction and have no setters, so an instance keeps the values it
     * was built with.
     */
    private final boolean mStateAutomaticAvailable;
    private final boolean mStatePrivacyAvailable;

    public AmbienceLightInstallation(boolean mStateAutomaticAvailable, boolean mStatePrivacyAvailable) {
        this.mStateAutomaticAvailable = mStateAutomaticAvailable;
        this.mStatePrivacyAvailable = mStatePrivacyAvailable;
    }

    public boolean isStateAutomaticAvailable() {
        return mStateAutomaticAvailable;
    }

    public boolean isStatePrivacyAvailable() {
        return mStatePrivacyAvailable;
    }

    /**
     * Equal only if both flags match, so (true, false) against (true, true) is unequal; the
     * argument is cast without a type check.
     */
    @Override
    protected boolean isEqualsInternal(@NonNull DataObject object, boolean b) {
        AmbienceLightInstallation other = (AmbienceLightInstallation) object;
        return other.mStateAutomaticAvailable == mStateAutomaticAvailable
              && other.mStatePrivacyAvailable == mStatePrivacyAvailable;
    }
}
