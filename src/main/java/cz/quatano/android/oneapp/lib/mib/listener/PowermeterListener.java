/*
 * Wraps the value of a powermeter message in a Powermeter data object, paired with
 * Powermeter.class for the MibDataListener base.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.Powermeter;
import cz.sellania.mibcm.data.mib.powermeter;

public class PowermeterListener extends MibDataListener<powermeter>
{

    public PowermeterListener()
    {
        super(powermeter.class);
    }

    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull powermeter pigeonData)
    {
        // The value reaches the constructor only when it is present. A message with no powermeter
        // value gives null and no data object.
        if (pigeonData.getpowermeter() != null)
        {
            return new Pair<>(Powermeter.class, new Powermeter(pigeonData.getpowermeter()));
        }
        return null;
    }
}
