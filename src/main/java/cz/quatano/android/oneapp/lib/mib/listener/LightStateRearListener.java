package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.LightStateRear;
import cz.sellania.mibcm.data.mib.lightState_rear;

/**
 * Extension of Mibcm {@linkplain MibDataListener} class for listening changes of {@linkplain lightState_rear} object
 */
public class LightStateRearListener extends MibDataListener<lightState_rear> {
    
    /**
     * Creates new instance of {@linkplain LightStateRearListener} class
     */
    public LightStateRearListener() {
        // DataListener receives the simple name "lightState_rear" and the shared 500 ms interval
        // from MibDataListener.
        super(lightState_rear.class);
    }
    
    /**
     * Transforms changes of {@linkplain lightState_rear} object to {@linkplain LightStateRear} object
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull lightState_rear data) {
        // A missing fog light flag is read as off, so unlike most listeners here this one never
        // drops an update.
        boolean fogLight = data.getfogLight() != null ? data.getfogLight() : false;
        
        return new Pair<Class<? extends DataObject>, DataObject>(LightStateRear.class, new LightStateRear(fogLight));
    }
}
