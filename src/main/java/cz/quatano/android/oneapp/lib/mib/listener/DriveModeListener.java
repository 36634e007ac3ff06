/*
 * Maps a raw drive mode reading from the MIB to a DriveMode addon object, keyed in the pair by the
 * DriveMode class.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.DriveMode;
import cz.sellania.mibcm.data.mib.driveMode;

/**
 * {@link cz.quatano.android.oneapp.addonlib.mib.data.DriveMode} MIB data listener
 */

public class DriveModeListener extends MibDataListener<driveMode> {
    /**
     * Passes the raw driveMode class to the MibDataListener constructor.
     */
    public DriveModeListener() {
        super(driveMode.class);
    }

    /**
     * A null active profile gives a null result. Any other profile value goes unchanged into
     * DriveMode.
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull driveMode data) {
        return data.getactiveProfile() != null ? new Pair<Class<? extends DataObject>, DataObject>(DriveMode.class, new DriveMode(data.getactiveProfile())) : null;
    }
}
