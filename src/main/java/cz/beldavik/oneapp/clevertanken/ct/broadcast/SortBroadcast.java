/*
 * Broadcasts within the app a change of station sort order, through LocalBroadcastManager.
 * sendSortingChanged turns a Filter value into one of four action strings, so the sort mode
 * travels in the action itself with no extras. register subscribes a receiver to all four actions,
 * and SortingBroadcastReceiver turns each action back into its matching callback. Receivers are
 * unregistered with the same instance given to register.
 */
package cz.beldavik.oneapp.clevertanken.ct.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import de.lansavia.clevertankenlibrary.models.Filter;

public class SortBroadcast {

	/**
	 * Kept public so other code can match or build these actions directly, not only through
	 * sendSortingChanged.
	 */
	public static final String ACTION_SORT_MAGIC = "action_sort_magic";
	public static final String ACTION_SORT_PRICE = "action_sort_price";
	public static final String ACTION_SORT_NAME = "action_sort_name";
	public static final String ACTION_SORT_DISTANCE = "action_sort_distance";

	public static void register(Context context, BroadcastReceiver broadcastReceiver) {

		LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, getFilter());
	}

	public static void unregister(Context context, BroadcastReceiver broadcastReceiver) {

		LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
	}

	/*
	 * Sending of Event
	 */

	public static void sendSortingChanged(Context context, Filter sorting) {

		// A null sorting throws NullPointerException at the switch. A Filter value other than the
		// four handled leaves this initial value in place, which matches none of the registered
		// actions, so no receiver is notified.
		String action = "";
		// Maps MAGIC, PREIS, ALPHABET and DISTANZ to the magic, price, name and distance actions;
		// the receiver's switch must map them back the same way.
		switch (sorting) {
			case MAGIC:
				action = ACTION_SORT_MAGIC;
				break;
			case PREIS:
				action = ACTION_SORT_PRICE;
				break;
			case ALPHABET:
				action = ACTION_SORT_NAME;
				break;
			case DISTANZ:
				action = ACTION_SORT_DISTANCE;
				break;
		}
		Intent intent = new Intent(action);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/*
	 * Receiving of Event
	 */

	private static IntentFilter getFilter() {

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SORT_MAGIC);
		filter.addAction(ACTION_SORT_PRICE);
		filter.addAction(ACTION_SORT_NAME);
		filter.addAction(ACTION_SORT_DISTANCE);
		return filter;
	}

	public static abstract class SortingBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// Each action calls exactly one callback, so the receiver gets the sort mode without
			// reading any extra.
			switch (action) {
				case ACTION_SORT_MAGIC:
					onSortingMagic();
					break;
				case ACTION_SORT_PRICE:
					onSortingPrice();
					break;
				case ACTION_SORT_NAME:
					onSortingName();
					break;
				case ACTION_SORT_DISTANCE:
					onSortingDistance();
					break;
			}
		}

		public abstract void onSortingMagic();

		public abstract void onSortingPrice();

		public abstract void onSortingName();

		public abstract void onSortingDistance();
	}
}
