/*
 * Relays system broadcasts about connectivity, Wi-Fi signal, battery and the minute clock to one
 * registered listener as ready-made values. The constructor registers the receiver with the given
 * context for five actions straight away, so broadcasts can arrive before registerListener is
 * called. onReceive maps each action to one listener callback and computes the value through
 * StatusIndicatorsUtils or the locale time format.
 */
package cz.quatano.android.oneapp.lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.text.format.DateFormat;

import java.util.Date;

import cz.quatano.android.oneapp.lib.utils.StatusIndicatorsUtils;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

  /**
   * Only one listener is held; a later registerListener call replaces it, and passing null stops
   * all callbacks.
   */
  private OnConnectivityChangedListener mListener;

  public interface OnConnectivityChangedListener {
    void onWifiStateChanged(int wifiSignal);
    void onBatteryStateChanged(int batteryPercentage, boolean isCharging);
    @SuppressWarnings("UnusedParameters")
    void onTimeChanged(String updatedTime);
  }

  public ConnectivityChangeReceiver(Context context) {
    // Each action gets its own registerReceiver call on the same receiver; ACTION_BATTERY_CHANGED
    // is sticky, so its last broadcast is delivered right after registration.
    context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    context.registerReceiver(this, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    context.registerReceiver(this, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
    context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    context.registerReceiver(this, new IntentFilter(Intent.ACTION_TIME_TICK));
  }

  public void registerListener(OnConnectivityChangedListener listener) {
    mListener = listener;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Broadcasts that arrive before a listener is set, including that first sticky battery
    // broadcast, are dropped rather than queued.
    if (mListener == null) {
      return;
    }
    switch (intent.getAction()) {
      case ConnectivityManager.CONNECTIVITY_ACTION:
      case WifiManager.RSSI_CHANGED_ACTION:
      case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
        // All three network actions lead to the same callback, and the signal is read fresh from
        // the context, not from the intent extras.
        mListener.onWifiStateChanged(StatusIndicatorsUtils.getWifiSignal(context));
        break;
      case Intent.ACTION_BATTERY_CHANGED:
        mListener.onBatteryStateChanged(StatusIndicatorsUtils.getBatteryPercentage(intent),
                StatusIndicatorsUtils.isBatteryCharging(intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)));
        break;
      case Intent.ACTION_TIME_TICK:
        // ACTION_TIME_TICK arrives once a minute; the current time is formatted by the user's 12-
        // or 24-hour setting.
        mListener.onTimeChanged(DateFormat.getTimeFormat(context).format(new Date()));
        break;
      default:
        break;
    }

  }

}
