/*
 * Wraps the current gear transmission value and compares readings by it.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.GearTransmission;

/**
 * <h3>Description:</h3>
 * Current mode of engine.
 */
public class GearTransmissionMode extends DataObject {
    private final GearTransmission mGearTransmission;

    public GearTransmissionMode(GearTransmission gearTransmission) {
        mGearTransmission = gearTransmission;
    }

    public GearTransmission getGearTransmission() {
        return mGearTransmission;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject dataObject, boolean ignoreUnits) {
        GearTransmissionMode gearTransmissionMode = (GearTransmissionMode)dataObject;

        // equals is called on the other reading's value, so that value must not be null; a null on
        // this side only yields false.
        return gearTransmissionMode.getGearTransmission().equals(mGearTransmission);
    }

}
