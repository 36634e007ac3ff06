/*
 * Auto-mode screen component that adds an icon accessor returning the drawable resource id from
 * AutoScreenInfo, or null when the info gives none.
 */
package cz.quatano.android.oneapp.lib.addon.component.screen;

import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.manifest.screen.AutoScreenInfo;
import cz.quatano.android.oneapp.addonlib.screen.AutoAddonScreen;

public class AutoScreenComponent extends ScreenComponent<AutoAddonScreen, AutoScreenInfo> {

    public AutoScreenComponent(final AutoScreenInfo info) {
        super(info);
    }

    @DrawableRes
    @Nullable
    public Integer getIconResId() {
        return mInfo.getIcon();
    }

}
