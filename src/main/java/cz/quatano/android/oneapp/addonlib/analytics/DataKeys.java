/*
 * Keys for values stored in the Google Tag Manager data layer. getData reads one key from the
 * shared data layer of the application-context TagManager, and getSdrive narrows one of those
 * values to a String.
 */
package cz.quatano.android.oneapp.addonlib.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.tagmanager.TagManager;

public final class DataKeys {

    public static final String GTM_IS_DEV = "app.isDev";
    public static final String GTM_ACTIVE_VIN = "car.VIN";
    public static final String GTM_S_DRIVE = "user.AgentID";
    public static final String GTM_ACTIVE_MODEL = "car.Model";

    public static final String GTM_CAR_SELECTED = "app.CarSelected";
    public static final String GTM_ACTIVE_INSPECTION_PERCENTS = "customer.VehicleInspection";
    public static final String GTM_VEHICLE_COUNT = "customer.NumberOfCars";
    public static final String GTM_ACTIVE_OIL_PERCENTS = "customer.OilChange";

    public static final String GTM_NOTIFICATIONS_ON = "app.Notifications";
    public static final String GTM_CALENDAR_ON = "app.CalendarConnected";
    public static final String GTM_INTERNET_ON = "app.InternetConnection";
    public static final String GTM_GPS_ON = "app.LocationServices";
    public static final String GTM_MIB_CONNECTED = "app.MIBConnected";
    public static final String GTM_SMART_GATE = "app.SmartGate";

    private DataKeys() {
    }

    @SuppressLint("MissingPermission")
    public static @Nullable Object getData(@NonNull Context context, @NonNull String key) {
        // Returns whatever the data layer holds under the key, unconverted, so callers must check
        // the type.
        return TagManager.getInstance(context.getApplicationContext()).getDataLayer().get(key);
    }

    public static @Nullable String getSdrive(@NonNull Context context) {
        Object gtmDataSdriveKey = getData(context, GTM_S_DRIVE);
        // Any value that is not a String, including an absent one, gives null rather than a cast
        // failure.
        return gtmDataSdriveKey != null && gtmDataSdriveKey instanceof String ? (String)gtmDataSdriveKey : null;
    }

}
