package cz.quatano.android.oneapp.addonlib.tools.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import cz.quatano.android.oneapp.addonlib.AddonApplication;

import rx.functions.Action0;

/**
 * class for additional shared common methods.
 *
 */
public final class WhateverUtils {

    private WhateverUtils() {
    }

    /**
     * Calls the given {@link Action0} when no objects from the given are {@code null}.
     *
     * @param action             Action to call.
     * @param nullabilityObjects Objects for checking.
     */
    public static void nullSafeAction(Action0 action, Object... nullabilityObjects) {
        // A bare null argument binds to the array itself rather than to one element. It skips the
        // checks, as an empty list does, and the action runs.
        if (nullabilityObjects != null) {
            for (Object object : nullabilityObjects) {
                if (object == null) {
                    return;
                }
            }
        }
        // The action must be non-null.
        action.call();
    }

    /**
     * Get online state from given application, allowing cellular networks.
     *
     * @param app     Context that has permission to hold application context
     * @return True if device is connected.
     */
    public static boolean isConnected(AddonApplication app){
        return isConnected(app.getApplicationContext(), true);
    }

    /**
     * Get online state from given context and connectivity type.
     *
     * @param context         Context that has permission to hold application context
     * @param allowCellular   {@code boolean} allow or disallow cellular network
     * @return True if device is connected the given connectivity type.
     */
    public static boolean isConnected(Context context, boolean allowCellular) {
        // The service is fetched from the application context, so any Context may be passed.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // With no active network the result is false. With allowCellular false, a mobile-type
            // network also gives false.
            return networkInfo != null && networkInfo.isConnected() && (allowCellular || !isCellularConnection(networkInfo));
        }
        return false;
    }

    /**
     * Get whether the given {@link NetworkInfo} is a cellular or not
     *
     * @param networkInfo {@link NetworkInfo}
     * @return True when the network is cellular
     */
    public static boolean isCellularConnection(NetworkInfo networkInfo) {
        // Only these mobile types count as cellular. Wi-Fi, Ethernet, Bluetooth and all other
        // types do not.
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                return true;
            default:
                /* Default for another */
                return false;
        }
    }

    /**
     * Compare the given objects in null safe way.
     *
     * @param obj1 First obj
     * @param obj2 Second obj
     * @return True when both are equal, or both are null, otherwise false;
     */
    public static boolean objEquals(Object obj1, Object obj2) {
        // The result uses obj1's equals. An asymmetric equals can make (a, b) and (b, a) differ.
        return (obj1 == null && obj2 == null) || (obj1 != null && obj1.equals(obj2));
    }

    /**
     * Transforms a {@link LatLng} and a radius to bounds
     *
     * @param point  {@link LatLng} center point
     * @param radius {@link Double} radius in meters
     * @return {@link LatLngBounds} around the center point
     */
    public static LatLngBounds toBounds(LatLng point, double radius) {
        // The corners at 225° and 45° lie radius times √2 away diagonally. For radius 1000 m that
        // is about 1414 m, so the box reaches about 1000 m north, south, east and west.
        LatLng southwest = SphericalUtil.computeOffset(point, radius * Math.sqrt(2.0), 225);
        LatLng northeast = SphericalUtil.computeOffset(point, radius * Math.sqrt(2.0), 45);
        return new LatLngBounds(southwest, northeast);
    }
}
