/*
 * Broadcasts within the app whether editing is switched on or off, through LocalBroadcastManager.
 * sendEditChanged carries the flag as a boolean extra, register subscribes a receiver to the
 * single edit action, and EditBroadcastReceiver unpacks the flag into onEditChanged. Receivers are
 * registered and unregistered through this class by the same instance.
 */
package cz.beldavik.oneapp.clevertanken.ct.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class EditBroadcast {

	private static final String ACTION_NOTIFY_EDIT_CHANGED = "action_notify_edit_changed";

	private static final String EXTRA_IS_EDITABLE = "extra_is_editable";

	public static void register(Context context, BroadcastReceiver broadcastReceiver) {

		LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, getFilter());
	}

	public static void unregister(Context context, BroadcastReceiver broadcastReceiver) {

		LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
	}

	/*
	 * Sending of Events
	 */

	public static void sendEditChanged(Context context, boolean isEditable) {

		Intent intent = new Intent(ACTION_NOTIFY_EDIT_CHANGED);
		// The flag goes out under EXTRA_IS_EDITABLE, the same constant the receiver reads, so
		// sender and receiver cannot drift apart.
		intent.putExtra(EXTRA_IS_EDITABLE, isEditable);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/*
	 * Receiving of Events
	 */

	private static IntentFilter getFilter() {

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_NOTIFY_EDIT_CHANGED);
		return filter;
	}

	public static abstract class EditBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			switch (action) {
				case ACTION_NOTIFY_EDIT_CHANGED:
					// If the extra is missing the receiver sees false, so a bare intent with this
					// action reads as editing switched off.
					onEditChanged(intent.getBooleanExtra(EXTRA_IS_EDITABLE, false));
					break;
			}
		}

		public abstract void onEditChanged(boolean isEditable);
	}
}
