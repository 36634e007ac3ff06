/*
 * Converts a raw eco HMI event from the MIB into an EcoHmiEvent addon object, returned with its
 * class as the pair key.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.EcoHmiEvent;
import cz.sellania.mibcm.data.mib.EcoHMI_Event;

/**
 * {@link cz.quatano.android.oneapp.addonlib.mib.data.EcoHmiEvent} MIB data listener
 */

public class EcoHmiEventListener extends MibDataListener<EcoHMI_Event> {
    /**
     * Passes the raw EcoHMI_Event class to the MibDataListener constructor.
     */
    public EcoHmiEventListener() {
        super(EcoHMI_Event.class);
    }

    /**
     * Only the event description is read. A null description gives a null result; otherwise it
     * goes unchanged into EcoHmiEvent.
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull EcoHMI_Event data) {
        return data.getdescription() != null ? new Pair<Class<? extends DataObject>, DataObject>(EcoHmiEvent.class, new EcoHmiEvent(data.getdescription())) : null;
    }
}
