package cz.quatano.android.oneapp.addonlib.mib.data;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;

/**
 * Long term general consumption data.
 */
public class ConsumptionLongTermGeneral extends ConsumptionTermGeneral {

    /**
     * @param value        Consumption value.
     * @param total        Total consumption value.
     * @param average      Average consumption value.
     * @param state        Property state.
     * @param distanceUnit Distance unit.
     * @param speedUnit    Speed unit.
     */
    public ConsumptionLongTermGeneral(double value,
                                      double total,
                                      double average,
                                      PropertyState state,
                                      PropertyState stateAverage,
                                      DistanceUnit distanceUnit,
                                      SpeedUnit speedUnit) {
        // Arguments go to super in declared order, with stateAverage right after state. Keep that
        // order if parameters change.
        super(value, total, average, state, stateAverage, distanceUnit, speedUnit);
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
