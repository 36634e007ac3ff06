/*
 * Performs the same conversion as for zone 1, but for seatHeater_zone2 messages, yielding a
 * SeatHeater2 data object keyed by its class.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.SeatHeater2;
import cz.sellania.mibcm.data.mib.seatHeater_zone2;

public class SeatHeater2Listener extends MibDataListener<seatHeater_zone2>
{

    public SeatHeater2Listener()
    {
        super(seatHeater_zone2.class);
    }

    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull seatHeater_zone2 pigeonData)
    {
        // A null level gives null. The level is read again for the constructor only after this
        // check passes.
        if (pigeonData.getlevel() != null)
        {
            return new Pair<>(SeatHeater2.class, new SeatHeater2(pigeonData.getlevel()));
        }
        return null;
    }
}
