/*
 * Maps each unitDateFormat record to a UnitDateFormat addon object keyed by its class, holding the
 * format parsed by DateForm.parseUnit.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.UnitDateFormat;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DateForm;
import cz.sellania.mibcm.data.mib.unitDateFormat;

public class UnitDateFormatListener extends MibDataListener<unitDateFormat> {

    public UnitDateFormatListener() {
        super(unitDateFormat.class);
    }

    /**
     * No field is checked, so this always builds a pair and leaves every raw date format,
     * including null, to DateForm.parseUnit.
     */
    @Nullable @Override protected Pair<Class<? extends DataObject>, DataObject>
    createAddonPair(@NonNull unitDateFormat mibData) {
        return new Pair<>(UnitDateFormat.class,
                new UnitDateFormat(DateForm.parseUnit(mibData.getdateFormat())));
    }
}
