/*
 * Lazily created singleton that runs a ride query on its own background handler thread. It posts
 * the first matching row's id and two costs to DriveCostDataHandler, or calls postNoActualRide
 * when nothing matches. A content observer on the cursor requeries and posts again on each change,
 * on that same thread.
 */
package cz.quatano.android.oneapp.addon.drive.util;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.lib.App;

/**
 * Utility class for DriveCost widget that keeps a cursor of the actual ride and posts
 * its costs to {@link DriveCostDataHandler} whenever the data change.
 */
public class DriveCostUtils {
	private static String HANDLER_THREAD_NAME = "DriveCostUtilsHandlerThread";
	private static int MSG_WHAT_START = 0;
	private static HandlerThread sHandlerThread;

	private static DriveCostUtils sInstance;

	private Cursor mRideCursor;

	/**
	 * private constructor
	 */
	private DriveCostUtils() {
		// Field initializers run before this body, so mHandler already exists here. The query is
		// handed to the background thread instead of running on the caller's thread.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_WHAT_START));
	}

	private static HandlerThread getHandlerThread() {
		// A missing or finished thread is replaced with a new started one, so the handler always
		// gets a live looper.
		if (sHandlerThread == null || !sHandlerThread.isAlive()) {
			sHandlerThread = new HandlerThread(HANDLER_THREAD_NAME);
			sHandlerThread.start();
		}
		return sHandlerThread;
	}

	private Handler mHandler = new Handler(getHandlerThread().getLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_WHAT_START) {
				initializeCursor();
			}
		}
	};

	/**
	 * Initialises cursor
	 */
	private void initializeCursor() {
		// The selection with argument "0" matches rides whose end_time is zero or below, or not
		// set.
		mRideCursor = App.getInstance().getContentResolver().query(RideEntry.CONTENT_URI, null,
				"end_time <= ? OR  end_time IS NULL",
				new String[]{"0"}, null);

		if (mRideCursor != null) {
			onNewDataCame(mRideCursor);
			// Giving the observer mHandler makes onChange, and so requery, run on the background
			// thread.
			mRideCursor.registerContentObserver(new ContentObserver(mHandler) {
				@Override
				public void onChange(boolean selfChange) {
					super.onChange(selfChange);
					mRideCursor.requery();
					onNewDataCame(mRideCursor);
				}

				@Override
				public void onChange(boolean selfChange, Uri uri) {
					super.onChange(selfChange, uri);
					mRideCursor.requery();
					onNewDataCame(mRideCursor);
				}
			});
		}
	}

	/**
	 * When cursor has new data
	 */
	private void onNewDataCame(@NonNull Cursor rideCursor) {
		// Only the first row is used; an empty result means no ride is current.
		if (rideCursor.moveToFirst()) {
			final RideEntry rideEntry = new RideEntry(rideCursor);
			DriveCostDataHandler.postData(rideEntry.getId(), rideEntry.mDriveCostPrimary, rideEntry.mDriveCostSecondary);
		} else {
			DriveCostDataHandler.postNoActualRide();
		}
	}

	/**
	 * Gets instance of {@link DriveCostUtils}
	 */
	public static DriveCostUtils getInstance() {
		if (sInstance == null) {
			sInstance = new DriveCostUtils();
		}

		return sInstance;
	}
}
