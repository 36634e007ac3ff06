package cz.quatano.android.oneapp.addonlib.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;

/**
 * Class holding API keys for third party services.
 */

public final class ApiKeys {

    /**
     * "AIza" followed by exactly 35 characters, 39 in all. matches() tests the whole string, so
     * any leading or trailing whitespace makes a key invalid.
     */
    private static final String GOOGLE_API_KEYS_VALID_REGEX = "AIza.{35}";

    private static final String OPEN_WEATHER_MAP_API_KEY = "YOUR_OPEN_WEATHER_MAP_API_KEY";

    private static final String FOURSQUARE_API_CLIENT_ID = "YOUR_FOURSQUARE_CLIENT_ID";

    private static final String FOURSQUARE_API_SECRET = "YOUR_FOURSQUARE_CLIENT_SECRET";

    private static String sGoogleApiKey;
    private static String sPremiumGoogleMapsKey;

    private ApiKeys() {
    }

    /**
     * Returns premium Google Maps API key from application meta-data
     *
     * @param context to check in {@link PackageManager}
     * @return current Google Maps API key. Can be null.
     */
    @Nullable
    public static String getPremiumMapsKey(Context context) {
        // The key is looked up again only while the cached value fails the format check, so an
        // absent or malformed key means every call queries PackageManager again.
        if (!isValidGoogleKey(sPremiumGoogleMapsKey)) {
            try {
                Context appContext = context.getApplicationContext();
                PackageManager manager = appContext.getPackageManager();
                ApplicationInfo app =
                        manager.getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
                sPremiumGoogleMapsKey = app.metaData.getString("com.google.android.geo.API_KEY", null);
                // A key that does not match the Google format is dropped, so callers get either a
                // well-formed key or null, never a malformed string.
                if (!isValidGoogleKey(sPremiumGoogleMapsKey)) {
                    sPremiumGoogleMapsKey = null;
                }
            } catch (PackageManager.NameNotFoundException e) {
                sPremiumGoogleMapsKey = null;
            }
        }

        return sPremiumGoogleMapsKey;
    }

    /**
     * Validates Google API key format.
     * <p>
     * the pattern is:
     * the key is 39 characters long and starts with AIza
     *
     * @param premiumMapsKey to validate
     * @return true if key is valid
     */
    public static boolean isValidGoogleKey(@Nullable String premiumMapsKey) {
        return null != premiumMapsKey && premiumMapsKey.matches(GOOGLE_API_KEYS_VALID_REGEX);
    }

    /**
     * Returns ID of client for Foursquare service.
     *
     * @return client ID
     */
    public static String getFoursquareApiClientId() {
        return FOURSQUARE_API_CLIENT_ID;
    }

    /**
     * Returns API key for Foursquare service.
     *
     * @return API key
     */
    public static String getFoursquareApiSecret() {
        return FOURSQUARE_API_SECRET;
    }

    @Nullable
    public static String getGoogleApiKey(Context context) {
        return "YOUR_GOOGLE_API_KEY";
    }

    public static String getOpenWeatherMapApiKey() {
        return OPEN_WEATHER_MAP_API_KEY;
    }
}
