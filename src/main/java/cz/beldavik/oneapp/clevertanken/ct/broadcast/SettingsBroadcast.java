/*
 * Broadcasts within the app that the settings changed, through LocalBroadcastManager. The intent
 * carries no extras, so a SettingsBroadcastReceiver only learns that a change happened and must
 * re-read whatever settings it needs. register and unregister take the same receiver instance.
 */
package cz.beldavik.oneapp.clevertanken.ct.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class SettingsBroadcast {

	private static final String ACTION_NOTIFY_SETTINGS_CHANGED = "action_notify_settings_changed";

	public static void register(Context context, BroadcastReceiver broadcastReceiver) {

		LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, getFilter());
	}

	public static void unregister(Context context, BroadcastReceiver broadcastReceiver) {

		LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
	}

	/*
	 * Sending of Event
	 */

	public static void sendSettingsChanged(Context context) {

		// No payload is attached; the action alone is the whole message.
		Intent intent = new Intent(ACTION_NOTIFY_SETTINGS_CHANGED);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/*
	 * Receiving of Event
	 */

	private static IntentFilter getFilter() {

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_NOTIFY_SETTINGS_CHANGED);
		return filter;
	}

	public static abstract class SettingsBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// Only the settings action can match; any other action is ignored without a callback.
			switch (action) {
				case ACTION_NOTIFY_SETTINGS_CHANGED:
					onSettingsChanged();
					break;
			}
		}

		public abstract void onSettingsChanged();
	}
}
