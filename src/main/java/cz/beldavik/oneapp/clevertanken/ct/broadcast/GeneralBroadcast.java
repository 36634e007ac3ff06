/*
 * Carries station selection, deselection and open requests between components of the app through
 * LocalBroadcastManager. Each sender wraps the Tankstelle under EXTRA_TANKSTELLE in an intent
 * whose action names the request. register subscribes a receiver to all three actions, and
 * GeneralBroadcastReceiver sends each one to the abstract method of the same name. A receiver
 * given to register should go to unregister as the same instance.
 */
package cz.beldavik.oneapp.clevertanken.ct.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import de.lansavia.clevertankenlibrary.models.Tankstelle;

public class GeneralBroadcast {

	private static final String ACTION_TANKSTELLE_SELECTED = "action_tankstelle_selected";
	private static final String ACTION_TANKSTELLE_DESELECTED = "action_tankstelle_deselected";
	private static final String ACTION_TANKSTELLE_OPEN = "action_tankstelle_open";

	/**
	 * One key is shared by all three actions, so the receiver reads the station the same way
	 * whatever the event.
	 */
	private static final String EXTRA_TANKSTELLE = "extra_tankstelle";

	public static void register(Context context, BroadcastReceiver broadcastReceiver) {

		LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, getFilter());
	}

	public static void unregister(Context context, BroadcastReceiver broadcastReceiver) {

		LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
	}

	/*
	 * Sending of Events
	 */

	public static void open(Context context, Tankstelle station) {

		Intent intent = new Intent(ACTION_TANKSTELLE_OPEN);
		intent.putExtra(EXTRA_TANKSTELLE, station);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void select(Context context, Tankstelle station) {

		Intent intent = new Intent(ACTION_TANKSTELLE_SELECTED);
		intent.putExtra(EXTRA_TANKSTELLE, station);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void deselect(Context context, Tankstelle station) {

		Intent intent = new Intent(ACTION_TANKSTELLE_DESELECTED);
		intent.putExtra(EXTRA_TANKSTELLE, station);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/*
	 * Receiving of Events
	 */

	private static IntentFilter getFilter() {

		// All three actions share one filter, so a subclass must implement select, deselect and
		// open even if it cares about only one of them.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_TANKSTELLE_SELECTED);
		filter.addAction(ACTION_TANKSTELLE_DESELECTED);
		filter.addAction(ACTION_TANKSTELLE_OPEN);
		return filter;
	}

	public static abstract class GeneralBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// The switch tells the three events apart by action alone; the station is read with
			// the same key in every branch.
			switch (action) {
				case ACTION_TANKSTELLE_SELECTED:
					select((Tankstelle)intent.getParcelableExtra(EXTRA_TANKSTELLE));
					break;
				case ACTION_TANKSTELLE_DESELECTED:
					deselect((Tankstelle)intent.getParcelableExtra(EXTRA_TANKSTELLE));
					break;
				case ACTION_TANKSTELLE_OPEN:
					open((Tankstelle)intent.getParcelableExtra(EXTRA_TANKSTELLE));
					break;
			}
		}

		public abstract void select(Tankstelle station);

		public abstract void deselect(Tankstelle station);

		public abstract void open(Tankstelle station);
	}
}
