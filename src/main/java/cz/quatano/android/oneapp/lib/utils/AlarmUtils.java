/*
 * Schedules and cancels exact wake-up alarms that broadcast an action to the app's own package.
 */
package cz.quatano.android.oneapp.lib.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

public final class AlarmUtils {

	private AlarmUtils() 
	{
	}

	public static void setAlarm(Context context, String action, long atLeastWaitingTime) {
		// Request code 0 with the same action and package lets cancelAlarm find this PendingIntent
		// again, since both build an equal intent.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(action).setPackage(context.getPackageName()), 0);
		setAlarm(context, pendingIntent, atLeastWaitingTime);
	}

	public static void cancelAlarm(Context context, String action) {
		// FLAG_NO_CREATE returns null when no matching PendingIntent exists, so nothing is
		// cancelled in that case.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(action).setPackage(context.getPackageName()), PendingIntent.FLAG_NO_CREATE);
		if (pendingIntent != null)
		{
			AlarmManager alarms = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
			if (alarms != null)
			{
				alarms.cancel(pendingIntent);
			}
		}
	}

	public static void setAlarm(Context context, PendingIntent pendingIntent, long atLeastWaitingTime) 
	{
	    AlarmManager alarms = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
	    if (alarms != null)
	    {
	    	// Elapsed realtime counts from boot and includes sleep, so changing the wall clock
	    	// does not move the alarm; for example, 60000 fires one minute from now.
	    	long triggerAtMillis = atLeastWaitingTime + SystemClock.elapsedRealtime();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// From API 23 this variant also fires while the device is idle in Doze.
				alarms.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, pendingIntent);
			} else {
				alarms.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, pendingIntent);
			}
	    }
	}
}
