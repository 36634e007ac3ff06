/*
 * Turns a brakePressure reading into a BrakePressure add-on value, paired with its class in the
 * class-and-value shape that MibDataBus carries.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.BrakePressure;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.sellania.mibcm.data.mib.brakePressure;

/**
 * BrakePressure listener
 */
public class BrakePressureListener extends MibDataListener<brakePressure> {

    /**
     * Constructor
     */
    public BrakePressureListener() {
        super(brakePressure.class);
    }

    /**
     * A missing pressure yields null, so no pair is produced; otherwise the value is passed on as
     * it is.
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull brakePressure code) {
        if (code.getbrakePressure() != null)
            return new Pair<>(BrakePressure.class, new BrakePressure(code.getbrakePressure()));
        return null;
    }
}
