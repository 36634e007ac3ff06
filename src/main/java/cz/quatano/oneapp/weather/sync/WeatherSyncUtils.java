/*
 * Keeps the weather sync state, the remote id and the last update time, in a private
 * SharedPreferences file. Setting the last update can also start a full sync in the background.
 * The sync slave reads these values to describe the single local item and writes them back after
 * each successful save, update or delete.
 */
package cz.quatano.oneapp.weather.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.tools.server.sync.AddonSyncJob;
import cz.quatano.android.oneapp.addonlib.tools.utils.PreferencesUtils;
import cz.quatano.oneapp.weather.Application;

public final class WeatherSyncUtils {

    private static final String SP_FILE = "sync_weather";

    private static final String SP_REMOTE_ID = "remoteId";
    private static final String SP_LAST_UPDATED = "lastUpdated";

    /**
     * Cached on the first call to getPreferences and reused for the life of the process.
     */
    private static SharedPreferences sPreferences;

    private WeatherSyncUtils() {
    }

    public static SharedPreferences getPreferences(Context context) {
        // Only the first caller's context is used to open the file. Later calls return the cached
        // instance whatever context they pass.
        if (sPreferences == null) {
            sPreferences = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        }
        return sPreferences;
    }

    // remote

    @Nullable
    public static String getRemoteId(Context context) {
        SharedPreferences sp = getPreferences(context);
        return sp.getString(SP_REMOTE_ID, null);
    }

    public static void setRemoteId(Context context, @Nullable String remoteId) {
        SharedPreferences.Editor editor;
        editor = getPreferences(context).edit();
        // A null id removes the key, so getRemoteId returns null again instead of a stored value.
        if (remoteId != null) {
            editor.putString(SP_REMOTE_ID, remoteId);
        } else {
            editor.remove(SP_REMOTE_ID);
        }
        editor.apply();
    }

    @Nullable
    public static Long getLastUpdate(Context context) {
        SharedPreferences sp = getPreferences(context);
        return PreferencesUtils.getLong(sp, SP_LAST_UPDATED);
    }

    /**
     * Stores the timestamp first. When remoteUpdate is true it then runs
     * WeatherSyncJob.synchronize on a new thread, using the application instance rather than the
     * given context. Sync code calls this with false, so a save made during a sync does not start
     * another sync.
     */
    public static void setLastUpdate(final Context context, @Nullable Long lastUpdate, boolean remoteUpdate) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        PreferencesUtils.putLong(editor, SP_LAST_UPDATED, lastUpdate);
        editor.apply();

        if (remoteUpdate) {
            // run the sync on a separate thread
            final Thread thread = new Thread(() -> new WeatherSyncJob().synchronize(Application.getInstance(), true));
            thread.start();
        }
    }
}
