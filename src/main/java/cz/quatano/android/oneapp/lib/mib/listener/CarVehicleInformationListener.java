/*
 * Turns a Car_vehicleInformation reading into a CarVehicleInformation add-on value made of sticker
 * bits and type, paired with its class.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.CarVehicleInformation;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.sellania.mibcm.data.mib.Car_vehicleInformation;

/**
 * Car Vehicle information listener
 */

public class CarVehicleInformationListener extends MibDataListener<Car_vehicleInformation> {

    /**
     * Constructor
     */
    public CarVehicleInformationListener() {
        super(Car_vehicleInformation.class);
    }

    /**
     * Both the sticker bits and the type are required; if either is null the reading yields no
     * pair.
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull Car_vehicleInformation code) {
        if (code.getStickerBits() != null && code.getType() != null)
            return new Pair<>(CarVehicleInformation.class, new CarVehicleInformation(code.getStickerBits(), code.getType()));
        return null;
    }
}
