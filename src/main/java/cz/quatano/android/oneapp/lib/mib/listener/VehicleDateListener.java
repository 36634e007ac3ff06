/*
 * Builds a VehicleDate addon object from a vehicleDate record's year, month and day, keyed by its
 * class, and does so only when all three parts are present.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleDate;
import cz.sellania.mibcm.data.mib.vehicleDate;

public class VehicleDateListener extends MibDataListener<vehicleDate> {

    public VehicleDateListener() {
        super(vehicleDate.class);
    }

    @Nullable @Override protected Pair<Class<? extends DataObject>, DataObject>
    createAddonPair(@NonNull vehicleDate mibData) {
        if (mibData.getday() != null && mibData.getmonth() != null && mibData.getyear() != null) {
            // Arguments go in year, month, day order, the reverse of the null check, and each is
            // converted to double.
            return new Pair<Class<? extends DataObject>, DataObject>(VehicleDate.class, new VehicleDate(
                    (double) mibData.getyear(), (double) mibData.getmonth(), (double) mibData.getday()));
        }
        return null;
    }
}
