/*
 * Wraps the skin of a System_HMISkin message in a SystemHmiSkin data object, paired with
 * SystemHmiSkin.class as the key.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.SystemHmiSkin;
import cz.sellania.mibcm.data.mib.System_HMISkin;

public class SystemHmiSkinListener extends MibDataListener<System_HMISkin>
{

    public SystemHmiSkinListener()
    {
        super(System_HMISkin.class);
    }

    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull System_HMISkin pigeonData)
    {
        // A message without a skin yields null. Otherwise the skin is passed to the data object
        // without any parsing.
        if (pigeonData.getSkin() != null)
        {
            return new Pair<>(SystemHmiSkin.class, new SystemHmiSkin(pigeonData.getSkin()));
        }

        return null;
    }
}
