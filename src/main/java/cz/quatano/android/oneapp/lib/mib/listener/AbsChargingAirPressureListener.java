/*
 * Turns an absChargingAirPressure reading into an AbsChargingAirPressure add-on value, paired with
 * its class in the same class-and-value shape that MibDataBus carries.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.AbsChargingAirPressure;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.sellania.mibcm.data.mib.absChargingAirPressure;

/**
 * AbsChargingAirPressure listener
 */
public class AbsChargingAirPressureListener extends MibDataListener<absChargingAirPressure> {

    /**
     * Constructor
     */
    public AbsChargingAirPressureListener() {
        super(absChargingAirPressure.class);
    }

    /**
     * Returns null when the reading has no value, so no pair is produced; otherwise the value is
     * passed on as it is.
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull absChargingAirPressure code) {
        if (code.getabsChargingAirPressure() != null)
            return new Pair<>(AbsChargingAirPressure.class, new AbsChargingAirPressure(code.getabsChargingAirPressure()));
        return null;
    }
}
