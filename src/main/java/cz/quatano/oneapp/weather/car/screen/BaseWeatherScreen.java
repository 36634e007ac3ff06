/*
 * Base for car-mode weather screens with the same worker and main-thread handlers, cache deletion
 * and position renumbering as the tab base, plus a connectivity watch. A broadcast receiver is
 * registered for network changes while the screen is resumed and removed on pause; each broadcast
 * is reduced to connected or not and handed to the subclass through onConnectivityChanged.
 */
package cz.quatano.oneapp.weather.car.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.analytics.CtaNames;
import cz.quatano.android.oneapp.addonlib.screen.CarModeAddonScreen;
import cz.quatano.oneapp.weather.Application;
import cz.quatano.oneapp.weather.car.db.DbProvider;
import cz.quatano.oneapp.weather.sync.WeatherSyncUtils;

public abstract class BaseWeatherScreen extends CarModeAddonScreen {

	protected HandlerThread mAsyncThread;
	protected Handler mAsync;
	protected Handler mUi;

	private BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread, so subclasses receive the callback there.
			boolean isConnected = isConnectedToInternet(context);
			onConnectivityChanged(isConnected);
		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mAsync == null) {
			mAsyncThread = new HandlerThread("weatherThread");
			mAsyncThread.start();
			mAsync = new Handler(mAsyncThread.getLooper());
		}
		if (mUi == null) {
			mUi = new Handler(Looper.getMainLooper());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration here and removal in onPause must stay paired; unregistering a receiver that
		// is not registered throws IllegalArgumentException.
		getContext().registerReceiver(mConnectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onPause() {
		super.onPause();
		getContext().unregisterReceiver(mConnectionReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mAsyncThread != null) {
			mAsyncThread.quitSafely();
			mAsyncThread = null;
		}
	}

	protected void delete(int id, int position) {
		if (getContext() != null) {
			getContext().getContentResolver().delete(DbProvider.WEATHER_URI, "_id = ?", new String[]{String.valueOf(id)});

			//update position of next cache
			rawQuery("UPDATE weather_cache SET position = position - 1 WHERE position >= " + position, null);
			WeatherSyncUtils.setLastUpdate(getContext(), System.currentTimeMillis(), true);

			CtaNames.tagCta(getContext(), "weather", "delete");
		}
	}

	protected void rawQuery(String query, @Nullable String[] selectionArgs) {
		SQLiteDatabase db = Application.getInstance().getDbHelper().getWritableDatabase();
		Cursor c = db.rawQuery(query, selectionArgs);
		if (c != null) {
			// Moving the cursor is what executes the statement; closing without it would leave the
			// UPDATE unrun.
			c.moveToNext();
			c.close();
		}
	}

	private boolean isConnectedToInternet(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// Any single network in the CONNECTED state counts as online; no networks or
					// no service yields false.
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Callback for connectivity changes of {@link #mConnectionReceiver}.
	 *
	 * @param isConnected true if device is connected to the Internet, false otherwise.
	 */
	protected abstract void onConnectivityChanged(boolean isConnected);
}
