/*
 * Declares the logbook add-on to the host add-on library: a fixed id, the application object it
 * creates, one car-mode screen, one app-mode screen, no big widgets and three components it owns.
 * The host reads these values through the overridden getters, and each getter builds a new array
 * on every call instead of keeping one.
 */
package cz.quatano.android.oneapp.addon.logbook;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addon.logbook.app.screen.GalleryActivity;
import cz.quatano.android.oneapp.addon.logbook.app.screen.StartScreen;
import cz.quatano.android.oneapp.addon.logbook.app.util.AddPhotoActivity;
import cz.quatano.android.oneapp.addon.logbook.app.util.LogbookFileProvider;
import cz.quatano.android.oneapp.addon.logbook.car.LogBookScreen;
import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.manifest.screen.AppModeScreenInfo;
import cz.quatano.android.oneapp.addonlib.manifest.screen.CarModeScreenInfo;
import cz.quatano.android.oneapp.addonlib.manifest.widget.BigWidgetInfo;
import cz.quatano.android.oneapp.lib.R;

public class AddonManifest extends cz.quatano.android.oneapp.addonlib.manifest.AddonManifest {

    public AddonManifest() {
    }

    @Override
    public String getAddonId() {
        // Same string as the package these classes live in.
        return "cz.quatano.android.oneapp.addon.logbook";
    }

    @NonNull
    @Override
    protected AddonApplication createAddonApplication(Context context, AddonApplication.AddonApplicationHelper helper) {
        // Hands this manifest to the new Application, which forwards it, with the context and
        // helper, to the AddonApplication constructor.
        return new Application(context, helper, this);
    }

    @Nullable
    @Override
    public CarModeScreenInfo[] getCarModeScreens() {
        // The logbook screen answers Intent.ACTION_MAIN; the two flags, the number and the
        // trailing null are read by CarModeScreenInfo.
        return new CarModeScreenInfo[] {
                new CarModeScreenInfo(LogBookScreen.class, R.string.logbook,
                        R.drawable.ic_logbook, true, false, new String[]{Intent.ACTION_MAIN},
                        70, null),
        };
    }

    @Nullable
    @Override
    public BigWidgetInfo[] getBigWidgets() {
        // Null, which @Nullable allows, means no big widgets are offered.
        return null;
    }

    @Nullable
    @Override
    public ComponentName[] getAddonComponents(Context context) {
        // ComponentName(Context, Class) takes its package from the context, so all three resolve
        // inside the package the host passes in.
        return new ComponentName[] {
                new ComponentName(context, GalleryActivity.class),
                new ComponentName(context, LogbookFileProvider.class),
                new ComponentName(context, AddPhotoActivity.class),
        };
    }

    @Nullable
    @Override
    public AppModeScreenInfo[] getAppModeScreens() {
        return new AppModeScreenInfo[]{
            new AppModeScreenInfo(StartScreen.class, R.string.logbook,
                    R.drawable.logbook_app_mode, 20, new String[]{Intent.ACTION_MAIN})
        };
    }
}
