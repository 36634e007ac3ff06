/*
 * Wraps the VIN of a vehicleIdenticationNumber record in a VehicleID addon object keyed by its
 * class; a record whose VIN is null produces no pair.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleID;
import cz.sellania.mibcm.data.mib.vehicleIdenticationNumber;

public class VehicleIdListener extends MibDataListener<vehicleIdenticationNumber> {

    public VehicleIdListener() {
        super(vehicleIdenticationNumber.class);
    }

    @Nullable @Override protected Pair<Class<? extends DataObject>, DataObject>
    createAddonPair(@NonNull vehicleIdenticationNumber mibData) {
        // Only null is filtered out; any other VIN value is passed through unchanged.
        if (mibData.getVIN() != null) {
            return new Pair<>(VehicleID.class, new VehicleID(mibData.getVIN()));
        }
        return null;
    }
}
