package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.lib.mib.MibDataBus;
import cz.sellania.mibcm.api.common.DataListener;
import cz.sellania.mibcm.data.DataObject;

/**
 * Extension of Mibcm api {@linkplain DataListener} class for receiving, transforming and notifying data changes
 */
public abstract class MibDataListener<D extends DataObject> extends DataListener<D> {
    
    /**
     * Update interval in milliseconds passed to {@linkplain DataListener}
     */
    private static final long UPDATE_MILLIS = 500;

    /**
     * Creates new instance of {@linkplain MibDataListener}
     * 
     * @param dataClass object type
     */
    public MibDataListener(Class<D> dataClass) {
        // DataListener receives the simple class name, for example "engineSpeed" for
        // EngineSpeedListener. Every subclass shares the same 500 ms interval.
        super(dataClass.getSimpleName(), UPDATE_MILLIS);
    }

    /**
     * Transforms received changes of Mibcm object to Addon object and notify change
     */
    @Override
    public void dataReceived(D data) {
        // A null update is ignored here, which is what lets createAddonPair rely on its non-null
        // parameter.
        if (data != null) {
            // Two DataObject types meet here. The imported one is the Mibcm base class, so the
            // add-on type is spelled out with its full package.
            Pair<Class<? extends cz.quatano.android.oneapp.addonlib.mib.data.DataObject>, cz.quatano.android.oneapp.addonlib.mib.data.DataObject> pair = createAddonPair(data);

            // A null pair means the subclass found required fields missing, and nothing reaches
            // MibDataBus for that update.
            if (pair != null) {
                MibDataBus.getInstance().notify(pair);
            }
        }
    }
    
    /**
     * Transforms Mibcm digital twin object to Addon digital twin object
     * 
     * @param data Mibcm digital twin object
     * @return created Pair of object type and Addon digital twin object
     */
    @Nullable
    protected abstract Pair<Class<? extends cz.quatano.android.oneapp.addonlib.mib.data.DataObject>, cz.quatano.android.oneapp.addonlib.mib.data.DataObject> createAddonPair(@NonNull D data);

}
