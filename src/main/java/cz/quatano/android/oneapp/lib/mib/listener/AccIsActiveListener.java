/*
 * Turns an accIsActive reading into an AccIsActive add-on value, paired with its class in the
 * class-and-value shape that MibDataBus carries.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.AccIsActive;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.sellania.mibcm.data.mib.accIsActive;

/**
 * AccIsActive listener
 */
public class AccIsActiveListener extends MibDataListener<accIsActive> {

    /**
     * Constructor
     */
    public AccIsActiveListener() {
        super(accIsActive.class);
    }

    /**
     * A null flag yields no pair instead of a default false.
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull accIsActive code) {
        if (code.getaccIsActive() != null)
            return new Pair<>(AccIsActive.class, new AccIsActive(code.getaccIsActive()));
        return null;
    }
}
