/*
 * Maps a raw current gear reading from the MIB to a CurrentGear addon object, keyed in the pair by
 * the CurrentGear class.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.CurrentGear;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Gear;
import cz.sellania.mibcm.data.mib.currentGear;

/**
 * {@link cz.quatano.android.oneapp.addonlib.mib.data.CurrentGear} MIB data listener
 */

public class CurrentGearListener extends MibDataListener<currentGear> {
    /**
     * Passes the raw currentGear class to the MibDataListener constructor.
     */
    public CurrentGearListener() {
        super(currentGear.class);
    }

    /**
     * No field of the reading is checked, unlike the other listeners here, so a pair is always
     * returned. The raw gear value goes through Gear.parseGear first.
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull currentGear data) {
        return new Pair<Class<? extends DataObject>, DataObject>(CurrentGear.class, new CurrentGear(Gear.parseGear(data.getcurrentGear())));
    }
}
