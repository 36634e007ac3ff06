/*
 * Wraps the language of a System_Language message in a SystemLanguage data object keyed by
 * SystemLanguage.class.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.SystemLanguage;
import cz.sellania.mibcm.data.mib.System_Language;

public class SystemLanguageListener extends MibDataListener<System_Language>
{

    public SystemLanguageListener()
    {
        super(System_Language.class);
    }

    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull System_Language pigeonData)
    {
        // Only a present language produces a pair. Otherwise null is returned and no data object
        // is built.
        if (pigeonData.getLanguage() != null)
        {
            return new Pair<>(SystemLanguage.class, new SystemLanguage(pigeonData.getLanguage()));
        }
        return null;
    }
}
