/*
 * Keeps one lazily created listener that pushes app and selected-car values into the Tag Manager
 * data layer and refreshes them when their sources change. The constructor does all the setup. It
 * registers a content observer on the car table, whose callbacks run on a dedicated handler thread
 * and re-log the selected car and car count. It also registers a broadcast receiver for
 * location-provider and connectivity changes, plus notification-policy changes from API 23. Each
 * source is logged once at construction so the data layer holds values before any change. MIB
 * state arrives through a bus subscription, while calendar permission is re-logged only when
 * logCalendarPermissions is called.
 */
package cz.quatano.android.oneapp.lib.utils;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TimeState;
import cz.quatano.android.oneapp.addonlib.tools.DataFormatUtils;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.mib.MibClientStateBus;
import cz.quatano.android.oneapp.poi.Application;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;

/**
 * Listener that pushes app and car values into analytics {@link DataLayer}.
 * This includes the currently selected car and its values, number of cars, MIB state, location services,
 * internet connection, notifications and calendar permission.
 *
 */
public final class GtmAppListener {

    /**
     * Created on the first getInstance call and kept afterwards; nothing in this class undoes the
     * constructor's registrations.
     */
    private static GtmAppListener sInstance = null;

    private final Context mContext;
    private final DataLayer mDataLayer;
    private final Handler mHandler;
    private final ContentObserver mContentObserver;
    private final BroadcastReceiver mBroadcastReceiver;

    private final Subscription mMibStateSubscription;

    /**
     * Returns initialized instance of this log listener
     *
     * @return listener instance
     */
    public static GtmAppListener getInstance() {
        if (sInstance == null) {
            // Built from the application instance, so the registrations below are not tied to any
            // activity's lifetime.
            sInstance = new GtmAppListener(App.getInstance());
        }
        return sInstance;
    }

    private GtmAppListener(Context context) {
        mContext = context.getApplicationContext();
        mDataLayer = TagManager.getInstance(mContext).getDataLayer();
        // Observer callbacks are posted to this handler, so the car queries run on the handler
        // thread created for this class instead of the caller's thread.
        mHandler = new Handler(ThreadUtils.initHandlerThread(GtmAppListener.class.getName()).getLooper());

        mContentObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                logSelectedCar();
                logCarsCount();
            }

            @Override
            public boolean deliverSelfNotifications() {
                // Returning true lets change notifications flagged as self changes reach onChange
                // too.
                return true;
            }
        };
        // Passing true also watches descendant URIs, so a change to a single car's URI triggers
        // re-logging as well.
        mContext.getContentResolver().registerContentObserver(CarEntity.CONTENT_URI, true, mContentObserver);
        // Triggers the first car logging through the handler without waiting for a real change to
        // the car table.
        mContentObserver.dispatchChange(true, CarEntity.CONTENT_URI);

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The intent is never read; any of the registered broadcasts re-reads all three
                // values, which lets the constructor call this with a null intent.
                final Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("app.LocationServices", ConnectionUtils.isGpsOn(mContext));
                dataMap.put("app.InternetConnection", ConnectionUtils.isDataOn(mContext));
                dataMap.put("app.Notifications", NotificationManagerCompat.from(mContext).areNotificationsEnabled());
                mDataLayer.push(dataMap);
            }
        };
        // The same receiver is registered once per action; registered without a handler, its
        // onReceive runs on the main thread.
        context.registerReceiver(mBroadcastReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        context.registerReceiver(mBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.registerReceiver(mBroadcastReceiver, new IntentFilter(NotificationManager.ACTION_NOTIFICATION_POLICY_CHANGED));
        }

        // call it after everything's initialized
        mBroadcastReceiver.onReceive(mContext, null);

        // app.SmartGate is pushed as false here, with no other source in this class.
        mDataLayer.push("app.isDev", App.getInstance().isDebug());
        mDataLayer.push("app.SmartGate", false);

        logCalendarPermissions();
        // Each client state on the bus updates app.MIBConnected; a state whose state field is null
        // is ignored, leaving the last pushed value.
        mMibStateSubscription = MibClientStateBus.getInstance().subscribe(clientState -> {
            if (clientState.state != null) {
                mDataLayer.push("app.MIBConnected", Application.isConnectedState(clientState.state));
            }
        });
    }

    /**
     * Number of kilometers that corresponds to a distance ratio of 1
     */
    private static final int PERCENT_WORTH = 30000;

    /**
     * Send information about selected car and it's values
     */
    private void logSelectedCar() {
        // Only the SELECTED row is read; with no such row nothing is pushed, and the earlier
        // selected-car values stay in the data layer.
        final Cursor cursor = mContext.getContentResolver().query(CarEntity.CONTENT_URI, null,
                "status = ?", new String[] {CarEntity.Status.SELECTED.name()}, null);
        if (cursor != null && cursor.moveToFirst()) {
            CarEntity car = new CarEntity(cursor);
            final Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("car.VIN", car.vin);
            // Each service value is the smaller of its distance and time ratios; for example,
            // 15000 km with service_in on both sides gives min(15000 / 30000, 1) = 0.5, while any
            // other state on either side gives 0.
            dataMap.put("customer.OilChange", DataFormatUtils.formatPercents(Math.min(
                    getDistancePercents(car.oilCheckDistance, car.oilCheckDistanceState),
                    getTimePercents(car.oilCheckTime, car.oilCheckTimeState))));
            dataMap.put("customer.VehicleInspection", DataFormatUtils.formatPercents(Math.min(
                    getDistancePercents(car.serviceCheckDistance, car.serviceCheckDistanceState),
                    getTimePercents(car.serviceCheckTime, car.serviceCheckTimeState))));
            dataMap.put("car.Model", car.modelName.getModelName());
            mDataLayer.push(dataMap);
        }
        CursorUtils.closeCursor(cursor);
    }

    /**
     * Send information about number of cars
     */
    private void logCarsCount() {
        // Counts every car not marked DELETED; app.CarSelected is true whenever that count is at
        // least one, whether or not a car is selected.
        final Cursor cursor = mContext.getContentResolver().query(CarEntity.CONTENT_URI, new String[] { "count(_id)" },
                "status <> ?", new String[] {CarEntity.Status.DELETED.name()}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int num = cursor.getInt(0);
            mDataLayer.push("customer.NumberOfCars", num);
            mDataLayer.push("app.CarSelected", num > 0);
        }
        CursorUtils.closeCursor(cursor);
    }

    /**
     * Creates percent value from distance and computed state.
     *
     * @param distance distance of kilometers
     * @param state computed state
     * @return distance relative to {@link #PERCENT_WORTH} if service in, 0 otherwise.
     */
    private double getDistancePercents(Double distance, DistanceState state) {
        if (distance != null && state != null) {
            switch (state) {
                case service_in:
                    // The ratio is not capped, so 45000 km gives 1.5.
                    return distance / PERCENT_WORTH;
                case service_ago:
                case noData:
                case not_calculated:
                    return 0f;
            }
        }
        // Reached for a null distance or state, and for any state the switch does not list.
        return 0f;
    }

    /**
     * Creates percent value from time value and computed state.
     *
     * @param time time in days
     * @param state computed state
     * @return 1f if service in, 0f otherwise.
     */
    private double getTimePercents(Double time, TimeState state) {
        if (time != null && state != null) {
            switch (state) {
                case service_in:
                    // Only whether time is non-null matters; a service_in state always counts as a
                    // full ratio of 1, so the distance side decides the minimum.
                    return 1f;
                case service_ago:
                case noData:
                case not_calculated:
                    return 0f;
            }
        }
        return 0f;
    }

    /**
     * Check given calendar permission and store it in GTM data layer
     */
    public void logCalendarPermissions() {
        // Reflects the permission only at the moment of the call, so it must be called again after
        // the permission changes.
        mDataLayer.push("app.CalendarConnected", PackageManager.PERMISSION_GRANTED == ContextCompat
                .checkSelfPermission(mContext, Manifest.permission.READ_CALENDAR));
    }
}
