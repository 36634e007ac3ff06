/*
 * Builds the broadcast intents for app car-mode and foreground changes, and an IntentFilter that
 * matches any given set of action names.
 */
package cz.quatano.android.oneapp.lib.service;

import android.content.Intent;
import android.content.IntentFilter;

public class NotificationCenter {

    public static final String APP_CAR_CHANGE = "APP_CAR_CHANGE";
    public static final String FOREGROUND_CHANGE = "FOREGROUND_CHANGE";

    /**
     * Returns null rather than an empty filter when no actions are given, so callers must check
     * the result before registering a receiver.
     */
    public static IntentFilter createIntentFilter(String[] actions){
        if (actions == null || actions.length == 0){
            return null;
        }
        IntentFilter intentFilter = new IntentFilter();
        for (String filter: actions) {
            intentFilter.addAction(filter);
        }
        return intentFilter;
    }

    public static Intent createForegroundChangeIntent(){
        return new Intent(FOREGROUND_CHANGE);
    }

    public static Intent createAppCarModeChangeIntent(){
        return new Intent(APP_CAR_CHANGE);
    }
}
