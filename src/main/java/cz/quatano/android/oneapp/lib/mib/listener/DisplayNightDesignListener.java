/*
 * Converts a raw display night design reading from the MIB into a DisplayNightDesign addon object,
 * returned with its class as the key of the pair.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.DisplayNightDesign;
import cz.sellania.mibcm.data.mib.displayNightDesign;

/**
 * {@link cz.quatano.android.oneapp.addonlib.mib.data.DisplayNightDesign} MIB data listener
 */

public class DisplayNightDesignListener extends MibDataListener<displayNightDesign> {
    /**
     * Passes the raw displayNightDesign class to the MibDataListener constructor.
     */
    public DisplayNightDesignListener() {
        super(displayNightDesign.class);
    }

    /**
     * Only the night design field is read. If it is null the method returns null; otherwise the
     * value goes without conversion into DisplayNightDesign.
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull displayNightDesign data) {
        return data.getnightDesign() != null ? new Pair<Class<? extends DataObject>, DataObject>(DisplayNightDesign.class, new DisplayNightDesign(data.getnightDesign())) : null;
    }
}
