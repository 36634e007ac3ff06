/*
 * Holds one flag for the rear fog light, fixed at construction. Two readings are equal only when
 * that flag matches, in strict and non-strict mode alike.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

/**
 * # light_state_rear binary (0bits)
 * <br>bit 0 = fog light
 */
public class LightStateRear extends DataObject {

    private final boolean mFogLight;

    public LightStateRear(boolean fogLight) {
        mFogLight = fogLight;
    }

    public boolean isFogLight() {
        return mFogLight;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject data, boolean strict) {
        LightStateRear object = (LightStateRear) data;
        return object.isFogLight() == isFogLight();
    }
}
