/*
 * Turns a vehicleSpeed record into a VehicleSpeed addon object keyed by its class, combining the
 * speed with a unit parsed by SpeedUnit.parseSpeed and a state parsed by SpeedState.parseState.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;
import cz.sellania.mibcm.data.mib.vehicleSpeed;

public class VehicleSpeedListener extends MibDataListener<vehicleSpeed> {

    public VehicleSpeedListener() {
        super(vehicleSpeed.class);
    }

    @Nullable @Override protected Pair<Class<? extends DataObject>, DataObject>
    createAddonPair(@NonNull vehicleSpeed mibData) {
        // All three fields must be non-null, so neither parser is handed a null from here; if any
        // field is missing, the record is dropped with null.
        if (mibData.getspeed() != null && mibData.getunit() != null && mibData.getstate() != null) {
            return new Pair<>(VehicleSpeed.class,
                    new VehicleSpeed(mibData.getspeed(), SpeedUnit
                            .parseSpeed(mibData.getunit()), SpeedState.parseState(mibData
                                    .getstate())));
        }
        return null;
    }
}
