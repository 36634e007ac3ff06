package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.ConsumptionUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;

/**
 * <h3>Description:</h3>
 * Display the cycle consumption (UI ambient stream) per engine depending on used cycle.
 */
public class CycleConsumptionPrimary extends Consumption {

    public CycleConsumptionPrimary(double value, PropertyState state, ConsumptionUnit unit) {
        super(value, state, unit);
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject dataObject, boolean ignoreUnits) {
        // Delegates to Consumption. A secondary or current-consumption object never reaches here
        // through isEquals, as it is not an instance of this class.
        return super.isEqualsInternal(dataObject, ignoreUnits);
    }
}
