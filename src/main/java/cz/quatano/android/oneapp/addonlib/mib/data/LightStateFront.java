/*
 * Holds the state of four front lights (low beam, high beam, fog, daytime running) as flags set
 * once in the constructor. Two readings match only when every flag agrees.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

/**
 * # light_state_front binary (0=ON,1=OFF)
 * <br>bit 0 = low beam headlight
 * <br>bit 1 = high beam headlight
 * <br>bit 2 = fog light
 * <br>bit 3 = daytime running light
 */
public class LightStateFront extends DataObject {

    private final boolean mLowBeamHeadlight;
    private final boolean mHighBeamHeadlight;
    private final boolean mFogLight;
    private final boolean mDaytimeRunningLight;

    public LightStateFront(boolean lowBeamHeadlight, boolean highBeamHeadlight, boolean fogLight, boolean daytimeRunningLight) {
        mLowBeamHeadlight = lowBeamHeadlight;
        mHighBeamHeadlight = highBeamHeadlight;
        mFogLight = fogLight;
        mDaytimeRunningLight = daytimeRunningLight;
    }

    public boolean isLowBeamHeadlight() {
        return mLowBeamHeadlight;
    }

    public boolean isHighBeamHeadlight() {
        return mHighBeamHeadlight;
    }

    public boolean isFogLight() {
        return mFogLight;
    }

    public boolean isDaytimeRunningLight() {
        return mDaytimeRunningLight;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject data, boolean strict) {
        // The cast assumes the caller passes a LightStateFront, and any other DataObject type
        // throws ClassCastException. The strict flag is not read, so strict and non-strict
        // comparisons demand the same thing: all four flags equal.
        LightStateFront object = (LightStateFront) data;
        return object.isLowBeamHeadlight() == isLowBeamHeadlight()
               && object.isHighBeamHeadlight() == isHighBeamHeadlight()
               && object.isFogLight() == isFogLight()
               && object.isDaytimeRunningLight() == isDaytimeRunningLight();
    }
}
