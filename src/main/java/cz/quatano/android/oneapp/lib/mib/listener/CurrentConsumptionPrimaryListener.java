/*
 * Maps a raw primary current consumption reading from the MIB to a CurrentConsumptionPrimary addon
 * object, made of the consumption value with its state and unit. The object is returned in a pair
 * whose first element is its class.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.CurrentConsumptionPrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.ConsumptionUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;
import cz.sellania.mibcm.data.mib.currentConsumptionPrimary;

/**
 * {@link cz.quatano.android.oneapp.addonlib.mib.data.CurrentConsumptionPrimary} MIB data listener
 */

public class CurrentConsumptionPrimaryListener extends MibDataListener<currentConsumptionPrimary> {
    /**
     * Passes the raw currentConsumptionPrimary class to the MibDataListener constructor.
     */
    public CurrentConsumptionPrimaryListener() {
        super(currentConsumptionPrimary.class);
    }

    /**
     * A null value gives a null result. When the value is present, its state goes through
     * PropertyState.parseState and its unit through ConsumptionUnit.parseUnit. The constructor
     * takes them as value, state, unit, which is the reverse of the coolant listener's
     * unit-then-state order.
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull currentConsumptionPrimary data) {
        return data.getvalue() != null ? new Pair<Class<? extends DataObject>, DataObject>(CurrentConsumptionPrimary.class,
                new CurrentConsumptionPrimary(data.getvalue(), PropertyState.parseState(data.getstate()), ConsumptionUnit.parseUnit(data.getunit()))) :
                null;
    }
}
