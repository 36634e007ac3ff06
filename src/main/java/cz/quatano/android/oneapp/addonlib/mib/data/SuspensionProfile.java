/*
 * Turns a profile string into a SuspensionEnum once, in the constructor, and compares two readings
 * by the resulting enum.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.SuspensionEnum;

import java.util.Objects;

/**
 * # suspension_profile = string (“Normal”…)
 */
public class SuspensionProfile extends DataObject {
    private final SuspensionEnum mProfile;

    public SuspensionEnum getProfile() {
        return mProfile;
    }

    public SuspensionProfile(final String profile) {
        mProfile = SuspensionEnum.getSuspension(profile);
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject data, boolean strict) {
        SuspensionProfile object = (SuspensionProfile) data;
        // Objects.equals accepts nulls, so a null profile on either side does not throw, and two
        // nulls count as equal.
        return Objects.equals(object.getProfile(), getProfile()) ;
    }
}
