/*
 * Turns a raw clutch reading from the MIB into the addon's Clutch data object, returned in a pair
 * whose first element is the Clutch class.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.Clutch;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.ClutchState;
import cz.sellania.mibcm.data.mib.clutch;

/**
 * {@link cz.quatano.android.oneapp.addonlib.mib.data.Clutch} MIB data listener
 */

public class ClutchListener extends MibDataListener<clutch> {
    /**
     * Hands the raw clutch class to the MibDataListener constructor.
     */
    public ClutchListener() {
        super(clutch.class);
    }

    /**
     * Returns null when the raw reading has no clutch value. Otherwise ClutchState.parseValue
     * converts the raw value before it is wrapped in a Clutch.
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull clutch data) {
        return data.getclutch() != null ? new Pair<Class<? extends DataObject>, DataObject>(Clutch.class, new Clutch(ClutchState.parseValue(data.getclutch()))) : null;
    }
}
