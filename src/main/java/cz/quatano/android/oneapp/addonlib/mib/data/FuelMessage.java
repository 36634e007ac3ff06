/*
 * Base for fuel warnings that carry one boolean message flag; subclasses add only their type,
 * which isEquals uses to keep them apart.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

/**
 * <h3>Description:</h3>
 * Message about empty fuel state.
 */
public abstract class FuelMessage extends DataObject {

    private final boolean mMessage;

    protected FuelMessage(boolean message) {
        mMessage = message;
    }

    public boolean getMessage() {
        return mMessage;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject dataObject, boolean ignoreUnits) {
        // The cast to the base type accepts any subclass, but isEquals has already required the
        // caller's runtime class.
        FuelMessage fuelLevelState = (FuelMessage)dataObject;
        return fuelLevelState.getMessage() == mMessage;
    }
}
