/*
 * Turns an ambienceLight_installation reading into an AmbienceLightInstallation add-on value
 * paired with its class, carrying whether the automatic and privacy states are available.
 */
package cz.quatano.android.oneapp.lib.mib.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.AmbienceLightInstallation;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.sellania.mibcm.data.mib.ambienceLight_installation;

public class AmbienceLightInstallationListener extends MibDataListener<ambienceLight_installation> {

    /**
     * Constructor
     */
    public AmbienceLightInstallationListener() {
        super(ambienceLight_installation.class);
    }

    /**
     * Each absent flag counts as false and a pair is always returned. Example: automatic null and
     * privacy true gives (false, true), so an absent flag cannot be told apart from a false one.
     */
    @Nullable
    @Override
    protected Pair<Class<? extends DataObject>, DataObject> createAddonPair(@NonNull ambienceLight_installation code) {

        boolean al_stateAutomatic_available = false;
        if (code.getal_stateAutomatic_available() != null) {
            al_stateAutomatic_available = code.getal_stateAutomatic_available().booleanValue();
        }

        boolean al_statePrivacy_available = false;
        if (code.getal_statePrivacy_available() != null) {
            al_statePrivacy_available = code.getal_statePrivacy_available().booleanValue();
        }
        return new Pair<>(AmbienceLightInstallation.class, new AmbienceLightInstallation(al_stateAutomatic_available, al_statePrivacy_available));
    }
}
