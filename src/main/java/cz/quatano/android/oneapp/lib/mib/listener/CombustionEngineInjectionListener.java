/*
 * Translates a raw combustion engine injection reading from the MIB into a
 * CombustionEngineInjection addon object, paired with its class.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.CombustionEngineInjection;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.sellania.mibcm.data.mib.combustionEngineInjection;

/**
 * {@link cz.quatano.android.oneapp.addonlib.mib.data.CombustionEngineInjection} MIB data listener
 */

public class CombustionEngineInjectionListener extends MibDataListener<combustionEngineInjection> {
    /**
     * Passes the raw combustionEngineInjection class to the MibDataListener constructor.
     */
    public CombustionEngineInjectionListener() {
        super(combustionEngineInjection.class);
    }

    /**
     * The injection type is the only field read. A null type gives a null result, and any other
     * value goes straight into the addon object without parsing.
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull combustionEngineInjection data) {
        return data.gettype() != null ? new Pair<Class<? extends DataObject>, DataObject>(CombustionEngineInjection.class, new CombustionEngineInjection(data.gettype())) : null;
    }
}
