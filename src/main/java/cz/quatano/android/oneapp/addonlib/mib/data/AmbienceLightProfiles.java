/*
 * Stores an immutable snapshot of the active profile plus a brightness value for each of eight
 * numbered profiles, all as doubles. The constructor takes them in order, active profile first and
 * then profiles 1 through 8, so swapped arguments land in the wrong slots without any error.
 * Equality requires all nine values to match.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

public class AmbienceLightProfiles extends DataObject {

    /**
     * No range is enforced on this value, so any double is accepted.
     */
    private final double mActiveProfile;
    private final double mProfile1Brightness;
    private final double mProfile2Brightness;
    private final double mProfile3Brightness;
    private final double mProfile4Brightness;
    private final double mProfile5Brightness;
    private final double mProfile6Brightness;
    private final double mProfile7Brightness;
    private final double mProfile8Brightness;

    /**
     * Parameter order maps directly to fields: profile1 is returned by getProfile1Brightness, and
     * so on up to profile8.
     */
    public AmbienceLightProfiles(double activeProfile, double profile1, double profile2, double profile3, double profile4, double profile5, double profile6, double profile7, double profile8 ) {
        mActiveProfile = activeProfile;
        mProfile1Brightness = profile1;
        mProfile2Brightness = profile2;
        mProfile3Brightness = profile3;
        mProfile4Brightness = profile4;
        mProfile5Brightness = profile5;
        mProfile6Brightness = profile6;
        mProfile7Brightness = profile7;
        mProfile8Brightness = profile8;
    }

    public double getActiveProfile() {
        return mActiveProfile;
    }

    public double getProfile1Brightness() {
        return mProfile1Brightness;
    }

    public double getProfile2Brightness() {
        return mProfile2Brightness;
    }

    public double getProfile3Brightness() {
        return mProfile3Brightness;
    }

    public double getProfile4Brightness() {
        return mProfile4Brightness;
    }

    public double getProfile5Brightness() {
        return mProfile5Brightness;
    }

    public double getProfile6Brightness() {
        return mProfile6Brightness;
    }

    public double getProfile7Brightness() {
        return mProfile7Brightness;
    }

    public double getProfile8Brightness() {
        return mProfile8Brightness;
    }

    /**
     * Compares all nine doubles with == and stops at the first mismatch. For example, two
     * instances that differ only in profile 8 brightness are unequal, and any NaN field makes the
     * result false.
     */
    @Override
    protected boolean isEqualsInternal(@NonNull DataObject object, boolean b) {
        AmbienceLightProfiles other = (AmbienceLightProfiles) object;
        return other.mActiveProfile == mActiveProfile
              && other.mProfile1Brightness == mProfile1Brightness
              && other.mProfile2Brightness == mProfile2Brightness
              && other.mProfile3Brightness == mProfile3Brightness
              && other.mProfile4Brightness == mProfile4Brightness
              && other.mProfile5Brightness == mProfile5Brightness
              && other.mProfile6Brightness == mProfile6Brightness
              && other.mProfile7Brightness == mProfile7Brightness
              && other.mProfile8Brightness == mProfile8Brightness;
    }
}
