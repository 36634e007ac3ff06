/*
 * Holds the HEV operation mode, converted once from a string, and compares readings by that mode.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.HevMode;

import java.util.Objects;

/**
 * Informs about mode of entire HEV drive.
 */
public class HevOperationMode extends DataObject {

    private final HevMode mMode;

    public HevOperationMode(String mode) {
        // Only the HevMode that getMode returns is kept; the raw string is dropped.
        mMode = HevMode.getMode(mode);
    }

    public HevMode getMode() {
        return mMode;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject dataObject, boolean ignoreUnits) {
        HevOperationMode doorStateObject = (HevOperationMode)dataObject;

        // Objects.equals compares the converted modes and treats two nulls as equal.
        return Objects.equals(doorStateObject.getMode(), getMode());
    }
}
