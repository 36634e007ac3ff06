/*
 * Forces a settings sync on the loader's background thread. If the sync succeeds, it returns the
 * authorization manager's settings, or a new default AppSettings when those are null. If the sync
 * fails, it returns null, so callers can tell a failed sync from absent settings.
 */
package cz.quatano.android.oneapp.lib.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.data.AppSettings;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.sync.SettingsAddonSyncJob;

public class AppSettingsLoader extends AsyncTaskLoader<AppSettings> {

    public AppSettingsLoader (final Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading () {
        // No earlier result is reused; every start triggers a new background load.
        forceLoad();
    }

    @Override
    public AppSettings loadInBackground () {
        final SettingsAddonSyncJob settingsAddonSyncJob = new SettingsAddonSyncJob();

        if (settingsAddonSyncJob.forceSynchronize(true)) {
            AppSettings settings = App.getInstance().getAuthorizationManager().getAppSettings();
            if (settings == null) {
                settings = new AppSettings();
            }
            return settings;
        }
        return null;
    }
}
