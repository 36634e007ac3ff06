package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

/**
 * <h3>Description:</h3>
 * Send message about fuel level below critical level.
 */
public class FuelLevelState extends FuelMessage {

    public FuelLevelState(boolean message) {
        super(message);
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject dataObject, boolean ignoreUnits) {
        // Delegates to FuelMessage. isEquals rejects the tank warning classes before this runs.
        return super.isEqualsInternal(dataObject, ignoreUnits);
    }

}
