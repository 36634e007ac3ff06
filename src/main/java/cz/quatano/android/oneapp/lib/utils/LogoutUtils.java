/*
 * Handles the local side of a logout: a persisted logout flag and wiping the user's data.
 * clearUserData first tears down the MIB client and the addon manager. Then clearAppStorage
 * empties shared preferences and databases in place and deletes every other data-directory entry
 * except lib and databases, plus the external cache directories. The app is restarted in APP mode
 * last, and delete is the recursive file removal used for the deleting steps.
 */
package cz.quatano.android.oneapp.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import cz.quatano.android.oneapp.lib.ActivityWatcher;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.data.db.DbProvider;
import cz.quatano.android.oneapp.lib.data.db.car.FavoriteLauncherEntry;
import cz.quatano.android.oneapp.lib.data.db.car.UserWidgetPageEntry;
import cz.quatano.android.oneapp.lib.mib.AddonMibClientImpl;

import java.io.File;

import timber.log.Timber;

public final class LogoutUtils {

	private static final String SP_NAME = "logout";

	private static final String SP_LOGOUT_FLAG = "logoutFlag";

    private static final String LIB_FOLDER = "lib";

    private static final String DATABASES_FOLDER = "databases";

	/**
	 * Cached from the first context passed in and reused for every later call, whatever context
	 * those calls pass.
	 */
	private static SharedPreferences sPreferences;

	private LogoutUtils() {
	}

	public static void writeLogoutFlag(Context context, boolean logout) {
		// commit writes synchronously, so the flag is stored when this returns; clearAppStorage
		// empties this file too, after which isLogoutFlag reads false.
		getPreferences(context).edit().putBoolean(SP_LOGOUT_FLAG, logout).commit();
	}

	private static SharedPreferences getPreferences(Context context)
	{
		if (sPreferences == null) {
			sPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return sPreferences;
	}

	public static boolean isLogoutFlag(Context context) {
		return getPreferences(context).getBoolean(SP_LOGOUT_FLAG, false);
	}

	public static void clearUserData(Context context) {
		// MIB and addons are torn down before storage is emptied, and the restart comes last so
		// the app starts over on the emptied storage.
		LogoutUtils.destroyMib(context.getApplicationContext());
		App.getInstance().getAddonManager().destroy();
		LogoutUtils.clearAppStorage(context.getApplicationContext());
		App.getInstance().getActivityWatcher().restartAppInMode(ActivityWatcher.ApplicationMode.APP);
	}

	/**
	 * Delete all data from app's private storage
	 *
	 * @param context valid context
	 */
	public static void clearAppStorage(Context context) {
		final File dataDir;
		// Before API 24 there is no getDataDir, so the parent of the files directory is used
		// instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			dataDir = context.getDataDir();
		} else {
			dataDir = context.getFilesDir().getParentFile();
		}

		if (dataDir != null && dataDir.exists()) {
			// Preferences are cleared through the context too: it keeps them in memory, where a
			// restart of the application reads them.
			final String[] preferences = new File(dataDir, "shared_prefs").list();
			if (preferences != null) {
				for (String file : preferences) {
					if (file.endsWith(".xml")) {
						// Strips the four-character .xml suffix to get the preferences name; for
						// example, logout.xml opens logout.
						context.getSharedPreferences(file.substring(0, file.length() - 4), Context.MODE_PRIVATE).edit().clear().commit();
					}
				}
			}
			// Databases are emptied in place, not deleted: the content providers keep them open.
			// The app's own database gets its default rows again, as on a fresh install.
			for (String name : context.databaseList()) {
				// Skips SQLite companion files that databaseList also reports, such as a name
				// ending in -journal or -wal, so only main database files are opened.
				if (!name.matches(".*-(journal|wal|shm)")) {
					final SQLiteDatabase db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
					// android_metadata is skipped because it is the locale table Android itself
					// maintains.
					try (Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name <> 'android_metadata'", null)) {
						while (tables.moveToNext()) {
							db.delete(tables.getString(0), null, null);
						}
					}
					if (DbProvider.DB_NAME.equals(name)) {
						FavoriteLauncherEntry.initData(db);
						UserWidgetPageEntry.initData(db);
					}
					db.close();
				}
			}
			final File[] dataFiles = dataDir.listFiles();
			if (dataFiles != null) {
				for (File file : dataFiles) {
					// Everything in the data directory except the "lib" entry and the databases is deleted.
					if (!LIB_FOLDER.equals(file.getName()) && !DATABASES_FOLDER.equals(file.getName())) {
						delete(file);
					}
				}
			}
		}

        // Runs even when the data directory was missing, and removes each external cache directory
        // itself, not just its contents.
        final File[] files = context.getExternalCacheDirs();
        if (files != null) {
            for (File file : files) {
                LogoutUtils.delete(file);
            }
        }
	}

	public static boolean delete(File path) {
		// result starts true, so a null or missing path counts as deleted. Once any child fails,
		// result stays false, later children are not attempted because of the short-circuit, and
		// the directory itself is kept.
		boolean result = true;
		if (path != null && path.exists()) {
			if (path.isDirectory()) {
				File[] files = path.listFiles();
				if (files != null) {
					for (File f : files) {
						if (result && delete(f)) {
							result = true;
						} else {
							result = false;
						}
					}
				}
			}
			if (result && path.delete()) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	public static void destroyMib(Context context) {
		// Any throwable from getting or destroying the client is only logged, so clearUserData
		// still goes on to clear storage.
		try {
			AddonMibClientImpl client = AddonMibClientImpl.getInstance(context.getApplicationContext());

			if (!client.destroy()){
				Timber.e("Could not destroy MIB");
			}
		} catch (Throwable e) {
			Timber.e(e, "Could not destroy MIB");
		}
	}
}
