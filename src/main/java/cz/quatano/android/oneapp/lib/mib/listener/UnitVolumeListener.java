/*
 * Wraps each unitVolume record's volume unit in a UnitVolume addon object keyed by its class, or
 * yields no pair when the unit is null.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.UnitVolume;
import cz.sellania.mibcm.data.mib.unitVolume;

public class UnitVolumeListener extends MibDataListener<unitVolume> {

    public UnitVolumeListener() {
        super(unitVolume.class);
    }

    @Nullable @Override protected Pair<Class<? extends DataObject>, DataObject>
    createAddonPair(@NonNull unitVolume mibData) {
        if (mibData.getvolumeUnit() != null) {
            // The raw volume unit is passed as it is, with no enum parse step like the other unit
            // listeners have.
            return new Pair<>(UnitVolume.class, new UnitVolume(mibData.getvolumeUnit()));
        }
        return null;
    }
}
