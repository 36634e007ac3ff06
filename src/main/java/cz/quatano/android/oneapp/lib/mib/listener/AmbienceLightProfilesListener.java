/*
 * Turns an ambienceLight_profiles reading, made of the active profile and the brightness of eight
 * profiles, into an AmbienceLightProfiles add-on value paired with its class.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.AmbienceLightProfiles;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.sellania.mibcm.data.mib.ambienceLight_profiles;

public class AmbienceLightProfilesListener extends MibDataListener<ambienceLight_profiles> {

    /**
     * Constructor
     */
    public AmbienceLightProfilesListener() {
        super(ambienceLight_profiles.class);
    }

    /**
     * Each field is read on its own; a null one becomes 0 and the rest are widened with
     * doubleValue(), so a pair is always returned even when every field is missing.
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull ambienceLight_profiles code) {
        // activeProfile is carried as a double like the brightness values, and an absent active
        // profile reads as 0.
        double activeProfile = 0;
        if (code.getactiveProfile()!= null) {
            activeProfile = code.getactiveProfile().doubleValue();
        }

        double profile1_brightness = 0;
        if (code.getprofile1_brightness()!= null) {
            profile1_brightness = code.getprofile1_brightness().doubleValue();
        }

        double profile2_brightness = 0;
        if (code.getprofile2_brightness()!= null) {
            profile2_brightness = code.getprofile2_brightness().doubleValue();
        }

        double profile3_brightness = 0;
        if (code.getprofile3_brightness()!= null) {
            profile3_brightness = code.getprofile3_brightness().doubleValue();
        }

        double profile4_brightness = 0;
        if (code.getprofile4_brightness()!= null) {
            profile4_brightness = code.getprofile4_brightness().doubleValue();
        }

        double profile5_brightness = 0;
        if (code.getprofile5_brightness()!= null) {
            profile5_brightness = code.getprofile5_brightness().doubleValue();
        }

        double profile6_brightness = 0;
        if (code.getprofile6_brightness()!= null) {
            profile6_brightness = code.getprofile6_brightness().doubleValue();
        }

        double profile7_brightness = 0;
        if (code.getprofile7_brightness()!= null) {
            profile7_brightness = code.getprofile7_brightness().doubleValue();
        }

        double profile8_brightness = 0;
        if (code.getprofile8_brightness()!= null) {
            profile8_brightness = code.getprofile8_brightness().doubleValue();
        }
        // Arguments go in the order activeProfile, then profiles 1 to 8. Example: activeProfile 2
        // with only profile2_brightness 40 set gives (2.0, 0.0, 40.0, 0.0, 0.0, 0.0, 0.0, 0.0,
        // 0.0).
        return new Pair<>(AmbienceLightProfiles.class, new AmbienceLightProfiles(activeProfile, profile1_brightness, profile2_brightness,
                profile3_brightness, profile4_brightness, profile5_brightness, profile6_brightness,
                profile7_brightness, profile8_brightness));
    }
}
