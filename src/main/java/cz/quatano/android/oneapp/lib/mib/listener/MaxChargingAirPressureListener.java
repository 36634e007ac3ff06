package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.MaxChargingAirPressure;
import cz.sellania.mibcm.data.mib.maxChargingAirPressure;

/**
 * Extension of Mibcm {@linkplain MibDataListener} class for listening changes of {@linkplain maxChargingAirPressure} object
 */
public class MaxChargingAirPressureListener extends MibDataListener<maxChargingAirPressure> {
    
    /**
     * Creates new instance of {@linkplain MaxChargingAirPressureListener} class
     */
    public MaxChargingAirPressureListener() {
        // DataListener receives the simple name "maxChargingAirPressure" and the shared 500 ms
        // interval from MibDataListener.
        super(maxChargingAirPressure.class);
    }
    
    /**
     * Transforms changes of {@linkplain maxChargingAirPressure} object to {@linkplain MaxChargingAirPressure} object
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull maxChargingAirPressure data) {
        // A missing pressure returns null, so the update is skipped and MaxChargingAirPressure is
        // only created from a non-null value.
        if (data.getmaxChargingAirPressure() == null) {
            return null;
        }
        return new Pair<Class<? extends DataObject>, DataObject>(MaxChargingAirPressure.class, new MaxChargingAirPressure(data.getmaxChargingAirPressure()));
    }
}
