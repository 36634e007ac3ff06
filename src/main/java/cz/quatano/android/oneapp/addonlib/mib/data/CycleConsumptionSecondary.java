package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.ConsumptionUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;

/**
 * <h3>Description:</h3>
 * Display the cycle consumption (UI ambient stream) per engine depending on used cycle.
 */
public class CycleConsumptionSecondary extends Consumption {

    public CycleConsumptionSecondary(double value, PropertyState state, ConsumptionUnit unit) {
        super(value, state, unit);
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject dataObject, boolean ignoreUnits) {
        // Same delegation as the primary variant. isEquals admits only instances of this class or
        // its subclasses.
        return super.isEqualsInternal(dataObject, ignoreUnits);
    }
}
