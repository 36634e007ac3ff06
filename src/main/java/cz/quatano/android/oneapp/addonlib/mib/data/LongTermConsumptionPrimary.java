package cz.quatano.android.oneapp.addonlib.mib.data;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.ConsumptionUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;

/**
 * Evaluated fuel economy or electric energy consumption since last reset.
 * Unit of this value is determined by profile(fuel-based or electric-based). For fuel-based cars is unit l/100km. For electric-based car is unit kWh/100km.
 * State of this value is indicated by consumption_long_secondary_state property. If consumption_long_secondary_state has value "ok", then consumption_long_secondary has
 * real consumption. If consumption_long_secondary_state does not have "ok" value, then consumption_long_secondary has special meaning of its value.
 *
 * # consumption_long_primary = float 0.0-99.9
 */
public class LongTermConsumptionPrimary extends Consumption {

    /**
     * Value, state and unit go to Consumption unchanged. This class defines no isEqualsInternal,
     * so equality is inherited rather than set here.
     */
    public LongTermConsumptionPrimary(final double value, final PropertyState state, final ConsumptionUnit unit) {
        super(value, state, unit);
    }
}
