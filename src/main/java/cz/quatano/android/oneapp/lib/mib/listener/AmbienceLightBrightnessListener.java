/*
 * Turns an ambienceLight_brightness reading into an AmbienceLightBrightness add-on value paired
 * with its class, and always produces a pair.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.AmbienceLightBrightness;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.sellania.mibcm.data.mib.ambienceLight_brightness;

public class AmbienceLightBrightnessListener extends MibDataListener<ambienceLight_brightness> {

    /**
     * Constructor
     */
    public AmbienceLightBrightnessListener() {
        super(ambienceLight_brightness.class);
    }

    /**
     * Missing fields fall back to defaults instead of dropping the reading. Example: brightness
     * null and state true gives (0.0, true), so an absent brightness reads the same as 0.
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull ambienceLight_brightness code) {

        double brightness = 0;
        if (code.getbrightness() != null) {
            brightness = code.getbrightness().doubleValue();
        }

        boolean state = false;
        if (code.getstate() != null) {
            state = code.getstate().booleanValue();
        }
        return new Pair<>(AmbienceLightBrightness.class, new AmbienceLightBrightness(brightness, state));
    }
}
