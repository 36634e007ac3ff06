/*
 * Marks a consumption reading as the current primary one; storage of value, state and unit and
 * their comparison all come from Consumption.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.ConsumptionUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;

/**
 * <h3>Description:</h3>
 * Display the current consumption (UI ambient stream) per engine.
 */
public class CurrentConsumptionPrimary extends Consumption {

    public CurrentConsumptionPrimary(double value, PropertyState state, ConsumptionUnit unit) {
        super(value, state, unit);
    }

    /**
     * Delegates unchanged, so two instances compare exactly as Consumption defines; isEquals still
     * rejects other subclasses by runtime class.
     */
    @Override
    protected boolean isEqualsInternal(@NonNull DataObject dataObject, boolean ignoreUnits) {
        return super.isEqualsInternal(dataObject, ignoreUnits);
    }
}
