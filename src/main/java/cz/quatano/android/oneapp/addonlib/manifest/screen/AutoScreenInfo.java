/*
 * Describes an Android Auto screen by class, optional label and icon, and handled actions.
 * AutoScreenGroup counts it as a launcher when those actions include Intent.ACTION_MAIN.
 */
package cz.quatano.android.oneapp.addonlib.manifest.screen;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.screen.AutoAddonScreen;

public class AutoScreenInfo extends ScreenInfo<AutoAddonScreen> {

    public AutoScreenInfo(@NonNull Class<? extends AutoAddonScreen> screenClass, @Nullable Integer label, @Nullable Integer icon,
                          @Nullable String[] screenActions) {
        super(screenClass, label, icon, screenActions);
    }
}
