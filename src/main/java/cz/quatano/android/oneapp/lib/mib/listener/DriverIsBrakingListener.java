/*
 * Turns a raw driver braking reading from the MIB into a DriverIsBraking addon object, paired with
 * the DriverIsBraking class.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.DriverIsBraking;
import cz.sellania.mibcm.data.mib.driverIsBraking;

/**
 * {@link cz.quatano.android.oneapp.addonlib.mib.data.DriverIsBraking} MIB data listener
 */

public class DriverIsBrakingListener extends MibDataListener<driverIsBraking> {
    /**
     * Gives the base listener the raw driverIsBraking class.
     */
    public DriverIsBrakingListener() {
        super(driverIsBraking.class);
    }

    /**
     * The braking field alone is checked: null makes the method return null. Any present value
     * goes into DriverIsBraking without conversion.
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull driverIsBraking data) {
        return data.getdriverIsBraking() != null ? new Pair<Class<? extends DataObject>, DataObject>(DriverIsBraking.class, new DriverIsBraking(data.getdriverIsBraking())) : null;
    }
}
