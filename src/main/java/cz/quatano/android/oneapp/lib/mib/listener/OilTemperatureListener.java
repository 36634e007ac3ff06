/*
 * Converts an oilTemperature message into an OilTemperature data object, keyed by its class, for
 * the MibDataListener base. The constructor hands oilTemperature.class to the base constructor.
 * createAddonPair builds the pair only when a temperature reading is present.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.OilTemperature;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TemperatureState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TemperatureUnit;
import cz.sellania.mibcm.data.mib.oilTemperature;

public class OilTemperatureListener extends MibDataListener<oilTemperature>
{

    public OilTemperatureListener()
    {
        super(oilTemperature.class);
    }

    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull oilTemperature pigeonData)
    {
        // Without a temperature, the method returns null and builds no pair. The unit and state
        // strings are parsed only after this check passes, each by its own enum's parse method.
        if (pigeonData.gettemperature() != null)
        {
            return new Pair<>(OilTemperature.class,
                    new OilTemperature(pigeonData.gettemperature(),
                            TemperatureUnit.parseUnit(pigeonData.getunit()),
                            TemperatureState.parseState(pigeonData.getstate())));
        }
        return null;
    }
}
