/*
 * Maps each unitTimeFormat record to a UnitTimeFormat addon object keyed by its class, reading the
 * record's clock format field and parsing it with TimeFormat.parseUnit.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.UnitTimeFormat;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TimeFormat;
import cz.sellania.mibcm.data.mib.unitTimeFormat;

public class UnitTimeFormatListener extends MibDataListener<unitTimeFormat> {

    public UnitTimeFormatListener() {
        super(unitTimeFormat.class);
    }

    /**
     * There is no null check here, so a pair is always returned and parseUnit sees every clock
     * format value.
     */
    @Nullable @Override protected Pair<Class<? extends DataObject>, DataObject>
    createAddonPair(@NonNull unitTimeFormat mibData) {
        return new Pair<>(UnitTimeFormat.class,
                new UnitTimeFormat(TimeFormat.parseUnit(mibData.getclockFormat())));
    }
}
