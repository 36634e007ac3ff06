package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.MaxOutputPower;
import cz.sellania.mibcm.data.mib.maxOutputPower;

/**
 * Extension of Mibcm {@linkplain MibDataListener} class for listening changes of {@linkplain maxOutputPower} object
 */
public class MaxOutputPowerListener extends MibDataListener<maxOutputPower> {
    
    /**
     * Creates new instance of {@linkplain MaxOutputPowerListener} class
     */
    public MaxOutputPowerListener() {
        // DataListener receives the simple name "maxOutputPower" and the shared 500 ms interval
        // from MibDataListener.
        super(maxOutputPower.class);
    }
    
    /**
     * Transforms changes of {@linkplain maxOutputPower} object to {@linkplain MaxOutputPower} object
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull maxOutputPower data) {
        // A missing power value returns null, so nothing is published and MaxOutputPower is never
        // built from null.
        if (data.getmaxOutputPower() == null) {
            return null;
        }
        return new Pair<Class<? extends DataObject>, DataObject>(MaxOutputPower.class, new MaxOutputPower(data.getmaxOutputPower()));
    }
}
