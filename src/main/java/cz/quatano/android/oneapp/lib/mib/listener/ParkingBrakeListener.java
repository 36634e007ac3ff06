/*
 * Turns a parkingBrake message into a ParkingBrake data object keyed by ParkingBrake.class. Unlike
 * the listeners that return null, it always produces a pair.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.ParkingBrake;
import cz.sellania.mibcm.data.mib.parkingBrake;

public class ParkingBrakeListener extends MibDataListener<parkingBrake>
{

    public ParkingBrakeListener()
    {
        super(parkingBrake.class);
    }

    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull parkingBrake pigeonData)
    {
        // A null engaged flag counts as not engaged. A message without the field therefore yields
        // ParkingBrake(false) instead of throwing a NullPointerException when the flag is unboxed.
        boolean engaged = pigeonData.getengaged() != null ? pigeonData.getengaged() : false;
        return new Pair<Class<? extends DataObject>, DataObject>(ParkingBrake.class, new ParkingBrake(engaged));
    }
}
