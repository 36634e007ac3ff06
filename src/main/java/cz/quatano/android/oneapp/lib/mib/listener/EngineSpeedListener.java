package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineSpeed;
import cz.sellania.mibcm.data.mib.engineSpeed;

/**
 * Extension of Mibcm {@linkplain MibDataListener} class for listening changes of {@linkplain engineSpeed} object
 */
public class EngineSpeedListener extends MibDataListener<engineSpeed> {
    
    /**
     * Creates new instance of {@linkplain EngineSpeedListener} class
     */
    public EngineSpeedListener() {
        // DataListener receives the simple name "engineSpeed" and the shared 500 ms interval from
        // MibDataListener.
        super(engineSpeed.class);
    }
    
    /**
     * Transforms changes of {@linkplain engineSpeed} object to {@linkplain EngineSpeed} object
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull engineSpeed data) {
        // A missing reading returns null, which MibDataListener treats as nothing to publish, so
        // EngineSpeed is never built from null.
        if (data.getengineSpeed() == null) {
            return null;
        }
        return new Pair<Class<? extends DataObject>, DataObject>(EngineSpeed.class, new EngineSpeed(data.getengineSpeed()));
    }
}
