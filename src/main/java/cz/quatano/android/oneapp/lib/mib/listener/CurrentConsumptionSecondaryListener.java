/*
 * Converts a raw secondary current consumption reading from the MIB into a
 * CurrentConsumptionSecondary addon object, which carries the value, its property state and its
 * consumption unit. The object is paired with its class as the key.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.CurrentConsumptionSecondary;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.ConsumptionUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;
import cz.sellania.mibcm.data.mib.currentConsumptionSecondary;

/**
 * {@link cz.quatano.android.oneapp.addonlib.mib.data.CurrentConsumptionSecondary} MIB data listener
 */

public class CurrentConsumptionSecondaryListener extends MibDataListener<currentConsumptionSecondary> {
    /**
     * Hands the raw currentConsumptionSecondary class to the base listener.
     */
    public CurrentConsumptionSecondaryListener() {
        super(currentConsumptionSecondary.class);
    }

    /**
     * The value alone decides the outcome: if it is null, the method returns null. Otherwise the
     * raw state and unit are parsed by PropertyState and ConsumptionUnit and passed in the order
     * value, state, unit.
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull currentConsumptionSecondary data) {
        return data.getvalue() != null ? new Pair<Class<? extends DataObject>, DataObject>(CurrentConsumptionSecondary.class,
                new CurrentConsumptionSecondary(data.getvalue(), PropertyState.parseState(data.getstate()), ConsumptionUnit.parseUnit(data.getunit()))) :
                null;
    }
}
