package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;

/**
 * Short term general consumption data.
 */
public class ConsumptionShortTermGeneral extends ConsumptionTermGeneral {

    /**
     * @param value        Consumption value.
     * @param total        Total consumption value.
     * @param average      Average consumption value.
     * @param state        Property state.
     * @param distanceUnit Distance unit.
     * @param speedUnit    Speed unit.
     */
    public ConsumptionShortTermGeneral(double value,
                                       double total,
                                       double average,
                                       PropertyState state,
                                       PropertyState averageState,
                                       DistanceUnit distanceUnit,
                                       SpeedUnit speedUnit) {
        // Arguments go to super in declared order, with averageState right after state. Keep that
        // order if parameters change.
        super(value, total, average, state, averageState, distanceUnit, speedUnit);
    }

    /**
     * Adds nothing to the inherited rule. Shallow and deep comparison behave exactly as in
     * ConsumptionTermGeneral.
     */
    @Override
    protected boolean isEqualsInternal(@NonNull final DataObject object,
                                       final boolean shallowOnly) {
        return super.isEqualsInternal(object, shallowOnly);
    }
}
