/*
 * Describes the widgets addon to the host addon library. It supplies the addon id, creates the
 * addon's Application bound to this manifest, and declares the Android Auto screens the addon
 * offers. It declares no big widgets and no extra components, returning null for both.
 */
package cz.quatano.android.oneapp.addon.widgets;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addon.widgets.auto.fragments.ChooseWidgetAutoFragment;
import cz.quatano.android.oneapp.addon.widgets.auto.screen.WidgetsMainScreen;
import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.manifest.screen.AutoScreenGroup;
import cz.quatano.android.oneapp.addonlib.manifest.screen.AutoScreenInfo;
import cz.quatano.android.oneapp.addonlib.manifest.widget.BigWidgetInfo;
import cz.quatano.android.oneapp.lib.R;

public class AddonManifest extends cz.quatano.android.oneapp.addonlib.manifest.AddonManifest {

    private static final String ONE_APP_ADDON_ID = "cz.quatano.android.oneapp.addon.widgets";

    @NonNull
    @Override
    protected AddonApplication createAddonApplication(Context context, AddonApplication.AddonApplicationHelper helper) {
        // Hands this manifest, together with the context and helper, to the Application
        // constructor, which forwards all three to AddonApplication.
        return new Application(context, helper, this);
    }

    @Override
    public String getAddonId() {
        return ONE_APP_ADDON_ID;
    }

    @Nullable
    @Override
    public BigWidgetInfo[] getBigWidgets() {
        return null;
    }

    @Nullable
    @Override
    public AutoScreenGroup[] getAutoScreens() {
        // A single group, titled by the widgets auto app name, holds two screens that share one
        // menu title. WidgetsMainScreen is listed with Intent.ACTION_MAIN, and
        // ChooseWidgetAutoFragment is listed with no actions.
        return new AutoScreenGroup[] {
                new AutoScreenGroup(
                        R.string.widgets_auto_app_name
                        , null,
                        new AutoScreenInfo[] {
                                new AutoScreenInfo(WidgetsMainScreen.class, R.string.widgets_auto_menu_title, null, new String[] {Intent.ACTION_MAIN}),
                                new AutoScreenInfo(ChooseWidgetAutoFragment.class, R.string.widgets_auto_menu_title, null, null),
                        }
                )
        };
    }

    @Nullable
    @Override
    public ComponentName[] getAddonComponents(Context context) {
        return null;
    }
}
