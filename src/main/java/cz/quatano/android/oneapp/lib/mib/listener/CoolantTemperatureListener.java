/*
 * Converts a raw coolant temperature reading from the MIB into a CoolantTemperature addon object
 * holding the temperature, its unit and its state, paired with the CoolantTemperature class.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.CoolantTemperature;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TemperatureState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TemperatureUnit;
import cz.sellania.mibcm.data.mib.coolantTemperature;

/**
 * {@link cz.quatano.android.oneapp.addonlib.mib.data.CoolantTemperature} MIB data listener
 */

public class CoolantTemperatureListener extends MibDataListener<coolantTemperature> {
    /**
     * Gives the base listener the raw coolantTemperature class.
     */
    public CoolantTemperatureListener() {
        super(coolantTemperature.class);
    }

    /**
     * Only the temperature value guards the result, and null gives null. The unit and state are
     * not checked; TemperatureUnit.parseUnit and TemperatureState.parseState parse them before the
     * object is built, with the unit before the state.
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull coolantTemperature data) {
        return data.gettemperature() != null ? new Pair<Class<? extends DataObject>, DataObject>(CoolantTemperature.class,
                new CoolantTemperature(data.gettemperature(), TemperatureUnit.parseUnit(data.getunit()), TemperatureState.parseState(data.getstate()))) : null;
    }
}
