/*
 * Maps a raw primary cycle consumption reading from the MIB to a CycleConsumptionPrimary addon
 * object, built from the value with its property state and consumption unit. The object is paired
 * with its class.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.CycleConsumptionPrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.ConsumptionUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;
import cz.sellania.mibcm.data.mib.cycleConsumptionPrimary;

/**
 * {@link cz.quatano.android.oneapp.addonlib.mib.data.CycleConsumptionPrimary} MIB data listener
 */

public class CycleConsumptionPrimaryListener extends MibDataListener<cycleConsumptionPrimary> {
    /**
     * Hands the raw cycleConsumptionPrimary class to the base listener.
     */
    public CycleConsumptionPrimaryListener() {
        super(cycleConsumptionPrimary.class);
    }

    /**
     * The result is null whenever the value is null, whatever the state and unit hold. Otherwise
     * PropertyState.parseState and ConsumptionUnit.parseUnit convert the state and unit, which are
     * passed after the value in that order.
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull cycleConsumptionPrimary data) {
        return data.getvalue() != null ? new Pair<Class<? extends DataObject>, DataObject>(CycleConsumptionPrimary.class, new CycleConsumptionPrimary(data.getvalue(), PropertyState.parseState(data.getstate()), ConsumptionUnit.parseUnit(data.getunit()))) : null;
    }
}
