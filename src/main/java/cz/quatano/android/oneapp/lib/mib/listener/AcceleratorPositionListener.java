/*
 * Turns an acceleratorPosition reading into an AcceleratorPosition add-on value, paired with its
 * class in the class-and-value shape that MibDataBus carries.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.AcceleratorPosition;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.sellania.mibcm.data.mib.acceleratorPosition;

/**
 * AcceleratorPosition listener
 */
public class AcceleratorPositionListener extends MibDataListener<acceleratorPosition> {

    /**
     * Constructor
     */
    public AcceleratorPositionListener() {
        super(acceleratorPosition.class);
    }

    /**
     * Returns null when the position is absent, so no pair is produced.
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull acceleratorPosition code) {
        if (code.getacceleratorPosition() != null)
            return new Pair<>(AcceleratorPosition.class, new AcceleratorPosition(code.getacceleratorPosition()));
        return null;
    }
}
