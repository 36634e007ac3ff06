package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.GearboxOilTemperature;
import cz.sellania.mibcm.data.mib.gearboxOilTemperature;

/**
 * Extension of Mibcm {@linkplain MibDataListener} class for listening changes of {@linkplain gearboxOilTemperature} object
 */
public class GearboxOilTemperatureListener extends MibDataListener<gearboxOilTemperature> {
    
    /**
     * Creates new instance of {@linkplain GearboxOilTemperatureListener} class
     */
    public GearboxOilTemperatureListener() {
        // DataListener receives the simple name "gearboxOilTemperature" and the shared 500 ms
        // interval from MibDataListener.
        super(gearboxOilTemperature.class);
    }
    
    /**
     * Transforms changes of {@linkplain gearboxOilTemperature} object to {@linkplain GearboxOilTemperature} object
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull gearboxOilTemperature data) {
        // A missing temperature returns null, so nothing is published for that update and
        // GearboxOilTemperature is never built from null.
        if (data.getgearboxOilTemp() == null) {
            return null;
        }
        return new Pair<Class<? extends DataObject>, DataObject>(GearboxOilTemperature.class, new GearboxOilTemperature(data.getgearboxOilTemp()));
    }
}
