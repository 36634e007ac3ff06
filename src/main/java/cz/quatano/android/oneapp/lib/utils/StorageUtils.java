/*
 * Static helpers that store and read single typed values in one private SharedPreferences file of
 * the application, reached through App.getInstance(). Each save opens a fresh editor, puts one
 * value and calls apply, so the in-memory value changes at once while the disk write happens in
 * the background. Each read returns the given default when the key is absent.
 */
package cz.quatano.android.oneapp.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cz.quatano.android.oneapp.lib.App;

public final class StorageUtils {

    private StorageUtils() {
    }

    private static SharedPreferences getPreferences() {
        return App.getInstance().getSharedPreferences(
                "cz.quatano.android.oneapp.lib",
                Context.MODE_PRIVATE);
    }

    /**
     * Each call makes a new editor, so every save method writes exactly one key.
     */
    private static SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }

    public static void saveString(String uKey, String uValue) {
        getEditor().putString(uKey, uValue).apply();
    }

    public static void saveBoolean(String uKey, boolean uValue) {
        getEditor().putBoolean(uKey, uValue).apply();
    }

    public static void saveInt(String uKey, int uValue) {
        getEditor().putInt(uKey, uValue).apply();
    }

    public static void saveLong(String uKey, long uValue) {
        getEditor().putLong(uKey, uValue).apply();
    }

    public static void saveFloat(String uKey, float uValue) {
        getEditor().putFloat(uKey, uValue).apply();
    }

    /**
     * Reading a key that was saved with a different type makes SharedPreferences throw
     * ClassCastException instead of returning the default.
     */
    public static String getString(String uKey, String uDefValue) {
        return getPreferences().getString(uKey, uDefValue);
    }

    public static boolean getBoolean(String uKey, boolean uDefValue) {
        return getPreferences().getBoolean(uKey, uDefValue);
    }

    public static int getInt(String uKey, int uDefValue) {
        return getPreferences().getInt(uKey, uDefValue);
    }

    public static long getLong(String uKey, long uDefValue) {
        return getPreferences().getLong(uKey, uDefValue);
    }

    public static float getFloat(String uKey, float uDefValue) {
        return getPreferences().getFloat(uKey, uDefValue);
    }
}
