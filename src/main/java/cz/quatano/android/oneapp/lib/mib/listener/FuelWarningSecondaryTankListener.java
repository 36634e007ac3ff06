package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.FuelWarningSecondaryTank;
import cz.sellania.mibcm.data.mib.fuelWarningSecondaryTank;

/**
 * Extension of Mibcm {@linkplain MibDataListener} class for listening changes of {@linkplain fuelWarningSecondaryTank} object
 */
public class FuelWarningSecondaryTankListener extends MibDataListener<fuelWarningSecondaryTank> {
    
    /**
     * Creates new instance of {@linkplain FuelWarningSecondaryTankListener} class
     */
    public FuelWarningSecondaryTankListener() {
        // DataListener receives the simple name "fuelWarningSecondaryTank"; the primary tank is
        // handled by a separate listener and data type.
        super(fuelWarningSecondaryTank.class);
    }
    
    /**
     * Transforms changes of {@linkplain fuelWarningSecondaryTank} object to {@linkplain FuelWarningSecondaryTank} object
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull fuelWarningSecondaryTank data) {
        // A null warning returns null and MibDataListener skips the notification, so
        // FuelWarningSecondaryTank never receives null.
        if (data.getwarningSecondaryTank() == null) {
            return null;
        }
        return new Pair<Class<? extends DataObject>, DataObject>(FuelWarningSecondaryTank.class, new FuelWarningSecondaryTank(data.getwarningSecondaryTank()));
    }
}
