/*
 * Maps a recuperationLevel message to a RecuperationLevel data object keyed by its class, with the
 * level translated by Recuperation.parseRecuperation.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.RecuperationLevel;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Recuperation;
import cz.sellania.mibcm.data.mib.recuperationLevel;

public class RecuperationLevelListener extends MibDataListener<recuperationLevel>
{

    public RecuperationLevelListener()
    {
        super(recuperationLevel.class);
    }

    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull recuperationLevel pigeonData)
    {
        // Every message yields a pair. The getrecupLevel value is passed to the parser unchecked,
        // so how a missing level is handled depends on parseRecuperation.
        return new Pair<>(RecuperationLevel.class,
                new RecuperationLevel(Recuperation.parseRecuperation(pigeonData.getrecupLevel())));
    }
}
