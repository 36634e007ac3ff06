/*
 * Maps each unitPressure record to a UnitPressure addon object keyed by its class, with the unit
 * parsed by PressureUnit.parseUnit.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.UnitPressure;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.PressureUnit;
import cz.sellania.mibcm.data.mib.unitPressure;

public class UnitPressureListener extends MibDataListener<unitPressure> {

    public UnitPressureListener() {
        super(unitPressure.class);
    }

    /**
     * Unlike the guarded listeners, this never returns null; the raw pressure unit reaches
     * PressureUnit.parseUnit whatever it holds.
     */
    @Nullable @Override protected Pair<Class<? extends DataObject>, DataObject>
    createAddonPair(@NonNull unitPressure mibData) {
        return new Pair<>(UnitPressure.class,
                new UnitPressure(PressureUnit.parseUnit(mibData.getpressureUnit())));
    }
}
