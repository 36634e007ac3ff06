/*
 * Listens to the ride status bus and records in preferences that a ride was paused. It reports an
 * update reminder as due only when that flag is set and the add-on library also asks for an update
 * reminder. The flag stays set until clearReminderFlag resets it.
 */
package cz.quatano.android.oneapp.lib.utils;

import android.content.Context;

import cz.quatano.android.oneapp.addonlib.tools.utils.AddonLibPreferencesUtils;
import cz.quatano.android.oneapp.lib.rx.RideStatus;
import cz.quatano.android.oneapp.lib.rx.RideStatusBus;

import rx.Subscription;
import rx.functions.Action1;

public class UpdateReminderLock implements Action1<RideStatus> {

    private static UpdateReminderLock sInstance;
    /**
     * The subscription starts as soon as the single instance is built, so pause events are
     * recorded only after getInstance has been called once.
     */
    private final Subscription mSubscription = RideStatusBus.getInstance().subscribe(this);
    public static final String SP_APP_UPDATE_REMINDER = "updateRemind";

    public static UpdateReminderLock getInstance() {
        if (sInstance == null) {
            sInstance = new UpdateReminderLock();
        }
        return sInstance;
    }

    public static void clearReminderFlag() {
        StorageUtils.saveBoolean(SP_APP_UPDATE_REMINDER, false);
    }

    private UpdateReminderLock() {

    }


    @Override
    public void call(RideStatus rideStatus) {
        if (rideStatus == null) {
            return;
        }

        switch (rideStatus.getState()) {
            case PAUSED:
                StorageUtils.saveBoolean(SP_APP_UPDATE_REMINDER, true);
                break;
            default:
                break;
        }
    }

    public static boolean isReminder(Context context) {
        return StorageUtils.getBoolean(SP_APP_UPDATE_REMINDER, false)
                && AddonLibPreferencesUtils.isRemindUpdateRequired(context);
    }
}
