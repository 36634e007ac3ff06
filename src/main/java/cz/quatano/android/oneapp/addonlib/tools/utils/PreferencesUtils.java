package cz.quatano.android.oneapp.addonlib.tools.utils;

import android.content.SharedPreferences;
import android.support.annotation.Nullable;

public final class PreferencesUtils {

    private PreferencesUtils() {
    }

    //region Long

    /**
     * Puts to the editor {@link Long} value represented by given {@link Double}. If passed value is
     * {@code null}, key will be removed.
     *
     * @param editor {@link SharedPreferences.Editor} where to put the value.
     * @param key    preference key where value will be saved.
     * @param value  {@link Double} value to be represented as {@link Long}.
     * @return editor with put value.
     */
    public static SharedPreferences.Editor putDouble(SharedPreferences.Editor editor, String key, @Nullable Double value) {
        return putLong(editor, key, value == null ? null : Double.doubleToRawLongBits(value));
    }

    /**
     * Gets stored value and as {@code double}.
     *
     * @param prefs where is key stored.
     * @param key   preference key to be retrieved.
     * @return null if not contained, stored value otherwise.
     */
    @Nullable
    public static Double getDouble(SharedPreferences prefs, String key) {

        // check if key is already saved
        Long longValue = getLong(prefs, key);
        if (longValue != null) {
            // value is saved, than return it
            return Double.longBitsToDouble(longValue);
        }

        // value is not saved, this is default value
        return null;
    }
    //endregion


    /**
     * Gets stored value .
     *
     * @param prefs where is key stored.
     * @param key   preference key to be retrieved.
     * @return null if not contained, stored value otherwise.
     */
    @Nullable
    public static Long getLong(SharedPreferences prefs, String key) {

        // check if key is already saved
        if (prefs.contains(key)) {
            return prefs.getLong(key, 0);
        }

        // value is not saved, this is default value
        return null;
    }

    /**
     * Puts {@link Long} value saved in preference editor under given key. If
     * {@code value} is null, key is removed from editor.
     *
     * @param editor where {@code value} is stored.
     * @param key    preference key associated with value in editor.
     * @param value  to be saved with given key or null to remove.
     * @return edited editor.
     */
    public static SharedPreferences.Editor putLong(SharedPreferences.Editor editor, String key, @Nullable Long value) {
        if (value != null) {
            return editor.putLong(key, value);
        }

        return editor.remove(key);
    }
}
