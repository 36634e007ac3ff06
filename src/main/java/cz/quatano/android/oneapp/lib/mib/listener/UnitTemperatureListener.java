/*
 * Maps each unitTemperature record to a UnitTemperature addon object keyed by its class, parsing
 * the unit through TemperatureUnit2.parseUnit.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.UnitTemperature;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TemperatureUnit2;
import cz.sellania.mibcm.data.mib.unitTemperature;

public class UnitTemperatureListener extends MibDataListener<unitTemperature> {

    public UnitTemperatureListener() {
        super(unitTemperature.class);
    }

    /**
     * Always builds a pair, since no field is checked; the raw temperature unit, null included,
     * goes straight to TemperatureUnit2.parseUnit.
     */
    @Nullable @Override protected Pair<Class<? extends DataObject>, DataObject>
    createAddonPair(@NonNull unitTemperature mibData) {
        return new Pair<>(UnitTemperature.class,
                new UnitTemperature(TemperatureUnit2.parseUnit(mibData.gettemperatureUnit())));
    }
}
