/*
 * Reads and writes the app settings through the app-wide authorization manager, so every settings
 * screen that extends this class shares one load and save path instead of reaching for that
 * manager itself.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.screen.car;

import cz.quatano.android.oneapp.addonlib.screen.CarModeAddonScreen;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.data.AppSettings;

/**
 * Base class for settings screens, since they share some of functionality
 */
public abstract class SettingsBaseScreen extends CarModeAddonScreen {
    protected void saveAppSettings(AppSettings appSettings){
        App.getInstance().getAuthorizationManager().setAppSettings(appSettings);
    }
    protected AppSettings getAppSettings(){
        return App.getInstance().getAuthorizationManager().getAppSettings();
    }
}
