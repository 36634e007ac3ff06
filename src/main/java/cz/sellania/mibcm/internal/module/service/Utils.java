/*
 * Provides static helpers that query the device's network state. One tells whether a Wi-Fi access
 * point is on, read through reflection on WifiManager. Another tells whether any Wi-Fi network is
 * connected, read from ConnectivityManager with one path for API levels below Lollipop and another
 * path from Lollipop up.
 */
package cz.sellania.mibcm.internal.module.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Utils {
    public static boolean isWifiApEnabled(Context context) {
        boolean isWifiApEnabled = false;
        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // isWifiApEnabled is looked up by name among the methods declared on the runtime
        // WifiManager class; if no method has that name, the loop matches nothing and false is
        // returned.
        Method[] wmMethods = mWifiManager.getClass().getDeclaredMethods();
        for (Method method : wmMethods) {
            if (method.getName().equals("isWifiApEnabled")) {
                try {
                    // A reflection failure is logged and leaves the result false.
                    isWifiApEnabled = (Boolean) method.invoke(mWifiManager);
                } catch (IllegalArgumentException e) {
                    Log.e(Utils.class.getSimpleName(), "Obtaining wifi/gsm AP state", e);
                } catch (IllegalAccessException e) {
                    Log.e(Utils.class.getSimpleName(), "Obtaining wifi/gsm AP state", e);
                } catch (InvocationTargetException e) {
                    Log.e(Utils.class.getSimpleName(), "Obtaining wifi/gsm AP state", e);
                }
            }
        }
        return isWifiApEnabled;
    }

    private static boolean checkNet(NetworkInfo netinfo) {
        // True only for a connected network of mobile type; null info counts as false.
        return netinfo != null && netinfo.getType() == ConnectivityManager.TYPE_MOBILE && netinfo.isConnected();
    }

    public static boolean isWifiConnected(ConnectivityManager mgr) {
        boolean resultLegacy = false;
        boolean modernResult = false;

        // Below Lollipop every NetworkInfo is scanned, null entries are skipped, and the first
        // connected Wi-Fi entry ends the scan.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            NetworkInfo[] networkInfo = mgr.getAllNetworkInfo();
            if (networkInfo != null) {
                for (int i = 0; i < networkInfo.length; i++) {
                    NetworkInfo netinfo = networkInfo[i];
                    if (netinfo != null) {
                        if ((netinfo.getType() == ConnectivityManager.TYPE_WIFI) && netinfo.isConnected()) {
                            resultLegacy = true;
                            break;
                        }
                    }
                }
            }
        }

        // From Lollipop up, the NetworkInfo of each Network is read instead; exactly one of the
        // two blocks runs, so the final OR returns whichever result was computed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = mgr.getAllNetworks();
            for (int i = 0; i < networks.length; i++) {
                Network networkInfo = networks[i];
                try {
                    // A NullPointerException while reading one network is caught and ignored, and
                    // the loop moves on to the next network.
                    NetworkInfo netinfo = mgr.getNetworkInfo(networkInfo);
                    if (netinfo != null) {
                        if ((netinfo.getType() == ConnectivityManager.TYPE_WIFI) && netinfo.isConnected()) {
                            modernResult = true;
                            break;
                        }
                    }

                } catch (NullPointerException e) {

                }
            }
        }

        return resultLegacy || modernResult;
    }
}
