/*
 * Collects the four wheel heights of a suspensionStates message into one SuspensionStates data
 * object keyed by its class. createAddonPair accepts the message only as a whole, so all four
 * heights must be present.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.SuspensionStates;
import cz.sellania.mibcm.data.mib.suspensionStates;

public class SuspensionStatesListener extends MibDataListener<suspensionStates>
{

    public SuspensionStatesListener()
    {
        super(suspensionStates.class);
    }

    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull suspensionStates pigeonData)
    {
        // Any single missing height makes the result null. For instance, three heights set with
        // rear right absent gives no pair, never a partial object.
        if (pigeonData.getheight_frontLeft() != null
                && pigeonData.getheight_frontRight() != null
                && pigeonData.getheight_rearLeft() != null
                && pigeonData.getheight_rearRight() != null)
        {
            // Each height is unboxed into a double only after the null checks above. They are
            // passed to the constructor in front-left, front-right, rear-left, rear-right order.
            double fl = pigeonData.getheight_frontLeft();
            double fR = pigeonData.getheight_frontRight();
            double rL = pigeonData.getheight_rearLeft();
            double rR = pigeonData.getheight_rearRight();

            return new Pair<>(SuspensionStates.class, new SuspensionStates(fl, fR, rL, rR));
        }
        return null;
    }
}
