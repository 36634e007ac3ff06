package cz.quatano.android.oneapp.addonlib.mib.data;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.ConsumptionUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;

/**
 * Evaluated electric energy consumption since last refresh.
 * Unit of this value is determined by profile(fuel-based or electric-based). For fuel-based cars is unit l/100km. For electric-based car is unit kWh/100km.
 * State of this value is indicated by consumption_short_secondary_state property. If consumption_short_secondary_state has value "ok", then consumption_short_secondary has real
 * consumption. If consumption_short_secondary_state does not have "ok" value, then consumption_short_secondary has special meaning of its value.
 *
 * # consumption_short_secondary = float 0.0-999.9
 */
public class ShortTermConsumptionSecondary extends Consumption {
    /**
     * Same as the primary variant apart from the documented range of 0.0-999.9. Equality is
     * inherited unchanged.
     */
    public ShortTermConsumptionSecondary(final double value, final PropertyState state, final ConsumptionUnit unit) {
        super(value, state, unit);
    }
}
