/*
 * Analytics names for call-to-action taps. The first group holds action types and the second holds
 * addon names. tagCta sends one event with category CTA, using the type as the event action and
 * the addon name as the event label.
 */
package cz.quatano.android.oneapp.addonlib.analytics;

import android.content.Context;
import android.support.annotation.NonNull;

public final class CtaNames {

    /**
     * These values become the eventAction field of a CTA event.
     */
    public static final String CTA_ADD = "add";
    public static final String CTA_EDIT = "edit";
    public static final String CTA_DELETE = "delete";
    public static final String CTA_EXPORT = "export";
    public static final String CTA_FILTER = "filter";
    public static final String CTA_USERNAME = "username";
    public static final String CTA_AVATAR = "avatar";
    public static final String CTA_WIDGET = "widget";
    public static final String CTA_UNITS = "units";
    public static final String CTA_TEMEPERATURE = "temperature";
    public static final String CTA_CURRENCY = "currency";
    public static final String CTA_WEB = "web";
    public static final String CTA_NAVIGATE = "navigate";
    public static final String CTA_CALL = "call";
    public static final String CTA_DRIVE_TYPE = "drive type";
    public static final String CTA_MEASURE = "measure";
    public static final String CTA_MEASURE_REACTION = "measure reaction";
    public static final String CTA_ENABLE = "enable";
    public static final String CTA_DISABLE = "disable";
    public static final String CTA_PLAY = "play";
    public static final String CTA_PAUSE = "pause";
    public static final String CTA_FUEL_PRICE_PRIMARY = "fuel price primary";
    public static final String CTA_FUEL_PRICE_SECONDARY = "fuel price secondary";


    /**
     * These values become the eventLabel field, identifying which addon the tap came from.
     */
    public static final String ADDON_NAME_POI = "poi";
    public static final String ADDON_NAME_WEATHER = "weather";
    public static final String ADDON_NAME_APP = "app";
    public static final String ADDON_NAME_CAR = "car";
    public static final String ADDON_NAME_LOGBOOK = "logbook";
    public static final String ADDON_NAME_ACCELERATION = "acceleration";
    public static final String ADDON_NAME_CARPOOLING = "carpooling";
    public static final String ADDON_NAME_GAME = "game";

    private CtaNames() {
    }

    public static void tagCta(Context context, @NonNull String type, String addonName) {

        // Since tagEvent drops null parts, a null addonName sends the event without a label.
        EventNames.tagEvent(context, EventNames.CATEGORY_CTA, type, addonName);
    }
}
