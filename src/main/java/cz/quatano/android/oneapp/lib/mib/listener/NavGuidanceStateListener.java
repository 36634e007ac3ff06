package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.NavGuidanceState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.NavGuidanceStateEnum;
import cz.sellania.mibcm.data.mib.Nav_GuidanceState;

/**
 * Extension of Mibcm {@linkplain MibDataListener} class for listening changes of {@linkplain Nav_GuidanceState} object
 */
public class NavGuidanceStateListener extends MibDataListener<Nav_GuidanceState> {
    
    /**
     * Creates new instance of {@linkplain NavGuidanceStateListener} class
     */
    public NavGuidanceStateListener() {
        // DataListener receives the simple name "Nav_GuidanceState" and the shared 500 ms interval
        // from MibDataListener.
        super(Nav_GuidanceState.class);
    }
    
    /**
     * Transforms changes of {@linkplain Nav_GuidanceState} object to {@linkplain NavGuidanceState} object
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull Nav_GuidanceState data) {
        // There is no null check, so every update is published. A missing state is passed to
        // NavGuidanceStateEnum.parseState unchanged.
        return new Pair<Class<? extends DataObject>, DataObject>(NavGuidanceState.class, new NavGuidanceState(NavGuidanceStateEnum.parseState(data.getstate())));
    }
}
