package cz.quatano.android.oneapp.addonlib.tools.utils;

import android.content.Context;
import android.graphics.Typeface;

import cz.quatano.android.oneapp.addonlib.R;

import java.util.Hashtable;

/**
 * Util class that holds all fonts names. If there is any change to made, any change the Strings.xml
 * is be sufficient.
 */
public final class Fonts {

    /**
     * Cache for fonts that were needed at least one in entire application lifecycle.
     */
    private static final Hashtable<String, Typeface> sCache = new Hashtable<>();

    private Fonts() {
        // prevent object creation
    }

    /**
     * @param c context for accessing resources.
     * @return Font path for light font. Relative to assets folder.
     */
    public static String LIGHT(Context c) {
        // The path comes from string resources, so it can be changed without touching code.
        return c.getString(R.string.font_light);
    }

    /**
     * @param c context for accessing resources.
     * @return Font path for medium font. Relative to assets folder.
     */
    public static String MEDIUM(Context c) {
        return c.getString(R.string.font_medium);
    }

    /**
     * @param c context for accessing resources.
     * @return Font path for bold font. Relative to assets folder.
     */
    public static String BOLD(Context c) {
        return c.getString(R.string.font_bold);
    }


    /**
     * Obtains instance of {@link Typeface} from cache.
     *
     * @param context for access to assets.
     * @param path    font path that was obtained by any from this class' getters.
     * @return instance of {@link Typeface} created from requested font or from cache
     * if it was created in past.
     */
    public static Typeface getTypeface(Context context, String path) {
        // The lock makes the check-then-put atomic, so each path creates its Typeface at most
        // once.
        synchronized (sCache) {
            // The cache key is the path string, and entries are never removed for the life of the
            // process.
            if (!sCache.containsKey(path)) {
                // If the asset is missing, createFromAsset throws and nothing is cached, so the
                // next call tries again.
                sCache.put(path, Typeface.createFromAsset(context.getAssets(), path));
            }

            return sCache.get(path);
        }
    }

    public static String WEATHER(Context mContext) {
        return mContext.getString(R.string.font_weather);
    }
}
