package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.LongitudinalAcceleration;
import cz.sellania.mibcm.data.mib.longitudinalAcceleration;

/**
 * Extension of Mibcm {@linkplain MibDataListener} class for listening changes of {@linkplain longitudinalAcceleration} object
 */
public class LongitudinalAccelerationListener extends MibDataListener<longitudinalAcceleration> {
    
    /**
     * Creates new instance of {@linkplain LongitudinalAccelerationListener} class
     */
    public LongitudinalAccelerationListener() {
        // DataListener receives the simple name "longitudinalAcceleration" and the shared 500 ms
        // interval; lateral acceleration has its own listener.
        super(longitudinalAcceleration.class);
    }
    
    /**
     * Transforms changes of {@linkplain longitudinalAcceleration} object to {@linkplain LongitudinalAcceleration} object
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull longitudinalAcceleration data) {
        // A missing reading returns null, so MibDataListener publishes nothing and
        // LongitudinalAcceleration is never constructed from null.
        if (data.getlongitudinalAcceleration() == null) {
            return null;
        }
        return new Pair<Class<? extends DataObject>, DataObject>(LongitudinalAcceleration.class, new LongitudinalAcceleration(data.getlongitudinalAcceleration()));
    }
}
