/*
 * Converts a vehicleTime record into a VehicleTime addon object keyed by its class, and requires
 * both the hour and the minute.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleTime;
import cz.sellania.mibcm.data.mib.vehicleTime;

public class VehicleTimeListener extends MibDataListener<vehicleTime> {

    public VehicleTimeListener() {
        super(vehicleTime.class);
    }

    @Nullable @Override protected Pair<Class<? extends DataObject>, DataObject>
    createAddonPair(@NonNull vehicleTime mibData) {
        if (mibData.getminute() != null && mibData.gethour() != null) {
            // The constructor takes the hour before the minute, the reverse of the null check;
            // hour 14 and minute 5 give VehicleTime(14, 5).
            return new Pair<>(VehicleTime.class,
                    new VehicleTime(mibData.gethour(), mibData.getminute()));
        }
        return null;
    }
}
