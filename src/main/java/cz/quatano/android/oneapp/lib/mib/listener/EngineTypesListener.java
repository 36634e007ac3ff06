package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineTypes;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.EngineType;
import cz.sellania.mibcm.data.mib.engineTypes;

/**
 * Extension of Mibcm {@linkplain MibDataListener} class for listening changes of {@linkplain engineTypes} object
 */
public class EngineTypesListener extends MibDataListener<engineTypes> {
    
    /**
     * Creates new instance of {@linkplain EngineTypesListener} class
     */
    public EngineTypesListener() {
        // DataListener receives the simple name "engineTypes" and the shared 500 ms interval.
        super(engineTypes.class);
    }
    
    /**
     * Transforms changes of {@linkplain engineTypes} object to {@linkplain EngineTypes} object
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull engineTypes data) {
        // There is no null check, so a pair is always returned and every update is published. A
        // missing primary or secondary value goes to EngineType.parseType unchanged.
        return new Pair<Class<? extends DataObject>, DataObject>(EngineTypes.class, new EngineTypes(EngineType.parseType(data.getprimaryEngine()), EngineType.parseType(data.getsecondaryEngine())));
    }
}
