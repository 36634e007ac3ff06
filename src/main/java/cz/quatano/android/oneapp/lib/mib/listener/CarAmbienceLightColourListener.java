/*
 * Turns a Car_ambienceLightColour reading into a CarAmbienceLightColour add-on value paired with
 * its class.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.CarAmbienceLightColour;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.sellania.mibcm.data.mib.Car_ambienceLightColour;

/**
 * Car Ambience Light colour listener
 */
public class CarAmbienceLightColourListener extends MibDataListener<Car_ambienceLightColour> {

    /**
     * Constructor
     */
    public CarAmbienceLightColourListener() {
        super(Car_ambienceLightColour.class);
    }

    /**
     * There is no null check: both colour values, the sRGB one and the HMI one, go through as they
     * are, so a pair is returned even when either is missing.
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull Car_ambienceLightColour code) {
        return new Pair<>(CarAmbienceLightColour.class,
                new CarAmbienceLightColour(code.getColourSRGB(), code.getColourHMI()));
    }
}
