package cz.quatano.misc;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Static helpers for leaving the app, checking service state and hiding the soft keyboard.
 */
public class MiscUtils {

    /**
     * In some situations you need to send user out of your add-on. This method does that, it goes
     * to the Android home screen (same as pressing the Home button on your Android device is
     * doing).
     *
     * @param context Application/Activity context.
     */
    public static void minimizeApp(final Context context) {
        final Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK is needed because the application context is used, and that context has no task
        // of its own.
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.getApplicationContext().startActivity(startMain);
    }

    /**
     * Get info about running services through {@link ActivityManager}.
     *
     * @param context     Application/Activity context.
     * @param serviceName Service name whose status you want to know.
     * @return Returns true if the requested service is running, otherwise returns false.
     */
    public static boolean isServiceRunning(final Context context, final String serviceName) {
        // Integer.MAX_VALUE asks for the full list so the match is not cut off. On newer Android
        // versions the list holds only the caller's own services.
        for (final ActivityManager.RunningServiceInfo service : (
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningServices(Integer.MAX_VALUE)) {
            // Matches on class name only, and returns on the first match.
            if (serviceName.equals(service.service.getClassName())) {
                // A service counts as running if it was started, or if it is bound with a client
                // label set.
                return service.started || service.clientLabel > 0;
            }
        }
        return false;
    }


    /**
     * Helper method. Given a context and a view, this method hide a keyboard for an specific
     * view.
     *
     * @param context Application/Activity context.
     * @param view    {@link View} you need the keyboard displayed to.
     */
    public static void hideKeyboard(final Context context, final View view) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        if (view == null) {
            throw new IllegalArgumentException("View cannot be null.");
        }

        ((InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Helper method. Useful to hide a keyboard when you are sure that you have only
     * one {@link android.widget.EditText} active.
     *
     * @param view {@link View} you need the keyboard displayed to.
     */
    public static void hideKeyboard(final View view) {
        if (view == null) {
            throw new IllegalArgumentException("View cannot be null.");
        }
        hideKeyboard(view.getContext(), view);
    }

    /**
     * Helper method. Given an activity, this method hides a keyboard directly from the activity.
     * Useful on {@link Activity#onResume()}
     *
     * @param activity Activity we want to hide it's keyboard.
     */
    public static void hideKeyboard(final Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity cannot be null.");
        }

        // Without a focused view, the content view's window token is used instead.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.findViewById(android.R.id.content);
        }

        // Hide the keyboard if there is a focused view.
        if (view != null) {
            hideKeyboard(activity, view);
        }
    }
}
