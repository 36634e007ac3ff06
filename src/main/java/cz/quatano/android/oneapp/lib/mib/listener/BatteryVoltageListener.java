/*
 * Turns a batteryVoltage reading into a BatteryVoltage add-on value, paired with its class in the
 * class-and-value shape that MibDataBus carries.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.BatteryVoltage;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.sellania.mibcm.data.mib.batteryVoltage;

/**
 * BatteryVoltage listener
 */
public class BatteryVoltageListener extends MibDataListener<batteryVoltage> {

    /**
     * Constructor
     */
    public BatteryVoltageListener() {
        super(batteryVoltage.class);
    }

    /**
     * A missing voltage yields null, so no pair is produced; otherwise the value is passed on as
     * it is.
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull batteryVoltage code) {
        if (code.getvoltage() != null)
            return new Pair<>(BatteryVoltage.class, new BatteryVoltage(code.getvoltage()));
        return null;
    }
}
