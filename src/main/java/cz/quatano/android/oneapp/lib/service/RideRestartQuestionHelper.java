/*
 * Shows or hides the question that asks whether to continue a paused ride or start a new one.
 * While the app is resumed the question is a DialogActivity. Otherwise it is a notification whose
 * two actions broadcast CONTINUE or NEW to RideActionReceiver and whose tap opens CarActivity. The
 * notification's content PendingIntent also serves as the marker for whether the notification
 * exists. A static flag records that the question should be visible, so checkQuestionVisibility
 * can show it again.
 */
package cz.quatano.android.oneapp.lib.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.DialogActivity;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.android.oneapp.lib.receiver.RideActionReceiver;

public final class RideRestartQuestionHelper {

    /**
     * Serves both as the notification id and as the request code of the content PendingIntent, so
     * getNotificationIntent finds the same intent again.
     */
    private static final int NOTIFICATION_ID = 666;

    /**
     * Set by showQuestion and cleared only by hideQuestion.
     */
    private static boolean sQuestionVisible;

    private RideRestartQuestionHelper() {
    }

    /**
     * Cancels the notification and its content PendingIntent, so isNotification reports false
     * again. It then finishes a DialogActivity in front, or otherwise starts DialogActivity with a
     * dismiss extra.
     */
    public static void hideQuestion(Context context) {
        sQuestionVisible = false;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
        PendingIntent notificationIntent = getNotificationIntent(context, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_ONE_SHOT);
        if (notificationIntent != null) {
            notificationIntent.cancel();
        }
        Context currentActivity = App.getInstance().getActivityWatcher().getActiveActivity();
        if (currentActivity != null && currentActivity instanceof DialogActivity) {
            ((DialogActivity) currentActivity).finish();
        } else {
            Intent dismissIntent = new Intent(context, DialogActivity.class);
            dismissIntent.putExtra("dismiss", true);
            dismissIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dismissIntent);
        }
    }

    /**
     * With FLAG_NO_CREATE, PendingIntent.getActivity returns null when no match exists, so
     * non-null means the notification's content intent is still live.
     */
    private static boolean isNotification(Context context) {
        PendingIntent notification = getNotificationIntent(context, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_ONE_SHOT);
        return notification != null;
    }

    private static boolean isActivity() {
        Context currentActivity = App.getInstance().getActivityWatcher().getActiveActivity();
        return currentActivity != null && currentActivity instanceof DialogActivity;
    }

    @Nullable
    private static PendingIntent getNotificationIntent(Context context, int pendingIntentFlags){
        Intent mainActivityIntent = new Intent(context, CarActivity.class);
        return PendingIntent.getActivity(context, NOTIFICATION_ID, mainActivityIntent, pendingIntentFlags);
    }

    /**
     * Returns true only when it starts a dialog or posts a notification. If either one is already
     * showing, it returns false, but the visible flag is still set.
     */
    public static boolean showQuestion(Context context) {
        sQuestionVisible = true;
        if (App.getInstance().isApplicationResumed()) {
            if (!isActivity()) {
                Intent showIntent = new Intent(context, DialogActivity.class);
                showIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(showIntent);
                return true;
            }
        } else if (!isNotification(context)) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                Intent newRideIntent = new Intent(context, RideActionReceiver.class);
                newRideIntent.setAction("cz.quatano.android.oneapp.ride.NEW");
                Intent continueRideIntent = new Intent(context, RideActionReceiver.class);
                continueRideIntent.setAction("cz.quatano.android.oneapp.ride.CONTINUE");

                // Distinct request codes and actions keep the two broadcasts as separate
                // PendingIntents.
                PendingIntent newRidePendingIntent = PendingIntent.getBroadcast(context, 0, newRideIntent, 0);
                PendingIntent continueRidePendingIntent = PendingIntent.getBroadcast(context, 1, continueRideIntent, 0);

                // FLAG_UPDATE_CURRENT creates the content intent that isNotification and
                // hideQuestion later look up, and auto-cancel removes the notification when it is
                // tapped.
                Notification notification = new NotificationCompat.Builder(context)
                        .setContentIntent(getNotificationIntent(context, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT))
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(context.getString(R.string.ride_continue_notification_title))
                        .setContentText(context.getString(R.string.ride_continue_dialog_message))
                        .setColor(context.getResources().getColor(R.color.grass))
                        .setAutoCancel(true)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .addAction(R.drawable.ic_notification, context.getString(R.string.ride_continue_dialog_continue), continueRidePendingIntent)
                        .addAction(R.drawable.ic_notification, context.getString(R.string.ride_continue_dialog_new_ride), newRidePendingIntent)
                        .build();
                manager.notify(NOTIFICATION_ID, notification);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Shows a question again if it was requested and never hidden; showQuestion skips a dialog or
     * notification that already exists.
     */
    public static void checkQuestionVisibility(Context context) {
        if (sQuestionVisible) {
            showQuestion(context);
        }
    }
}
