/*
 * Runs an hourly heartbeat that starts MibService through startIfForever whenever Wi-Fi or a
 * charger is connected. startHeartbeat clears a stored stopped flag and schedules a wake-up alarm;
 * on Android N and later it also registers a runtime receiver for connectivity changes. Each beat
 * comes from that alarm or from a boot, package-replaced, charger or connectivity broadcast. It
 * checks both conditions and then schedules the next alarm. stopHeartbeat undoes this on N and
 * later: it unregisters the receiver, cancels the alarm and saves the stopped flag, which
 * setupNextBeat reads before scheduling.
 */
package cz.quatano.android.oneapp.lib.receiver;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import cz.quatano.android.oneapp.lib.service.mib.MibService;
import cz.quatano.android.oneapp.lib.utils.StorageUtils;

import timber.log.Timber;

/**
 * Scheduled by {@link AlarmManager}, regularly starts {@link MibService} when appropriate.
 */
public class HeartbeatReceiver extends BroadcastReceiver {

  /**
   * The alarm intent carries this action; it must match both the case in onReceive and the intent
   * built in getHeartbeatPendingIntent, or scheduled beats are ignored.
   */
  private static final String BEAT_ACTION = "cz.quatano.android.oneapp.BEAT";

  /**
   * Registers the runtime receiver (Android N+) and schedules the next beat.
   *
   * @param context Caller context
   */
  public static void startHeartbeat(Context context) {
    // Since Android N, CONNECTIVITY_ACTION reaches only receivers registered at runtime, so the
    // receiver is registered here on those versions.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      // The instance is kept in a static field so that stopHeartbeat can unregister the same
      // object registered here.
      if (sManuallyRegisteredReceiver == null) {
        sManuallyRegisteredReceiver = new HeartbeatReceiver();
      }
      context.registerReceiver(sManuallyRegisteredReceiver,
              new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
    // The flag must be cleared before setupNextBeat runs, because that method will not schedule
    // while the flag is true.
    StorageUtils.saveBoolean(SP_HEARTBEAT_STOPPED, false);
    setupNextBeat(context);
  }

  /**
   * Unregisters the runtime receiver and cancels the scheduled beat.
   *
   * @param context Caller context
   */
  @TargetApi(Build.VERSION_CODES.N)
  public static void stopHeartbeat(Context context) {
    // Below N, startHeartbeat neither registers a receiver nor schedules an alarm, so there is
    // nothing to undo.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      if (sManuallyRegisteredReceiver != null) {
        context.unregisterReceiver(sManuallyRegisteredReceiver);
        sManuallyRegisteredReceiver = null;
      }
      AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
      if (alarmManager != null) {
        // This cancels the scheduled alarm because PendingIntent matching compares the action,
        // component and request code, not the flags.
        alarmManager.cancel(getHeartbeatPendingIntent(context, 0));
        // The flag is saved only when the alarm service could be reached; from then on, beats
        // caused by broadcasts no longer reschedule.
        StorageUtils.saveBoolean(SP_HEARTBEAT_STOPPED, true);
        StorageUtils.saveLong(SP_BEAT_PERIOD, 0);
      } else {
        Timber.e("Could not access alarm manager");
      }
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Null arguments and intents without an action are rejected before the switch on the action
    // string.
    if (context == null || intent == null || TextUtils.isEmpty(intent.getAction())) {
      return;
    }
    switch (intent.getAction()) {
      case BEAT_ACTION: // Scheduled by AlarmManager
      case Intent.ACTION_BOOT_COMPLETED:
      case Intent.ACTION_MY_PACKAGE_REPLACED:
      case Intent.ACTION_POWER_CONNECTED: // Charger connected
      case ConnectivityManager.CONNECTIVITY_ACTION: // Connectivity has changed
        // Every listed trigger, including boot and package replacement, takes this path and so
        // also restarts the alarm chain.
        onBeat(context);
        break;
      default:
        // Unknown action
        break;
    }
  }

  /**
   * Runs every heart beat. If WiFi or charger is connected, service is started.
   * After execution, defines next beat.
   *
   * @param context Caller context.
   */
  private void onBeat(Context context) {
    // A null from either check means the state could not be read, and it counts as not connected.
    Boolean wifiConnected = isWifiConnected(context);
    Boolean powerConnected = isPowerConnected(context);
    if ((wifiConnected != null && wifiConnected)
            || (powerConnected != null && powerConnected)) {
      // The service starts only when either condition is true; the next beat is scheduled either
      // way.
      MibService.startIfForever(context);
    }
    setupNextBeat(context);
  }

  @Nullable
  private static Boolean isWifiConnected(Context context) {
    ConnectivityManager connectivityManager = ((ConnectivityManager) context.getApplicationContext().
            getSystemService(Context.CONNECTIVITY_SERVICE));
    if (connectivityManager == null) {
      Timber.e("Could not access Connectivity service");
      return null;
    } else {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // Every network is scanned, so Wi-Fi counts even when it is not the default network, and a
        // network that is still connecting counts too.
        Network[] networks = connectivityManager.getAllNetworks();
        if (networks != null) {
          // 1. Find WiFi network
          for (Network network : networks) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            if (networkInfo != null &&
                    networkInfo.getType() == ConnectivityManager.TYPE_WIFI &&
                    networkInfo.isConnectedOrConnecting()) {
              // WiFi network connected
              return true;
            }
          }
        }
        // Also reached when getAllNetworks returns null.
        return false;
      } else {
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
      }
    }
  }

  @Nullable
  private static Boolean isPowerConnected(Context context) {
    // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED only returns the last
    // battery intent and registers nothing.
    Intent batteryIntent = context.getApplicationContext().registerReceiver(null,
            new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    if (batteryIntent != null) {
      int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
      // Only AC and USB count as power; a missing EXTRA_PLUGGED gives -1, and wireless charging
      // matches neither, so both give false.
      return plugged == BatteryManager.BATTERY_PLUGGED_AC
              || plugged == BatteryManager.BATTERY_PLUGGED_USB;
    } else {
      return null;
    }
  }

  /**
   * Request code 0 and a fixed action give every call the same PendingIntent identity, so a new
   * alarm replaces the pending one and cancel finds it.
   */
  private static PendingIntent getHeartbeatPendingIntent(Context context, int flag) {
    return PendingIntent.getBroadcast(context.getApplicationContext(), 0,
            new Intent(context, HeartbeatReceiver.class).setAction(BEAT_ACTION),
            flag);
  }

  private static long getNextBeatElapsedRealtime() {
    // Elapsed realtime keeps counting during sleep and ignores wall-clock changes; at 5,000 ms
    // since boot the next beat is due at 3,605,000 ms.
    return SystemClock.elapsedRealtime() + BEAT_INTERVAL;
  }

  /**
   * Set alarm manager to start this receiver after {@link #BEAT_INTERVAL}
   * when WiFi is enabled and the heartbeat is not stopped.
   *
   * @param context Caller context.
   */
  private static void setupNextBeat(Context context) {
    // No scheduling before Android N
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
      // With Wi-Fi disabled or the stopped flag set, no alarm is set, and the chain pauses until a
      // later beat finds Wi-Fi on and the flag clear.
      if (wifiManager != null && wifiManager.isWifiEnabled()
              && !StorageUtils.getBoolean(SP_HEARTBEAT_STOPPED, false)) {
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setAndAllowWhileIdle lets the alarm fire during Doze; it is a one-shot alarm, so
            // each beat sets the next one.
            alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    getNextBeatElapsedRealtime(),
                    getHeartbeatPendingIntent(context, 0));
          } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    getNextBeatElapsedRealtime(),
                    getHeartbeatPendingIntent(context, 0));
          }
        } else {
          Timber.e("Could not access alarm manager");
        }
      }
    }
  }

  /**
   * One hour, which is 3,600,000 ms.
   */
  private static final long BEAT_INTERVAL = TimeUnit.HOURS.toMillis(1);
  /**
   * This value is saved as 0 when the heartbeat stops.
   */
  private static final String SP_BEAT_PERIOD = "beat_period";
  private static final String SP_HEARTBEAT_STOPPED = "heartbeat_stopped";


  // Runtime receiver, registered in startHeartbeat() and unregistered in stopHeartbeat()
  private static HeartbeatReceiver sManuallyRegisteredReceiver;

}
