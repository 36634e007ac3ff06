package dev.addon.fakemib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;
import cz.quatano.android.oneapp.addonlib.manifest.screen.AppModeScreenInfo;
import cz.quatano.android.oneapp.addonlib.manifest.screen.AutoScreenGroup;
import cz.quatano.android.oneapp.addonlib.manifest.screen.AutoScreenInfo;
import cz.quatano.android.oneapp.addonlib.manifest.screen.CarModeScreenInfo;
import cz.quatano.android.oneapp.addonlib.manifest.widget.BigWidgetInfo;

import dev.addon.R;
import dev.addon.fakemib.screen.app.Sync;
import dev.addon.fakemib.screen.auto.FakeMibAutoScreen;
import dev.addon.fakemib.screen.car.FakeMibControlScreen;

public class FakeMibManifest extends AddonManifest {

    /**
     * Creates the application instance of this addon.
     */
    @NonNull
    @Override
    protected AddonApplication createAddonApplication(Context context, AddonApplication.AddonApplicationHelper helper)
    {
        // Each call builds a new FakeMibApp, which replaces FakeMibApp.getInstance() and starts
        // another HandlerThread.
        return new FakeMibApp(context, helper, this);
    }

    /**
     * Returns the unique identifier of the addon.
     */
    @Override
    public String getAddonId() 
    {
        return "dev.addon.fakemib";
    }

    /**
     * Returns the Auto mode screens: a single untitled group holding the fake MIB screen.
     */
    @Override
    @Nullable
    public AutoScreenGroup[] getAutoScreens() {
        AutoScreenGroup[] groups = new AutoScreenGroup[1];

        AutoScreenInfo[] infos = new AutoScreenInfo[1];
        infos[0] = new AutoScreenInfo(FakeMibAutoScreen.class, R.string.dev_fake_mib, R.drawable.ic_auto_settings, new String[]{Intent.ACTION_MAIN});

        groups[0] = new AutoScreenGroup(null, null, infos);
        return groups;
    }

    /**
     * No additional components are provided.
     */
    @Override
    @Nullable
    public ComponentName[] getAddonComponents(Context context)
    {
        // @Nullable permits null here instead of an empty array.
        return null;
    }

    /**
     * Adds the fake MIB control screen to the car mode launcher.
     */
    @Override
    @Nullable
    public CarModeScreenInfo[] getCarModeScreens() {
        // Uses the same title string as the Auto screen, so both entries show the same label.
        return new CarModeScreenInfo[]{
                new CarModeScreenInfo(FakeMibControlScreen.class, R.string.dev_fake_mib, R.drawable.chevron, false, false, new String[]{Intent.ACTION_MAIN}, null, null)
        };
    }

    /**
     * Adds the sync screen as a menu item for application mode.
     */
    @Override
    @Nullable
    public AppModeScreenInfo[] getAppModeScreens() {
        return new AppModeScreenInfo[]{
                new AppModeScreenInfo(Sync.class, R.string.dev_sync, R.drawable.settings, Integer.MAX_VALUE, new String[]{Intent.ACTION_MAIN})
        };
    }

    /**
     * No big widgets are provided.
     */
    @Override
    @Nullable
    public BigWidgetInfo[] getBigWidgets()
    {
        return null;
    }
}
