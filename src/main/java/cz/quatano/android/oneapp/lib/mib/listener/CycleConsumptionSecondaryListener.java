/*
 * Converts a raw secondary cycle consumption reading from the MIB into a CycleConsumptionSecondary
 * addon object, which carries the value, its state and its unit. The object is returned next to
 * its class in a pair.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.CycleConsumptionSecondary;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.ConsumptionUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;
import cz.sellania.mibcm.data.mib.cycleConsumptionSecondary;

/**
 * {@link cz.quatano.android.oneapp.addonlib.mib.data.CycleConsumptionSecondary} MIB data listener
 */

public class CycleConsumptionSecondaryListener extends MibDataListener<cycleConsumptionSecondary> {
    /**
     * Passes the raw cycleConsumptionSecondary class to the MibDataListener constructor.
     */
    public CycleConsumptionSecondaryListener() {
        super(cycleConsumptionSecondary.class);
    }

    /**
     * The value is the only guarded field, and a null value makes the method return null.
     * Otherwise the raw state and unit are parsed by PropertyState and ConsumptionUnit and given
     * in the order value, state, unit.
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull cycleConsumptionSecondary data) {
        return data.getvalue() != null ? new Pair<Class<? extends DataObject>, DataObject>(CycleConsumptionSecondary.class,
                new CycleConsumptionSecondary(data.getvalue(), PropertyState.parseState(data.getstate()), ConsumptionUnit.parseUnit(data.getunit()))) : null;
    }
}
