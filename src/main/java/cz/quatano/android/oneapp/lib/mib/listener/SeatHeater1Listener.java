/*
 * Wraps the level of a seatHeater_zone1 message in a SeatHeater1 data object, paired with
 * SeatHeater1.class as the key.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.SeatHeater1;
import cz.sellania.mibcm.data.mib.seatHeater_zone1;

public class SeatHeater1Listener extends MibDataListener<seatHeater_zone1>
{

    public SeatHeater1Listener()
    {
        super(seatHeater_zone1.class);
    }

    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull seatHeater_zone1 pigeonData)
    {
        // When the level is absent, the method returns null rather than building an object with no
        // level.
        if (pigeonData.getlevel() != null)
        {
            return new Pair<>(SeatHeater1.class, new SeatHeater1(pigeonData.getlevel()));
        }
        return null;
    }
}
