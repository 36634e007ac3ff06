package cz.quatano.android.oneapp.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Various utilities for extracting information from {@link android.content.Intent} information about
 * Battery, WiFi and time.
 *
 */
public final class StatusIndicatorsUtils {

    private static final int BATTERY_ALMOST_FULL_CHARGED_DRAWABLE_LEVEL = 2;
    private static final int BATTERY_ALMOST_FULL_CHARGED_LEVEL = 70;
    private static final int BATTERY_EMPTY_DRAWABLE_LEVEL = 0;
    private static final int BATTERY_FULL_CHARGED_DRAWABLE_LEVEL = 3;
    private static final int BATTERY_FULL_CHARGED_LEVEL = 90;
    private static final int BATTERY_HALF_CHARGED_DRAWABLE_LEVEL = 1;
    private static final int BATTERY_HALF_CHARGED_LEVEL = 40;

    /**
     * Private utility class constructor.
     */
    private StatusIndicatorsUtils() {}

    /**
     * Returns signal strength in 4 intervals from <code>0 -- 3</code>.
     * @param context Application context
     * @return Number <code>0 -- 3</code> representing the wifi signal strength. 0 meaning wifi is off and 3 meaning
     *         very good connection
     */
    public static int getWifiSignal(final Context context) {
        final ConnectivityManager connectionManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo wifi = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // 0 means Wi-Fi is off, connected without an SSID, or at the weakest level.
        int signal = 0;
        if (wifi.isConnected()) {
            final WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            final WifiInfo wifiInfo = manager.getConnectionInfo();
            if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
                final int rssi = wifiInfo.getRssi();
                // With 4 levels the result is 0 to 3.
                signal = WifiManager.calculateSignalLevel(rssi, 4);
            }
        }
        return signal;
    }

    /**
     * Returns the battery percentage.
     * <p><strong>Note:</strong>intent parameter should be the result of {@link android.content.BroadcastReceiver}'s
     * {@link android.content.BroadcastReceiver#onReceive(Context, Intent)} with {@link Intent#ACTION_BATTERY_CHANGED}
     * parameter.</p>
     * @param intent Intent which holds battery-changed intent parameters.
     * @return Battery percentage, number from <code>0 -- 100</code>.
     */
    public static int getBatteryPercentage(final Intent intent) {
        final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The float cast avoids integer division; the result is truncated, e.g. level 1 of scale 3
        // gives 33.
        return (int) ((float) level / scale * 100);
    }

    /**
     * Returns the airplane mode state.
     * @param context Application context
     * @return <code>true</code> when the airplane mode is turned on, <code>false</code> otherwise.
     */
    public static boolean isAirplaneModeOn(final Context context) {
        // Any non-zero value counts as on.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Returns the current formatted time.
     * @return Text representing the current formatted time.
     */
    public static String getCurrentFormattedTime() {
        final Calendar calendar = Calendar.getInstance();
        // Uses the default locale and time zone of the device.
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(calendar.getTime());
    }

    /**
     * Returns the corresponding battery state drawable level based on the battery percentage.
     * @param percentage Battery percentage, should be a number <code>0 -- 100</code>
     * @return Battery drawable level, number <code>0 -- 8</code>.
     */
    public static int getBatteryStateDrawableLevel(int percentage) {
        // Bands are about 12 percentage points wide, e.g. 96 gives 8 and 95 gives 7; anything at
        // or below 12 or above 100 gives 0.
        if (percentage <= 100 && percentage > 95) {
            return 8;
        } else if (percentage <= 95 && percentage > 84) {
            return 7;
        } else if (percentage <= 84 && percentage > 72) {
            return 6;
        } else if (percentage <= 72 && percentage > 60) {
            return 5;
        } else if (percentage <= 60 && percentage > 48) {
            return 4;
        } else if (percentage <= 48 && percentage > 36) {
            return 3;
        } else if (percentage <= 36 && percentage > 24) {
            return 2;
        } else if (percentage <= 24 && percentage > 12) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Returns whether the battery is charging.
     * <p><strong>Note:</strong>status parameter should be retrieved from {@link android.content.BroadcastReceiver}'s
     * {@link android.content.BroadcastReceiver#onReceive(Context, Intent)} with {@link Intent#ACTION_BATTERY_CHANGED}
     * parameter. From the battery-changed intent parameters, status can be retrieved via
     * {@link BatteryManager#EXTRA_STATUS} parameter.
     * </p>
     * @param status Battery status.
     * @return <code>true</code> when the battery is charging, <code>false</code> otherwise.
     */
    public static boolean isBatteryCharging(int status) {
        // A full battery still on the charger counts as charging.
        return status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
    }
}
