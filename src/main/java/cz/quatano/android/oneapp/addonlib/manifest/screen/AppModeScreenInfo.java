/*
 * Describes an app mode screen by its screen class, optional label and icon resources, the actions
 * it handles, and an order weight.
 */
package cz.quatano.android.oneapp.addonlib.manifest.screen;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import cz.quatano.android.oneapp.addonlib.screen.AppModeAddonScreen;

public final class AppModeScreenInfo extends ScreenInfo<AppModeAddonScreen> {

    private final int mOrderWeight;

    public AppModeScreenInfo(@NonNull Class<? extends AppModeAddonScreen> screenClass, @Nullable @StringRes Integer label,
                             @DrawableRes @Nullable Integer icon, @Nullable Integer orderWeight,
                             @Nullable String[] actionFilters) {
        super(screenClass, label, icon, actionFilters);
        // A missing weight becomes Integer.MAX_VALUE, the largest int, so null gives 2147483647
        // while an explicit 5 stays 5.
        this.mOrderWeight = orderWeight != null ? orderWeight : Integer.MAX_VALUE;
    }

    public int getOrderWeight() {
        return mOrderWeight;
    }
}
