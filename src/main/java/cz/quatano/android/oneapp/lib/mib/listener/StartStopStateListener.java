/*
 * Maps a startStopState message to a StartStopState data object keyed by StartStopState.class,
 * whose state comes from StartStopStates.parseState.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.StartStopState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.StartStopStates;
import cz.sellania.mibcm.data.mib.startStopState;

public class StartStopStateListener extends MibDataListener<startStopState>
{

    public StartStopStateListener()
    {
        super(startStopState.class);
    }

    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull startStopState pigeonData)
    {
        // There is no presence check here, so every message produces a pair. A missing state
        // string is handed to the parser as is.
        return new Pair<>(StartStopState.class,
                new StartStopState(StartStopStates.parseState(pigeonData.getstate())));
    }
}
