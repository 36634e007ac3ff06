/*
 * Turns a raw current output power reading from the MIB into a CurrentOutputPower addon object,
 * paired with the CurrentOutputPower class.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.CurrentOutputPower;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.sellania.mibcm.data.mib.currentOutputPower;

/**
 * {@link cz.quatano.android.oneapp.addonlib.mib.data.CurrentOutputPower} MIB data listener
 */

public class CurrentOutputPowerListener extends MibDataListener<currentOutputPower> {
    /**
     * Gives the base listener the raw currentOutputPower class.
     */
    public CurrentOutputPowerListener() {
        super(currentOutputPower.class);
    }

    /**
     * A null output power gives a null result with no pair. Any present value is handed to
     * CurrentOutputPower without unit or state conversion.
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull currentOutputPower data) {
        return data.getcurrentOutputPower() != null ? new Pair<Class<? extends DataObject>, DataObject>(CurrentOutputPower.class, new CurrentOutputPower(data.getcurrentOutputPower())) : null;
    }
}
