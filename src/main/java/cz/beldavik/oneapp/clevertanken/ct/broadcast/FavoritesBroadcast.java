/*
 * Sends in-process events when a station is added to or removed from favorites, using
 * LocalBroadcastManager. Each send method attaches the Tankstelle under the "extra.tankstelle"
 * key, and the action string tells addition from removal. register subscribes a receiver to both
 * actions, and FavoritesBroadcastReceiver routes each intent to onFavoriteAdded or
 * onFavoriteRemoved. Receivers must be unregistered with the same instance given to register.
 */
package cz.beldavik.oneapp.clevertanken.ct.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import de.lansavia.clevertankenlibrary.models.Tankstelle;

public class FavoritesBroadcast {

	private static final String ACTION_NOTIFY_FAVORITES_ADDED = "action_notify_favorites_added";
	private static final String ACTION_NOTIFY_FAVORITES_REMOVED = "action_notify_favorites_removed";

	public static void register(Context context, BroadcastReceiver broadcastReceiver) {

		LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, getFilter());
	}

	public static void unregister(Context context, BroadcastReceiver broadcastReceiver) {

		LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
	}

	/*
	 * Sending of Events
	 */

	public static void sendFavoriteAdded(Context context, Tankstelle favorite) {

		Intent intent = new Intent(ACTION_NOTIFY_FAVORITES_ADDED);
		// Same literal key as in onReceive and in DealBroadcast; the two classes stay apart only
		// because their action strings differ.
		intent.putExtra("extra.tankstelle", favorite);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void sendFavoriteRemoved(Context context, Tankstelle favorite) {

		Intent intent = new Intent(ACTION_NOTIFY_FAVORITES_REMOVED);
		intent.putExtra("extra.tankstelle", favorite);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/*
	 * Receiving of Events
	 */

	private static IntentFilter getFilter() {

		IntentFilter filter = new IntentFilter();
		// Both actions go into one filter, so a registered receiver gets additions and removals
		// alike.
		filter.addAction(ACTION_NOTIFY_FAVORITES_ADDED);
		filter.addAction(ACTION_NOTIFY_FAVORITES_REMOVED);
		return filter;
	}

	public static abstract class FavoritesBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Actions other than the two favorites actions fall through the switch with no
			// callback.
			switch (intent.getAction()) {
				case ACTION_NOTIFY_FAVORITES_ADDED:
					onFavoriteAdded((Tankstelle)intent.getParcelableExtra("extra.tankstelle"));
					break;
				case ACTION_NOTIFY_FAVORITES_REMOVED:
					onFavoriteRemoved((Tankstelle)intent.getParcelableExtra("extra.tankstelle"));
					break;
			}
		}

		public abstract void onFavoriteAdded(Tankstelle station);

		public abstract void onFavoriteRemoved(Tankstelle station);
	}
}
