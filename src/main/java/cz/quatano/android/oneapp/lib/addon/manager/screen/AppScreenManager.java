/*
 * Hands the app-mode screens of a manifest to the shared screen registration logic, wrapping each
 * screen info in its own component without extra bookkeeping.
 */
package cz.quatano.android.oneapp.lib.addon.manager.screen;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;
import cz.quatano.android.oneapp.addonlib.manifest.screen.AppModeScreenInfo;
import cz.quatano.android.oneapp.lib.addon.component.screen.AppScreenComponent;

public class AppScreenManager extends ScreenManager<AppModeScreenInfo, AppScreenComponent> {

    @Override
    protected AppModeScreenInfo[] getScreenInfos(@NonNull final AddonManifest manifest) {
        // A null result is allowed; the base class then registers nothing.
        return manifest.getAppModeScreens();
    }

    @Override
    protected AppScreenComponent makeComponent(final AppModeScreenInfo info) {
        return new AppScreenComponent(info);
    }
}
