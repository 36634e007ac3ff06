/*
 * Wraps a raw day mileage reading from the MIB in a DayMileage addon object, paired with the
 * DayMileage class.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.DayMileage;
import cz.sellania.mibcm.data.mib.dayMilage;

/**
 * {@link cz.quatano.android.oneapp.addonlib.mib.data.DayMileage} MIB data listener
 */

public class DayMileageListener extends MibDataListener<dayMilage> {
    /**
     * Gives the base listener the raw dayMilage class.
     */
    public DayMileageListener() {
        super(dayMilage.class);
    }

    /**
     * A null mileage value gives a null result. Otherwise the value is passed to DayMileage as it
     * is.
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull dayMilage data) {
        return data.getvalue() != null ? new Pair<Class<? extends DataObject>, DataObject>(DayMileage.class, new DayMileage(data.getvalue())) : null;
    }
}
