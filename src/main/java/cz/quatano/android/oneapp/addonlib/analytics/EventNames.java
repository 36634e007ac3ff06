/*
 * Analytics event names for the Tag Manager data layer. tagEvent builds a map holding only the
 * category, action and label that were given and pushes it as a trackEvent event. The constants
 * provide the usual values for those three parts.
 */
package cz.quatano.android.oneapp.addonlib.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.tagmanager.TagManager;

import java.util.HashMap;
import java.util.Map;

public class EventNames {

    public static final String GTM_EVENT = "trackEvent";
    public static final String GTM_EVENT_CATEGORY = "eventCategory";
    public static final String GTM_EVENT_ACTION = "eventAction";
    public static final String GTM_EVENT_LABEL = "eventLabel";

    public static final String CATEGORY_CAR_MODE = "Car Mode";
    public static final String CATEGORY_LOGIN = "Login";
    public static final String CATEGORY_LOGOUT = "Logout";
    public static final String CATEGORY_ERROR = "Error";
    public static final String CATEGORY_CTA = "CTA";
    public static final String CATEGORY_DEMO_ACCOUNT = "Demo account";
    public static final String CATEGORY_CAR_PROBLEM = "Car problem";
    public static final String CATEGORY_DRIVE = "Drive";

    public static final String ACTION_CAR_MODE_DISPLAYED = "Car mode displayed";
    public static final String ACTION_CLICK_ON_LINK = "Click on link";
    public static final String ACTION_DRIVE_ENDED = "Drive ended";
    public static final String ACTION_CAR_PROBLEM_OCCURRED = "Car problem occurred";
    public static final String ACTION_LOGBOOK_RIDE_OPENED = "Logbook ride opened";
    public static final String ACTION_SUCCESS = "Success";
    public static final String ACTION_FAIL = "Fail";

    public static final String LABEL_CAR_MODE_CLOSED = "Car mode closed";
    public static final String LABEL_CAR_MODE_OPENED = "Car mode opened";

    private EventNames() {
    }

    @SuppressLint("MissingPermission")
    public static void tagEvent(@NonNull Context context, String category, String action, String label) {
        // A new map per call, so data from one event never carries into the next.
        Map<String, Object> data = new HashMap<>();
        // Null parts are left out rather than stored as null. Example: tagEvent(ctx, "CTA", "add",
        // null) pushes only eventCategory and eventAction.
        if (category != null) {
            data.put(GTM_EVENT_CATEGORY, category);
        }
        if (action != null) {
            data.put(GTM_EVENT_ACTION, action);
        }
        if (label != null) {
            data.put(GTM_EVENT_LABEL, label);
        }
        // Uses the application context so the TagManager instance is not tied to the caller's
        // Activity.
        TagManager.getInstance(context.getApplicationContext()).getDataLayer().pushEvent(GTM_EVENT, data);
    }

}
