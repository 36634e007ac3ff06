package cz.quatano.android.oneapp.addonlib.mib.data;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.ConsumptionUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;

/**
 * Evaluated fuel economy or electric energy consumption since last refresh.
 * Unit of this value is determined by profile(fuel-based or electric-based). For fuel-based cars is unit l/100km. For electric-based car is unit kWh/100km.
 * State of this value is indicated by consumption_short_secondary_state property. If consumption_short_secondary_state has value "ok", then consumption_short_secondary has real
 * consumption. If consumption_short_secondary_state does not have "ok" value, then consumption_short_secondary has special meaning of its value.
 *
 * # consumption_short_primary = float 0.0-99.9
 */
public class ShortTermConsumptionPrimary extends Consumption {

    /**
     * Passes everything to Consumption unchanged. Equality is inherited, since this class defines
     * no isEqualsInternal.
     */
    public ShortTermConsumptionPrimary(double value, PropertyState state, ConsumptionUnit unit) {
        super(value, state, unit);
    }
}
