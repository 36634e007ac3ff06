/*
 * Stores one "remind update" flag in a private preferences file. The setter writes with apply, and
 * the reader returns false while the key is absent, so reading needs no earlier setup.
 */
package cz.quatano.android.oneapp.addonlib.tools.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AddonLibPreferencesUtils {

    private static final String SP_REMIND_UPDATE = "remindUpdate";

    private AddonLibPreferencesUtils() {
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("cz.quatano.android.oneapp.addonlib", Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    public static void setRemindUpdate(boolean value, Context context) {
        // apply updates the in-memory value at once and writes to disk later, so an immediate read
        // sees the new flag.
        getPreferences(context).edit().putBoolean(SP_REMIND_UPDATE, value).apply();
    }

    public static boolean isRemindUpdateRequired(Context context) {
        return getPreferences(context).getBoolean(SP_REMIND_UPDATE, false);
    }
}
