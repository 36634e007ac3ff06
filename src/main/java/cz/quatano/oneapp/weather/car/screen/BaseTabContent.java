/*
 * Base for car-mode tabs over the weather cache: onCreate sets up a worker handler thread and a
 * main-thread handler, onDestroy stops the worker, and delete removes a row, then shifts later
 * positions down and stamps the sync time.
 */
package cz.quatano.oneapp.weather.car.screen;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.analytics.CtaNames;
import cz.quatano.android.oneapp.addonlib.screen.CarModeTabContent;
import cz.quatano.oneapp.weather.Application;
import cz.quatano.oneapp.weather.car.db.DbProvider;
import cz.quatano.oneapp.weather.sync.WeatherSyncUtils;

public abstract class BaseTabContent extends CarModeTabContent {

	protected HandlerThread mAsyncThread;
	protected Handler mAsync;
	protected Handler mUi;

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
	public void onDestroy() {
		super.onDestroy();

		if (mAsyncThread != null) {
			// quitSafely lets messages already queued on the worker run before its looper stops.
			mAsyncThread.quitSafely();
			mAsyncThread = null;
		}
	}

	@Nullable
	protected Cursor getTargetWeather() {
		if (getContext() != null) {
			// Only rows whose route column equals 1 are returned; without a context there is no
			// resolver and null comes back.
			return getContext().getContentResolver().query(DbProvider.WEATHER_URI, null, "route = ? ", new String[]{"1"}, null);
		}
		return null;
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
			// rawQuery does not run the statement until the cursor is moved, so this step makes
			// the UPDATE take effect before closing.
			c.moveToNext();
			c.close();
		}
	}
}
