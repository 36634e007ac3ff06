/*
 * Sends and receives in-process notifications that a deal station was added or removed, through
 * LocalBroadcastManager. The send methods put the Tankstelle under the "extra.tankstelle" key in
 * an intent whose action names the event. register subscribes a receiver to both actions, and
 * DealBroadcastReceiver turns each intent back into a typed callback. A receiver passed to
 * register should later go to unregister as the same instance.
 */
package cz.beldavik.oneapp.clevertanken.ct.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import de.lansavia.clevertankenlibrary.models.Tankstelle;

public class DealBroadcast {

	private static final String ACTION_NOTIFY_DEAL_ADDED = "action_notify_deal_added";
	private static final String ACTION_NOTIFY_DEAL_REMOVED = "action_notify_deal_removed";

	public static void register(Context context, BroadcastReceiver broadcastReceiver) {

		// The filter from getFilter covers both deal actions, so one registered receiver hears
		// both additions and removals.
		LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, getFilter());
	}

	public static void unregister(Context context, BroadcastReceiver broadcastReceiver) {

		LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
	}

	/*
	 * Sending of Events
	 */

	public static void sendDealAdded(Context context, Tankstelle mainDeal) {

		Intent intent = new Intent(ACTION_NOTIFY_DEAL_ADDED);
		// The key is a literal repeated in onReceive; both places must stay equal or receivers get
		// null.
		intent.putExtra("extra.tankstelle", mainDeal);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void sendDealRemoved(Context context, Tankstelle mainDeal) {

		Intent intent = new Intent(ACTION_NOTIFY_DEAL_REMOVED);
		intent.putExtra("extra.tankstelle", mainDeal);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/*
	 * Receiving of Events
	 */

	private static IntentFilter getFilter() {

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_NOTIFY_DEAL_ADDED);
		filter.addAction(ACTION_NOTIFY_DEAL_REMOVED);
		return filter;
	}

	public static abstract class DealBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Only the two deal actions get through the registered filter; any other action
			// matches no case and is ignored.
			switch (intent.getAction()) {
				case ACTION_NOTIFY_DEAL_ADDED:
					onDealAdded((Tankstelle)intent.getParcelableExtra("extra.tankstelle"));
					break;
				case ACTION_NOTIFY_DEAL_REMOVED:
					onDealRemoved((Tankstelle)intent.getParcelableExtra("extra.tankstelle"));
					break;
			}
		}

		public abstract void onDealAdded(Tankstelle mainDeal);

		public abstract void onDealRemoved(Tankstelle mainDeal);
	}
}
