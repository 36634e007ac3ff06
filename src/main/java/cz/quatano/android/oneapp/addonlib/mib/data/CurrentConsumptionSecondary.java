/*
 * Marks a consumption reading as the current secondary one, with all storage and comparison
 * inherited from Consumption.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.ConsumptionUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;

public class CurrentConsumptionSecondary extends Consumption {


    public CurrentConsumptionSecondary(double value, PropertyState state, ConsumptionUnit unit) {
        super(value, state, unit);
    }

    /**
     * Because isEquals checks the runtime class first, this never matches a primary reading that
     * holds the same value.
     */
    @Override
    protected boolean isEqualsInternal(@NonNull DataObject dataObject, boolean ignoreUnits) {
        return super.isEqualsInternal(dataObject, ignoreUnits);
    }
}
