/*
 * Keeps an Android Auto notification showing the ride in progress. Each content change queries for
 * rides whose end time is null, takes the first row, reloads the car when its VIN differs from the
 * cached one, formats cost and distance, and reposts the notification. With no open ride it clears
 * the car and cancels the notification. Consumption updates from the vehicle data client refresh
 * the consumption text and repost, but only while a car is cached, and stopAll releases that
 * subscription and removes the notification.
 */
package cz.quatano.android.oneapp.addon.drive.settings.auto;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.google.android.apps.auto.sdk.notification.CarNotificationExtender;

import cz.quatano.android.oneapp.addon.drive.Application;
import cz.quatano.android.oneapp.addon.drive.activity.auto.DriveAutoActivityService;
import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentConsumptionPrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.ConsumptionUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;

public class DriveInfoAutoObserver extends ContentObserver implements DataListener<CurrentConsumptionPrimary> {

    /**
     * Fixed id, so each post replaces the previous notification and a cancel removes it.
     */
    private static final int ONEAPP_DRIVE_INFO_NOTIFICATION_ID = 999;


    private final Context context;
    private CarEntity mCar;
    /**
     * Starts as "0" so the message has a consumption value before the first data update; cost and
     * distance stay null until a ride row is read.
     */
    private String currentFormattedConsumption = "0";
    private String currentFormattedDriveCost;
    private String currentFormattedTotalDistance;

    public DriveInfoAutoObserver(Handler handler, Context context) {
        super(handler);
        this.context = context.getApplicationContext();
        // Subscribes as soon as it is constructed, so getMibDataClient() must be non-null here;
        // stopAll undoes this subscription.
        Application.getInstance().getMibDataClient().addDataListener(this, CurrentConsumptionPrimary.class);
    }


    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        loadData();
    }

    public void stopAll() {
        Application.getInstance().getMibDataClient().releaseDataListener(this);
        NotificationManagerCompat.from(context).cancel(ONEAPP_DRIVE_INFO_NOTIFICATION_ID);
    }

    private void loadData() {
        final Cursor cursor = Application.getInstance()
                .getContentResolver()
                .query(RideEntry.CONTENT_URI, null, "end_time IS NULL", null, null);
        onRideEntry(cursor);
        // The cursor is closed only after onRideEntry has finished reading it.
        CursorUtils.closeCursor(cursor);
    }

    private void onRideEntry(Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {

            final RideEntry rideEntry = new RideEntry(cursor);

            // Queries the car only when none is cached or the ride's VIN changed, which avoids a
            // car lookup on every change.
            if (mCar == null || !TextUtils.equals(mCar.vin, rideEntry.mVin)) {
                loadCarEntity(rideEntry.mVin);
            }

            final AppUnitEnum units = Application.getInstance().getUnits();
            final double coefficient = App
                    .getInstance()
                    .getAuthorizationManager()
                    .getAppSettings()
                    .getCurrencyCoefficient();

            // Formats the ride cost with the account's currency coefficient, and uses element 2 of
            // the returned array as the text.
            currentFormattedDriveCost = Application
                    .getInstance()
                    .getCurrency()
                    .format(context,
                            rideEntry.mDriveCostPrimary,
                            coefficient)[2]
                    .toString();

            // Total distance is divided by 1000 and passed as km, so 12500 becomes 12.5 before
            // conversion to the user's units.
            currentFormattedTotalDistance = DistanceUnit.format(context,
                    rideEntry.mTotalDistance / (double) 1000,
                    DistanceUnit.km,
                    units)[2]
                    .toString();


            showNotification();
        } else {
            // Clearing the car also makes onDataUpdate ignore consumption until a new ride is
            // found.
            mCar = null;
            NotificationManagerCompat.from(context).cancel(ONEAPP_DRIVE_INFO_NOTIFICATION_ID);
        }
    }

    private void loadCarEntity(String vin) {
        final Cursor cursor = Application.getInstance()
                .getContentResolver()
                .query(CarEntity.CONTENT_URI, null, "vin = ?", new String[]{vin}, null);

        if (cursor != null && cursor.moveToFirst()) {
            // If no row matches the VIN, mCar keeps its previous value.
            mCar = new CarEntity(cursor);
        }
        CursorUtils.closeCursor(cursor);
    }

    /**
     * Shows the drive info notification, extended for Android Auto.
     */
    private void showNotification() {


        final String message = context.getString(R.string.drive_auto_notification_message,
                currentFormattedTotalDistance,
                currentFormattedConsumption);


        // The title shows the cost, tapping the action starts DriveAutoActivityService, and the
        // notification is not shown as heads-up.
        CarNotificationExtender extender = new CarNotificationExtender.Builder()
                .setTitle(context.getString(R.string.drive_auto_notification_title, currentFormattedDriveCost))
                .setActionIntent(new Intent(context, DriveAutoActivityService.class))
                .setShouldShowAsHeadsUp(false)
                .setActionIconResId(R.drawable.ic_logo)
                .setShouldShowAsHeadsUp(false)
                .build();

        Notification notification =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_logo)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentText(message)
                        .extend(extender)
                        .build();


        NotificationManagerCompat.from(context).notify(ONEAPP_DRIVE_INFO_NOTIFICATION_ID, notification);
    }


    @Override
    public void onDataUpdate(@NonNull CurrentConsumptionPrimary object) {
        // Consumption formatting needs the car's engine type, so updates are dropped while no ride
        // in progress has loaded a car.
        if (mCar != null) {
            final AppUnitEnum units = Application.getInstance().getUnits();

            // Passes the cached car's engine type with the value and unit, and stores element 2 of
            // the result.
            currentFormattedConsumption = ConsumptionUnit.format(context,
                    object.getValue(),
                    object.getUnit(),
                    mCar.engineTypePrimary, units)[2].toString();

            showNotification();
        }
    }
}
