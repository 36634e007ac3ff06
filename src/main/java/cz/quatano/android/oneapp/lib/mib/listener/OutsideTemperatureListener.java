/*
 * Maps an outsideTemperature message onto an OutsideTemperature data object, paired with its class
 * as the key. The constructor passes outsideTemperature.class to MibDataListener, and the mapping
 * follows the same shape as the oil temperature listener.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.OutsideTemperature;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TemperatureState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TemperatureUnit;
import cz.sellania.mibcm.data.mib.outsideTemperature;

public class OutsideTemperatureListener extends MibDataListener<outsideTemperature>
{

    public OutsideTemperatureListener()
    {
        super(outsideTemperature.class);
    }

    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull outsideTemperature pigeonData)
    {
        // A missing temperature gives null. Otherwise the temperature is read a second time for
        // the constructor, and the unit and state strings go through TemperatureUnit.parseUnit and
        // TemperatureState.parseState.
        if (pigeonData.gettemperature() != null)
        {
            return new Pair<>(OutsideTemperature.class,
                    new OutsideTemperature(pigeonData.gettemperature(),
                            TemperatureUnit.parseUnit(pigeonData.getunit()),
                            TemperatureState.parseState(pigeonData.getstate())));
        }
        return null;
    }
}
