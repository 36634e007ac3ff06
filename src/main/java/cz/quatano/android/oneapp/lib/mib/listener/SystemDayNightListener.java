/*
 * Converts a System_DayNight message into a SystemDayNight data object keyed by
 * SystemDayNight.class, holding the display mode parsed by DisplayMode.parseMode.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.SystemDayNight;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DisplayMode;
import cz.sellania.mibcm.data.mib.System_DayNight;

public class SystemDayNightListener extends MibDataListener<System_DayNight>
{

    public SystemDayNightListener()
    {
        super(System_DayNight.class);
    }

    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull System_DayNight pigeonData)
    {
        // The state is passed to the parser without a null check, so a pair is returned for every
        // message.
        return new Pair<>(SystemDayNight.class, new SystemDayNight(DisplayMode.parseMode(pigeonData.getState())));
    }
}
