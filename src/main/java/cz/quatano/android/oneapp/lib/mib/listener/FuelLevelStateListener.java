package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.FuelLevelState;
import cz.sellania.mibcm.data.mib.fuelLevelState;

/**
 * Extension of Mibcm {@linkplain MibDataListener} class for listening changes of {@linkplain fuelLevelState} object
 */
public class FuelLevelStateListener extends MibDataListener<fuelLevelState> {
    
    /**
     * Creates new instance of {@linkplain FuelLevelStateListener} class
     */
    public FuelLevelStateListener() {
        // DataListener receives the simple name "fuelLevelState" and the shared 500 ms interval
        // from MibDataListener.
        super(fuelLevelState.class);
    }
    
    /**
     * Transforms changes of {@linkplain fuelLevelState} object to {@linkplain FuelLevelState} object
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull fuelLevelState data) {
        // Without a sensor state the update is dropped, so FuelLevelState is only ever created
        // from a non-null value.
        if (data.getlevelSensorState() == null) {
            return null;
        }
        return new Pair<Class<? extends DataObject>, DataObject>(FuelLevelState.class, new FuelLevelState(data.getlevelSensorState()));
    }
}
