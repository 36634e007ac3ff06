package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.LateralAcceleration;
import cz.sellania.mibcm.data.mib.lateralAcceleration;

/**
 * Extension of Mibcm {@linkplain MibDataListener} class for listening changes of {@linkplain lateralAcceleration} object
 */
public class LateralAccelerationListener extends MibDataListener<lateralAcceleration> {
    
    /**
     * Creates new instance of {@linkplain LateralAccelerationListener} class
     */
    public LateralAccelerationListener() {
        // DataListener receives the simple name "lateralAcceleration" and the shared 500 ms
        // interval; longitudinal acceleration uses its own listener.
        super(lateralAcceleration.class);
    }
    
    /**
     * Transforms changes of {@linkplain lateralAcceleration} object to {@linkplain LateralAcceleration} object
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull lateralAcceleration data) {
        // A missing reading returns null, so the update is skipped and LateralAcceleration is
        // never constructed from null.
        if (data.getlateralAcceleration() == null) {
            return null;
        }
        return new Pair<Class<? extends DataObject>, DataObject>(LateralAcceleration.class, new LateralAcceleration(data.getlateralAcceleration()));
    }
}
