/*
 * Maps an engine type to the localized name shown for its tank.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.screen.model;

import android.content.Context;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.EngineType;
import cz.quatano.android.oneapp.lib.R;

public class CarCostModel {

    /**
     * Each listed engine type has its own string. Any other constant falls out of the switch and
     * yields null, and a null engineType throws NullPointerException at the switch. For example,
     * gas_LPG returns the LPG engine type string.
     */
    @Nullable
    public static String getTankName(EngineType engineType, Context context) {
        switch (engineType) {
            case petrol:
                return context.getString(R.string.settings_engine_type_petrol);
            case petrol_diesel:
                return context.getString(R.string.settings_engine_type_diesel);
            case petrol_gasoline:
                return context.getString(R.string.settings_engine_type_gasoline);
            case electric:
                return context.getString(R.string.settings_engine_type_electronic);
            case gas:
                return context.getString(R.string.settings_engine_type_gas);
            case gas_CNG:
                return context.getString(R.string.settings_engine_type_cng);
            case gas_LPG:
                return context.getString(R.string.settings_engine_type_lpg);

        }
        return null;
    }
}
