/*
 * App-mode screen component that adds only an order weight, read straight from its
 * AppModeScreenInfo, on top of ScreenComponent.
 */
package cz.quatano.android.oneapp.lib.addon.component.screen;

import cz.quatano.android.oneapp.addonlib.manifest.screen.AppModeScreenInfo;
import cz.quatano.android.oneapp.addonlib.screen.AppModeAddonScreen;

public class AppScreenComponent extends ScreenComponent<AppModeAddonScreen, AppModeScreenInfo> {

    public AppScreenComponent(final AppModeScreenInfo info) {
        super(info);
    }

    public int getOrderWeight() {
        return mInfo.getOrderWeight();
    }

}
