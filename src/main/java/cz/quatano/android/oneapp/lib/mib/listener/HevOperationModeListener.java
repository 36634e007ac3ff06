package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.HevOperationMode;
import cz.sellania.mibcm.data.mib.hevOperationMode;

/**
 * Extension of Mibcm {@linkplain MibDataListener} class for listening changes of {@linkplain hevOperationMode} object
 */
public class HevOperationModeListener extends MibDataListener<hevOperationMode> {
    
    /**
     * Creates new instance of {@linkplain HevOperationModeListener} class
     */
    public HevOperationModeListener() {
        // DataListener receives the simple name "hevOperationMode" and the shared 500 ms interval
        // from MibDataListener.
        super(hevOperationMode.class);
    }
    
    /**
     * Transforms changes of {@linkplain hevOperationMode} object to {@linkplain HevOperationMode} object
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull hevOperationMode data) {
        // A missing mode returns null, so the update is skipped and HevOperationMode is only
        // created from a non-null value.
        if (data.getmode() == null) {
            return null;
        }
        return new Pair<Class<? extends DataObject>, DataObject>(HevOperationMode.class, new HevOperationMode(data.getmode()));
    }
}
