/*
 * Converts a raw current torque reading from the MIB into a CurrentTorque addon object, returned
 * with its class as the pair key.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.CurrentTorque;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.sellania.mibcm.data.mib.currentTorque;

/**
 * {@link cz.quatano.android.oneapp.addonlib.mib.data.CurrentTorque} MIB data listener
 */

public class CurrentTorqueListener extends MibDataListener<currentTorque> {
    /**
     * Passes the raw currentTorque class to the MibDataListener constructor.
     */
    public CurrentTorqueListener() {
        super(currentTorque.class);
    }

    /**
     * Only the torque field is checked: null gives null. Any other value goes unchanged into
     * CurrentTorque.
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull currentTorque data) {
        return data.getcurrentTorque() != null ? new Pair<Class<? extends DataObject>, DataObject>(CurrentTorque.class, new CurrentTorque(data.getcurrentTorque())) : null;
    }
}
