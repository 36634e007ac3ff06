/*
 * Content fragment for one car mode tab, whose edit availability comes from the parent
 * CarModeAddonScreen, or is true when no such parent exists; each resume reports it through
 * onEditAvailabilityChanged.
 */
package cz.quatano.android.oneapp.addonlib.screen;

import android.os.Bundle;
import android.support.annotation.NonNull;

public abstract class CarModeTabContent extends AddonScreen {

    @Override
    public void onResume() {
        super.onResume();
        onEditAvailabilityChanged(isEditAvailable());
    }

    public abstract void onEditAvailabilityChanged(boolean isEditAvailable);

    public abstract void onNewArgs(@NonNull Bundle arguments);

    public boolean isEditAvailable() {
        AddonScreen parent = getParentScreen();

        if (parent != null && parent instanceof CarModeAddonScreen) {
            return ((CarModeAddonScreen) parent).isEditAvailable();
        }

        return true;
    }
}
