package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.FuelWarningPrimaryTank;
import cz.sellania.mibcm.data.mib.fuelWarningPrimaryTank;

/**
 * Extension of Mibcm {@linkplain MibDataListener} class for listening changes of {@linkplain fuelWarningPrimaryTank} object
 */
public class FuelWarningPrimaryTankListener extends MibDataListener<fuelWarningPrimaryTank> {
    
    /**
     * Creates new instance of {@linkplain FuelWarningPrimaryTankListener} class
     */
    public FuelWarningPrimaryTankListener() {
        // DataListener receives the simple name "fuelWarningPrimaryTank"; the secondary tank has
        // its own listener and data type.
        super(fuelWarningPrimaryTank.class);
    }
    
    /**
     * Transforms changes of {@linkplain fuelWarningPrimaryTank} object to {@linkplain FuelWarningPrimaryTank} object
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull fuelWarningPrimaryTank data) {
        // A null warning returns null and MibDataListener skips the notification, so
        // FuelWarningPrimaryTank never receives null.
        if (data.getwarningPrimaryTank() == null) {
            return null;
        }
        return new Pair<Class<? extends DataObject>, DataObject>(FuelWarningPrimaryTank.class, new FuelWarningPrimaryTank(data.getwarningPrimaryTank()));
    }
}
