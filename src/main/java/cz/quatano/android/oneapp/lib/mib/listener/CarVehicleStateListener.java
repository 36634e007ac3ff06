/*
 * Turns a Car_vehicleState warning list into a CarVehicleState add-on value paired with its class,
 * keeping each warning that has an ID together with its dynamic value.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.CarVehicleState;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.sellania.mibcm.data.mib.Car_vehicleState;
import cz.sellania.mibcm.data.mib.Car_vehicleStateEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * CarVehicleState listener
 */
public class CarVehicleStateListener extends MibDataListener<Car_vehicleState> {

    /**
     * Constructor
     */
    public CarVehicleStateListener() {
        super(Car_vehicleState.class);
    }

    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull Car_vehicleState code) {
        // A missing warning list yields no pair, while an empty list yields a CarVehicleState with
        // no entries.
        if (code.getWarningList() != null) {

            List<CarVehicleState.Entry> list = new ArrayList<>();

            for (Car_vehicleStateEntry warningEntry : code.getWarningList()) {
                // Entries without a warning ID are skipped, and the dynamic value is passed on
                // unchecked. Example: three entries, one of them with a null ID, give a list of
                // two.
                if (warningEntry.getWarnID() != null) {
                    list.add(new CarVehicleState.Entry(warningEntry.getWarnID().doubleValue(), warningEntry.getDynamicValue()));
                }
            }

            return new Pair<>(CarVehicleState.class, new CarVehicleState(list));
        }
        return null;
    }
}
