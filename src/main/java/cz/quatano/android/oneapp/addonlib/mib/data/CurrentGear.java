/*
 * Wraps the engaged gear reported for the vehicle and compares two readings by that gear alone.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.Gear;

public class CurrentGear extends DataObject {
    private final Gear mGear;

    public CurrentGear(Gear gear) {
        mGear = gear;
    }

    /**
     * Get the current engaged gear
     * @return value of the gear
     */
    public Gear getGear() {
        return mGear;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject dataObject, boolean ignoreUnits) {
        CurrentGear objectGear = (CurrentGear)dataObject;

        // Compares the Gear references with ==, so two null gears count as equal.
        return objectGear.getGear() == mGear;
    }

}
