/*
 * Registers car-mode screens and, while each component is made, records the class names of screens
 * flagged MibOnly or EditOnly in two lists that callers read as arrays. unregister drops a
 * manifest's names from both lists before the base class removes and releases the components.
 */
package cz.quatano.android.oneapp.lib.addon.manager.screen;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;
import cz.quatano.android.oneapp.addonlib.manifest.screen.CarModeScreenInfo;
import cz.quatano.android.oneapp.lib.addon.component.screen.CarScreenComponent;

import java.util.ArrayList;

public class CarScreenManager extends ScreenManager<CarModeScreenInfo, CarScreenComponent> {

    private final ArrayList<String> mMibOnlyScreens = new ArrayList<>();
    private final ArrayList<String> mEditOnlyScreens = new ArrayList<>();


    @Override
    protected CarModeScreenInfo[] getScreenInfos(@NonNull final AddonManifest manifest) {
        return manifest.getCarModeScreens();
    }

    @Override
    protected CarScreenComponent makeComponent(final CarModeScreenInfo info) {
        // The base register calls makeComponent before its duplicate check, so a class name can
        // land in these lists even when that screen is then refused.
        final CarScreenComponent component = new CarScreenComponent(info);

        if (info.isMibOnly()) {
            mMibOnlyScreens.add(info.getComponentClass().getName());
        }

        if (info.isEditOnly()) {
            mEditOnlyScreens.add(info.getComponentClass().getName());
        }

        return component;
    }

    @Override
    public boolean unregister(@NonNull final AddonManifest manifest) {
        final CarModeScreenInfo[] carModeScreens = manifest.getCarModeScreens();
        if (carModeScreens != null) {
            for (final CarModeScreenInfo screenInfo : carModeScreens) {
                // Each remove takes out only the first equal name, matching the single entry added
                // per created component.
                mMibOnlyScreens.remove(screenInfo.getComponentClass().getName());
                mEditOnlyScreens.remove(screenInfo.getComponentClass().getName());
            }
        }

        return super.unregister(manifest);
    }

    public String[] getMibOnlyScreens() {
        // Returns a fresh array on each call; the list itself stays private.
        return mMibOnlyScreens.toArray(new String[mMibOnlyScreens.size()]);
    }

    public String[] getEditOnlyScreens() {
        return mEditOnlyScreens.toArray(new String[mEditOnlyScreens.size()]);
    }
}
