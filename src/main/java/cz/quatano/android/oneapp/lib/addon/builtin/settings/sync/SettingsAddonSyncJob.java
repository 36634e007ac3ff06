/*
 * Synchronizes the settings addon through two slave jobs, one for app settings and one for user
 * widgets, which createSlaves registers by key for the base slaver job. forceSynchronize lets
 * callers run a sync on demand and get back a plain success flag.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.sync;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.google.gson.Gson;

import cz.quatano.android.oneapp.addonlib.tools.server.sync.AddonSyncJob;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.AddonSyncJobSlave;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.SlaverAddonSyncJob;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.Application;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.sync.slave.AppSettingsSyncSlave;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.sync.slave.UserWidgetsSyncSlave;

import java.util.HashMap;

public class SettingsAddonSyncJob extends SlaverAddonSyncJob<Long> {

    @Override
    @NonNull
    protected HashMap<String, AddonSyncJobSlave<Long>> createSlaves() {
        // A new map is built on each call; the keys "settings" and "widgets" name the two slaves.
        HashMap<String, AddonSyncJobSlave<Long>> hashMap = new HashMap<>();

        hashMap.put("settings", new AppSettingsSyncSlave());
        hashMap.put("widgets", new UserWidgetsSyncSlave());

        return hashMap;
    }

    @Override
    @NonNull
    protected Gson createGson() {
        // Reuses the Gson instance the base class supplies.
        return getGson();
    }

    @WorkerThread
    public synchronized boolean forceSynchronize(boolean activateByUserAction) {
        AddonSyncJob.AddonSyncJobResult<Long> result = forceSynchronize(Application.getInstance(), activateByUserAction);
        return result != null && result.isSuccessful();
    }
}
