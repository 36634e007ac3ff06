/*
 * Turns an acceleratorKickDown reading into an AcceleratorKickDown add-on value, paired with its
 * class in the class-and-value shape that MibDataBus carries.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.AcceleratorKickDown;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.sellania.mibcm.data.mib.acceleratorKickDown;

/**
 * AcceleratorKickDown listener
 */
public class AcceleratorKickDownListener extends MibDataListener<acceleratorKickDown> {

    /**
     * Constructor
     */
    public AcceleratorKickDownListener() {
        super(acceleratorKickDown.class);
    }

    /**
     * Returns null when the reading has no value, so nothing is produced for it.
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull acceleratorKickDown code) {
        if (code.getacceleratorKickDown() != null)
            return new Pair<>(AcceleratorKickDown.class, new AcceleratorKickDown(code.getacceleratorKickDown()));
        return null;
    }
}
