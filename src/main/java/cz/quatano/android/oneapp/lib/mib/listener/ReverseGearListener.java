/*
 * Converts a reverseGear message into a ReverseGear data object keyed by ReverseGear.class,
 * producing a pair for every message.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.ReverseGear;
import cz.sellania.mibcm.data.mib.reverseGear;

public class ReverseGearListener extends MibDataListener<reverseGear>
{

    public ReverseGearListener()
    {
        super(reverseGear.class);
    }

    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull reverseGear pigeonData)
    {
        // A missing engaged flag is read as false. Checking for null first keeps the unboxing of
        // the flag from throwing a NullPointerException.
        boolean engaged = pigeonData.getengaged() != null ? pigeonData.getengaged() : false;
        return new Pair<Class<? extends DataObject>, DataObject>(ReverseGear.class, new ReverseGear(engaged));
    }
}
