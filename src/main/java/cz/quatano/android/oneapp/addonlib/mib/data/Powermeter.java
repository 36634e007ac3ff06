/*
 * Wraps one power meter value set at construction. Two readings are equal only when the doubles
 * match exactly under ==, in either mode.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

/**
 * Powermeter
 */
public class Powermeter extends DataObject {

    private final double mPowermeter;

    public Powermeter(final double powermeter) {
        this.mPowermeter = powermeter;
    }


    @Override
    protected boolean isEqualsInternal(@NonNull DataObject data, boolean strict) {
        Powermeter object = (Powermeter) data;
        return object.getPowermeter() == getPowermeter();
    }

    public double getPowermeter() {
        return mPowermeter;
    }
}
