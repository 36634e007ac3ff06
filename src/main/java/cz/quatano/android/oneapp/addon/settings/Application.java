/*
 * Holds a static instance set in onCreate, and re-evaluates settings registration at creation and
 * on every application mode change. Each handler field doubles as a registered flag: non-null
 * means registered, so repeated calls never register twice. Switching to APP mode unregisters the
 * handlers and nulls the fields, so a later switch back fetches the singletons and registers them
 * afresh. Shared preferences are opened lazily in a private file named after this class.
 */
package cz.quatano.android.oneapp.addon.settings;

import android.content.Context;
import android.content.SharedPreferences;

import cz.quatano.android.oneapp.addon.settings.common.categories.drive.DriveSettingsHandler;
import cz.quatano.android.oneapp.addon.settings.common.categories.temperature.TemperatureSettingsHandler;
import cz.quatano.android.oneapp.addon.settings.common.categories.units.UnitsSettingsHandler;
import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.tools.ApplicationMode;

/**
 * Root application class of the settings addon. Registers the settings
 * handlers while not in {@link ApplicationMode#APP} and unregisters them otherwise.
 */
public class Application extends AddonApplication {

    private TemperatureSettingsHandler temperatureSettingsHandler;
    private UnitsSettingsHandler unitsSettingsHandler;
    private DriveSettingsHandler driveSettingsHandler;
    private SharedPreferences sharedPreferences;
    /**
     * Null until onCreate runs, so getInstance returns null before then.
     */
    private static Application instance;

    public Application(Context context, AddonApplicationHelper helper, AddonManifest manifest) {
        super(context, helper, manifest);
    }

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;

        checkSettings();
    }

    @Override
    public void onApplicationModeChanged(ApplicationMode applicationMode) {
        checkSettings();
    }

    @Override
    public void onForegroundChanged(boolean isForeground) {

    }

    public SharedPreferences getAppSharedPreferences(){
        // Created on first use and cached, with the fully qualified class name as the file name.
        if(sharedPreferences == null){
            sharedPreferences = getSharedPreferences(Application.class.getName(), Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    private void checkSettings() {
        if (ApplicationMode.APP != getApplicationMode()) {
            // Each handler is fetched and registered once and kept while the mode stays outside
            // APP.
            if (unitsSettingsHandler == null) {
                unitsSettingsHandler = UnitsSettingsHandler.getInstance();
                unitsSettingsHandler.registerSettingsItems();
            }

            if (temperatureSettingsHandler == null) {
                temperatureSettingsHandler = TemperatureSettingsHandler.getInstance();
                temperatureSettingsHandler.registerSettingsItems();
            }

            if (driveSettingsHandler == null) {
                driveSettingsHandler = DriveSettingsHandler.getInstance();
                driveSettingsHandler.registerSettingsItems();
            }

        } else {
            // Nulling each field after unregister lets the branch above register again when the
            // mode leaves APP.
            if (unitsSettingsHandler != null) {
                unitsSettingsHandler.unregister();
                unitsSettingsHandler = null;
            }

            if (temperatureSettingsHandler != null) {
                temperatureSettingsHandler.unregister();
                temperatureSettingsHandler = null;
            }

            if (driveSettingsHandler != null) {
                driveSettingsHandler.unregister();
                driveSettingsHandler = null;
            }
        }
    }

}
