package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.ConsumptionUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;

/**
 * Evaluated electric energy consumption since last reset.
 * Unit of this value is determined by profile(fuel-based or electric-based). For fuel-based cars is unit l/100km. For electric-based car is unit kWh/100km.
 * State of this value is indicated by consumption_long_secondary_state property. If consumption_long_secondary_state has value "ok", then consumption_long_secondary has
 * real consumption. If consumption_long_secondary_state does not have "ok" value, then consumption_long_secondary has special meaning of its value.
 *
 * # consumption_long_secondary = float 0.0-999.9
 */
public class LongTermConsumptionSecondary extends Consumption {

    /**
     * Takes the same arguments as the primary variant; only the documented range of 0.0-999.9
     * differs.
     */
    public LongTermConsumptionSecondary(final double value, final PropertyState state, final ConsumptionUnit unit) {
        super(value, state, unit);
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject data, boolean strict) {
        // Returns false for every argument, so two instances never compare equal here, even with
        // identical value, state and unit.
        return false;
    }
}
