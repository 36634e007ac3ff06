/*
 * Turns a clampState reading into a ClampState add-on value paired with its class, carrying the S,
 * 15 and X clamp flags.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.ClampState;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.sellania.mibcm.data.mib.clampState;

/**
 * ClampState listener
 */
public class ClampStateListener extends MibDataListener<clampState> {

    /**
     * Constructor
     */
    public ClampStateListener() {
        super(clampState.class);
    }

    /**
     * Each flag is unboxed only when present and otherwise counts as false, so a pair is always
     * returned. Example: clamp_15 true with the others null gives (false, true, false).
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull clampState code) {

        boolean mibCmClampS = false;
        if (code.getclamp_S() != null) {
            mibCmClampS = code.getclamp_S();
        }

        boolean mibCmClamp15 = false;
        if (code.getclamp_15() != null) {
            mibCmClamp15 = code.getclamp_15();
        }

        boolean mibCmClampX = false;
        if (code.getclamp_X() != null) {
            mibCmClampX = code.getclamp_X();
        }

        return new Pair<>(ClampState.class, new ClampState(mibCmClampS, mibCmClamp15, mibCmClampX));
    }
}
