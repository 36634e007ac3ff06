/*
 * Maps a raw coasting reading from the MIB to a CoastingIsActive addon object, paired with the
 * CoastingIsActive class as its key.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.CoastingIsActive;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.sellania.mibcm.data.mib.coastingIsActive;

/**
 * {@link cz.quatano.android.oneapp.addonlib.mib.data.CoastingIsActive} MIB data listener
 */

public class CoastingIsActiveListener extends MibDataListener<coastingIsActive> {
    /**
     * Passes the raw coastingIsActive class to the MibDataListener constructor.
     */
    public CoastingIsActiveListener() {
        super(coastingIsActive.class);
    }

    /**
     * A null coasting value gives a null result and no pair. Any value that is present goes into
     * CoastingIsActive without conversion.
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull coastingIsActive data) {
        return data.getcoastingIsActive() != null ? new Pair<Class<? extends DataObject>, DataObject>(CoastingIsActive.class, new CoastingIsActive(data.getcoastingIsActive())) : null;
    }
}
