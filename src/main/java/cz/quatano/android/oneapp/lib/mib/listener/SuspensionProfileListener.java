/*
 * Wraps the profile of a suspensionProfile message in a SuspensionProfile data object, paired with
 * SuspensionProfile.class for the MibDataListener base.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.SuspensionProfile;
import cz.sellania.mibcm.data.mib.suspensionProfile;

public class SuspensionProfileListener extends MibDataListener<suspensionProfile>
{

    public SuspensionProfileListener()
    {
        super(suspensionProfile.class);
    }

    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull suspensionProfile pigeonData)
    {
        // When no profile is set, the method returns null and builds nothing.
        if (pigeonData.getprofile() != null)
        {
            return new Pair<>(SuspensionProfile.class, new SuspensionProfile(pigeonData.getprofile()));
        }
        return null;
    }
}
