/*
 * Static helpers that keep the app's settings in one private SharedPreferences file named by
 * PREFS_EINSTELLUNGEN. The settings cover the search filter, tracking opt-ins, sort order, the
 * rating-dialog counter, price-alarm state and UI positions. Nearly every reader and writer goes
 * through getPreferences; storeTrackingSettings and storeShouldShowRatingDialog open the same file
 * by name, so all methods share one store. restoreLegacyPreferences moves old values out of the
 * default shared preferences into this file, translating old encodings and deleting each legacy
 * key, so loadSearchFilter and loadSorting only see those values once it has run. Most writes use
 * apply(), which is asynchronous; the migration and the rate counter use commit(), which blocks
 * until written.
 */
package cz.beldavik.oneapp.clevertanken.ct.tools;

import android.content.Context;
import android.content.SharedPreferences;

import cz.beldavik.oneapp.clevertanken.ct.SearchFilter;

import de.lansavia.clevertankenlibrary.backend.BackendCaller;
import de.lansavia.clevertankenlibrary.models.Filter;
import de.lansavia.clevertankenlibrary.models.enums.Spritsorte;
import de.lansavia.clevertankenlibrary.models.enums.SuchMethode;

public class PreferenceManager {

    /**
     * Keys read only from the default shared preferences during migration. Some match keys of the
     * new file ("suchmethode", "username", "password"), but the files are separate, so they never
     * overwrite each other.
     */
    private static final String LEGACY_PREF_SUCHMETHODE = "suchmethode";
    private static final String LEGACY_PREFNAME_USERNAME = "username";
    private static final String LEGACY_PREFNAME_PASSWORD = "password";
    private static final String LEGACY_PREFNAME_FACEBOOK = "facebook";
    /**
     * Old integer sort codes stored under "sortmethode"; restoreLegacyPreferences maps 10, 20, 30
     * and 40 to Filter ids.
     */
    private static final int LEGACY_SORT_DISTANCE = 10;
    private static final int LEGACY_SORT_NAME = 20;
    private static final int LEGACY_SORT_PRICE = 30;
    private static final int LEGACY_SORT_NOTHING = 40;
    /**
     * Old fuel names matched exactly, case included, in restoreLegacyPreferences; e.g. "Normal"
     * becomes Super_E5 and "Super" becomes Super_E10.
     */
    private static final String LEGACY_DIESEL = "Diesel";
    private static final String LEGACY_NORMAL = "Normal";
    private static final String LEGACY_SUPER = "Super";
    private static final String LEGACY_SUPERPLUS = "SuperPlus";
    private static final String LEGACY_AUTOGAS = "Autogas";
    private static final String LEGACY_ERDGAS = "Erdgas";
    private static final String LEGACY_PREF_SPRITSORTE = "benzinsorte";
    private static final String LEGACY_PREF_RADIUS = "suchradius";
    private static final String LEGACY_PREF_ORT = "suchort";
    private static final String LEGACY_SUCHMETHODE_STANDORT = "geo";
    private static final String LEGACY_SUCHMETHODE_FESTGELEGTER_ORT = "fix";
    private static final String LEGACY_PREF_SORTIERUNG = "sortmethode";

    /**
     * Public tracking opt-in keys; the isParticipate readers return true while a key is absent, so
     * participation holds until storeTrackingSettings writes false.
     */
    public static final String PREF_IVW_TEILNAHME = "ivw_teilnahme";
    public static final String PREF_GOOGLE_ANALYTICS_TEILNAHME = "google_analytics_teilnahme";
    public static final String PREF_LOCARTA_TEILNAHME = "locarta_teilnahme";

    private static final String PREF_SUCHMETHODE = "suchmethode";
    /**
     * Read only in loadSearchFilter, when the stored method is FAVORITEN, to choose the underlying
     * location mode; it holds one of the SUCHMETHODE_EX codes below.
     */
    private static final String PREF_SUCHMETHODE_EX = "suchmethode_ex";
    private static final String PREF_RADIUS = "radius";
    private static final String PREF_FILTER_TIME = "filter_time";
    private static final String PREF_SPRITSORTE = "spritsorte";
    private static final String PREF_USERNAME = "username";
    private static final String PREF_PASSWORD = "password";
    private static final String PREF_FESTGELEGTER_ORT = "festgelegter_ort";
    private static final String PREF_ANZAHL_ERGEBNISSE = "anzahl_ergebnisse";
    private static final String PREF_REGISTRATION_ID = "registration_id";
    private static final String PREF_ON_EDIT_MODE = "prefs_on_edit_mode";
    private static final String PREF_SORTIERUNG = "sortierung";
    private static final String PREF_SHOW_RATE_DIALOG = "show_rate_dialog";
    private static final String PREF_RATE_DIALOG_COUNTER = "rate_counter";
    private static final String PREF_VERALTETE = "veraltete";
    private static final String PREF_PRICE_ALARM_PRICE = "pref_price_alarm_price";
    private static final String PREF_PRICE_ALARM_SYNCED = "pref_price_alarm_synced";
    private static final String PREF_PRICE_ALARM_ACTIVE = "pref_price_alarm_active";
    private static final String PREF_PRICE_ALARM_USED_ID_TYPE = "pref_price_alarm_used_id_type";
    private static final String PREF_PRICE_ALARM_ID = "pref_price_alarm_id";
    private static final String PREF_PRICE_ALARM_SPRITSORTE = "pref_price_alarm_spritsorte";
    private static final String PREF_LAST_CALL_TIMESTAMP_ALL_STATIONS = "last_call_timestamp_all_stations";
    private static final String PREF_LAST_CALL_TIMESTAMP_FAVORITES = "last_call_timestamp_favorites";
    private static final String PREF_SELECTED_TAB = "pref_selected_tab";

    /**
     * Result count returned by loadSearchFilter when PREF_ANZAHL_ERGEBNISSE has never been stored.
     */
    private static final int DEFAULT_LIMIT = 5000;

    /**
     * Codes under PREF_SUCHMETHODE_EX; loadSearchFilter treats every value except 1 as the current
     * location.
     */
    private static final int SUCHMETHODE_EX_AKTUELLER_STANDORT = 0;
    private static final int SUCHMETHODE_EX_FESTGELEGTER_ORT = 1;

    private static final String PREFS_CURRENT_PAGE = "prefs_current_position";
    private static final String PREFS_EINSTELLUNGEN = "ct_einstellungen";
    private static final String PREFS_USER_DATA = "user-data";
    private static final String WIDGET_TANKSTELLE = "tankstelle";
    private static final String WIDGET_LAST_LOCATION = "widget_last_location";

    private static final String TAG = PreferenceManager.class.getSimpleName();


    /**
     * Writes all filter fields in one editor, so apply() saves them together. The stored count
     * comes from searchFilter.getLimit(); loadSearchFilter reads every key written here back.
     */
    public static void storeSearchFilter(Context context, SearchFilter searchFilter, int filterLimit) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putLong(PREF_FILTER_TIME, searchFilter.getTime());
        // Stored as the enum's toString() text, and loadSearchFilter finds the method by comparing
        // against that same text. Any change to that text leaves older stored values unmatched.
        editor.putString(PREF_SUCHMETHODE, searchFilter.getSuchmethode().toString());
        editor.putInt(PREF_VERALTETE, searchFilter.getVeralteteAnzeigen());
        editor.putInt(PREF_RADIUS, searchFilter.getRadius());
        editor.putString(PREF_FESTGELEGTER_ORT, searchFilter.getFestgelegterOrt());
        editor.putInt(PREF_SPRITSORTE, searchFilter.getSpritsorte());
        editor.putInt(PREF_ANZAHL_ERGEBNISSE, searchFilter.getLimit());
        editor.apply();
    }

    /**
     * Opens the same file getPreferences uses, so isParticipateIVW, isParticipateGA and
     * isParticipateLocarta read these values.
     */
    public static void storeTrackingSettings(Context context, boolean ivw, boolean ga, boolean loca) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_EINSTELLUNGEN, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREF_IVW_TEILNAHME, ivw);
        editor.putBoolean(PREF_GOOGLE_ANALYTICS_TEILNAHME, ga);
        editor.putBoolean(PREF_LOCARTA_TEILNAHME, loca);
        editor.apply();
    }

    public static boolean isParticipateIVW(Context context) {
        final SharedPreferences preferences = getPreferences(context);
        return preferences.getBoolean(PREF_IVW_TEILNAHME, true);
    }

    public static boolean isParticipateGA(Context context) {
        final SharedPreferences preferences = getPreferences(context);
        return preferences.getBoolean(PREF_GOOGLE_ANALYTICS_TEILNAHME, true);
    }

    public static boolean isParticipateLocarta(Context context) {
        final SharedPreferences preferences = getPreferences(context);
        return preferences.getBoolean(PREF_LOCARTA_TEILNAHME, true);
    }

    /**
     * Builds a fresh SearchFilter and fills each field from storage. Absent keys fall back to time
     * -1, setting 1 for PREF_VERALTETE, radius 5, empty place, current location, Spritsorte.DIESEL
     * and a limit of 5000.
     */
    public static SearchFilter loadSearchFilter(Context context) {
        SearchFilter filter = new SearchFilter();
        final SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            filter.setTime(preferences.getLong(PREF_FILTER_TIME, -1));
            filter.setVeralteteAnzeigen(preferences.getInt(PREF_VERALTETE, 1));
            filter.setRadius(preferences.getInt(PREF_RADIUS, 5));
            filter.setFestgelegterOrt(preferences.getString(PREF_FESTGELEGTER_ORT, ""));
            String suchmethode = preferences.getString(PREF_SUCHMETHODE, SuchMethode.AKTUELLER_STANDORT.toString());
            // Chain of exact text matches. A stored string that equals none of the four methods
            // sets no method, and the SearchFilter keeps whatever its constructor gave it.
            if (suchmethode.equals(SuchMethode.AKTUELLER_STANDORT.toString())) {
                filter.setSuchmethode(SuchMethode.AKTUELLER_STANDORT);
            } else if (suchmethode.equals(SuchMethode.FESTGELEGTER_ORT.toString())) {
                filter.setSuchmethode(SuchMethode.FESTGELEGTER_ORT);
            } else if (suchmethode.equals(SuchMethode.FAVORITEN.toString())) {
                // Suchmethode aus suchmethode_ex setzen, anschließend wird FAVORITEN eingetragen
                final int sucheMethodeEx = preferences.getInt(PREF_SUCHMETHODE_EX, SUCHMETHODE_EX_AKTUELLER_STANDORT);
                // Missing key defaults to 0 and gives AKTUELLER_STANDORT, 1 gives
                // FESTGELEGTER_ORT, and any other value (e.g. 7) also gives AKTUELLER_STANDORT.
                // The call after this block always passes FAVORITEN last.
                if (sucheMethodeEx != SUCHMETHODE_EX_FESTGELEGTER_ORT) {
                    filter.setSuchmethode(SuchMethode.AKTUELLER_STANDORT);
                } else {
                    filter.setSuchmethode(SuchMethode.FESTGELEGTER_ORT);
                }
                filter.setSuchmethode(SuchMethode.FAVORITEN);
            } else if (suchmethode.equals(SuchMethode.KARTE.toString())) {
                filter.setSuchmethode(SuchMethode.KARTE);
            }
            // Fuel is kept as an int id; the next line turns that id into the fuel object, so both
            // fields come from the same stored value.
            filter.setSpritsorte(preferences.getInt(PREF_SPRITSORTE, Spritsorte.DIESEL));
            filter.setCurrentSpritsorte(Spritsorte.getSpritsorteById(filter.getSpritsorte()));
            filter.setLimit(preferences.getInt(PREF_ANZAHL_ERGEBNISSE, DEFAULT_LIMIT));
        }
        return filter;
    }

    /**
     * Moves each legacy setting separately. For each key present in the default preferences, it
     * reads the value, writes the translated value into the settings file with commit(), then
     * removes the legacy key with commit(). Removed keys are not found again, so a second call
     * changes nothing and returns null. It returns the migrated search method, or null when none
     * was stored or the stored text was not recognised.
     */
    public static SuchMethode restoreLegacyPreferences(Context context) {
        SuchMethode returnMode = null;
        final SharedPreferences defaultPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = getPreferences(context).edit();
        boolean containsSuchmethode = defaultPreferences.contains(LEGACY_PREF_SUCHMETHODE);
        boolean containsRadius = defaultPreferences.contains(LEGACY_PREF_RADIUS);
        boolean containsOrt = defaultPreferences.contains(LEGACY_PREF_ORT);
        boolean containsSpritsorte = defaultPreferences.contains(LEGACY_PREF_SPRITSORTE);
        boolean containsSortierung = defaultPreferences.contains(LEGACY_PREF_SORTIERUNG);
        Logger.d(TAG, String.format("enthält suchmethode: %s, enthält radius: %s, enthält ort: %s, " +
                "enthält spritsorte: %s, enthält sortierung: %s", containsSuchmethode, containsRadius,
                containsOrt, containsSpritsorte, containsSortierung));

        if (containsSuchmethode) {
            // "geo" maps to AKTUELLER_STANDORT and "fix" to FESTGELEGTER_ORT. Any other text
            // writes nothing and leaves returnMode null, but the legacy key is still removed
            // below.
            final String suchmethodeLegacy = defaultPreferences.getString(LEGACY_PREF_SUCHMETHODE, LEGACY_SUCHMETHODE_STANDORT);
            Logger.d(TAG, "legacy suchmethode: " + suchmethodeLegacy);

            if (suchmethodeLegacy.equals(LEGACY_SUCHMETHODE_STANDORT)) {
                returnMode = SuchMethode.AKTUELLER_STANDORT;
                editor.putString(PREF_SUCHMETHODE, SuchMethode.AKTUELLER_STANDORT.toString());
            } else if (suchmethodeLegacy.equals(LEGACY_SUCHMETHODE_FESTGELEGTER_ORT)) {
                returnMode = SuchMethode.FESTGELEGTER_ORT;
                editor.putString(PREF_SUCHMETHODE, SuchMethode.FESTGELEGTER_ORT.toString());
            }
            // The same editor serves every block, so each commit() writes all changes pending on
            // it and the new file is up to date before the legacy key is deleted.
            editor.commit();
            final SharedPreferences.Editor defaultPrefEditor = defaultPreferences.edit();
            defaultPrefEditor.remove(LEGACY_PREF_SUCHMETHODE);
            defaultPrefEditor.commit();
        }
        if (containsRadius) {
            // The old radius was a string and is parsed with Integer.parseInt; non-numeric text
            // throws NumberFormatException, which ends the method before any later legacy key is
            // handled.
            final String radiusLegacy = defaultPreferences.getString(LEGACY_PREF_RADIUS, "5");
            Logger.d(TAG, "legacy radius: " + radiusLegacy);

            int radiusLegacyInt = Integer.parseInt(radiusLegacy);
            // Upper bound only: "50" becomes 25, "10" stays 10, and zero or negative values pass
            // through unchanged.
            if (radiusLegacyInt > 25) {
                // Radius auf höchstens 25 begrenzen
                radiusLegacyInt = 25;
            }

            editor.putInt(PREF_RADIUS, radiusLegacyInt);
            editor.commit();
            final SharedPreferences.Editor defaultPrefEditor = defaultPreferences.edit();
            defaultPrefEditor.remove(LEGACY_PREF_RADIUS);
            defaultPrefEditor.commit();
        }
        if (containsOrt) {
            final String ortLegacy = defaultPreferences.getString(LEGACY_PREF_ORT, "");
            Logger.d(TAG, "legacy ort: " + ortLegacy);

            // The place name is copied as is, and an empty legacy string stays empty.
            editor.putString(PREF_FESTGELEGTER_ORT, ortLegacy);
            editor.commit();
            final SharedPreferences.Editor defaultPrefEditor = defaultPreferences.edit();
            defaultPrefEditor.remove(LEGACY_PREF_ORT);
            defaultPrefEditor.commit();
        }

        if (containsSpritsorte) {
            final String spritsorteLegacy = defaultPreferences.getString(LEGACY_PREF_SPRITSORTE, "Diesel");
            Logger.d(TAG, "legacy spritsorte: " + spritsorteLegacy);
            Spritsorte spritsorte = null;
            // Exact match on the old fuel name. An unknown name leaves spritsorte null, so nothing
            // is written, yet the legacy key is still deleted and that setting is lost.
            if (spritsorteLegacy.equals(LEGACY_DIESEL)) {
                spritsorte = Spritsorte.Diesel;
            } else if (spritsorteLegacy.equals(LEGACY_NORMAL)) {
                spritsorte = Spritsorte.Super_E5;
            } else if (spritsorteLegacy.equals(LEGACY_SUPER)) {
                spritsorte = Spritsorte.Super_E10;
            } else if (spritsorteLegacy.equals(LEGACY_SUPERPLUS)) {
                spritsorte = Spritsorte.SuperPlus;
            } else if (spritsorteLegacy.equals(LEGACY_AUTOGAS)) {
                spritsorte = Spritsorte.Autogas;
            } else if (spritsorteLegacy.equals(LEGACY_ERDGAS)) {
                spritsorte = Spritsorte.Erdgas;
            }
            if (spritsorte != null) {
                // Stores the fuel's int value, the same id format loadSearchFilter reads with
                // getInt.
                editor.putInt(PREF_SPRITSORTE, spritsorte.getValue());
                editor.commit();
            }
            final SharedPreferences.Editor defaultPrefEditor = defaultPreferences.edit();
            defaultPrefEditor.remove(LEGACY_PREF_SPRITSORTE);
            defaultPrefEditor.commit();
        }
        if (containsSortierung) {
            // Legacy sort codes: 10 gives DISTANZ, 20 ALPHABET, 30 PREIS, 40 MAGIC. newSorting
            // starts at MAGIC, so any other code also ends as MAGIC.
            final int suchmethodeLegacy = defaultPreferences.getInt(LEGACY_PREF_SORTIERUNG, LEGACY_SORT_NOTHING);
            Logger.d(TAG, "legacy sortierung: " + suchmethodeLegacy);

            int newSorting = Filter.MAGIC.getId();

            if (suchmethodeLegacy == LEGACY_SORT_NOTHING) {
                newSorting = Filter.MAGIC.getId();
            } else if (suchmethodeLegacy == LEGACY_SORT_PRICE) {
                newSorting = Filter.PREIS.getId();
            } else if (suchmethodeLegacy == LEGACY_SORT_NAME) {
                newSorting = Filter.ALPHABET.getId();
            } else if (suchmethodeLegacy == LEGACY_SORT_DISTANCE) {
                newSorting = Filter.DISTANZ.getId();
            }

            // Written under the unprefixed key, the one loadSorting(context) reads via the empty
            // prefix.
            editor.putInt(PREF_SORTIERUNG, newSorting);
            editor.commit();

            final SharedPreferences.Editor defaultPrefEditor = defaultPreferences.edit();
            defaultPrefEditor.remove(LEGACY_PREF_SORTIERUNG);
            defaultPrefEditor.commit();
        }

        // Benutzerdaten
        final boolean containsUsername = defaultPreferences.contains(LEGACY_PREFNAME_USERNAME);
        final boolean containsPassword = defaultPreferences.contains(LEGACY_PREFNAME_PASSWORD);
        final boolean containsFacebook = defaultPreferences.contains(LEGACY_PREFNAME_FACEBOOK);
        Logger.d(TAG, "contains: " + containsUsername + "," + containsPassword + "," + containsFacebook);

        if (containsUsername) {
            // Benutzername
            final String username = defaultPreferences.getString(LEGACY_PREFNAME_USERNAME, "");
            Logger.d(TAG, "legacy username: " + username);

            final SharedPreferences.Editor defaultPrefEditor = defaultPreferences.edit();
            defaultPrefEditor.remove(LEGACY_PREFNAME_USERNAME);
            defaultPrefEditor.commit();
        }

        if (containsPassword) {
            // Passwort
            Logger.d(TAG, "legacy password found");

            final SharedPreferences.Editor defaultPrefEditor = defaultPreferences.edit();
            defaultPrefEditor.remove(LEGACY_PREFNAME_PASSWORD);
            defaultPrefEditor.commit();
        }

        if (containsFacebook) {
            // Benutzerdaten
            final SharedPreferences.Editor defaultPrefEditor = defaultPreferences.edit();
            defaultPrefEditor.remove(LEGACY_PREFNAME_FACEBOOK);
            defaultPrefEditor.commit();
        }

        // Only the search-method block assigns returnMode; the other migrated settings are not
        // reported to the caller.
        return returnMode;
    }

    /**
     * Returns the empty string when no id has been stored yet.
     */
    public static String getRegistrationId(Context context) {
        final SharedPreferences preferences = getPreferences(context);
        return preferences.getString(PREF_REGISTRATION_ID, "");
    }

    public static void storeRegistrationId(Context context, String registrationId) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(PREF_REGISTRATION_ID, registrationId);
        editor.apply();
    }

    public static void storeCurrentPage(Context context, int position) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(PREFS_CURRENT_PAGE, position);
        editor.apply();
    }

    /**
     * Position 0 when nothing has been stored.
     */
    public static int getCurrentPage(Context context) {
        return getPreferences(context).getInt(PREFS_CURRENT_PAGE, 0);
    }

    public static boolean isInEditMode(Context context) {
        return getPreferences(context).getBoolean(PREF_ON_EDIT_MODE, false);
    }

    public static void saveEditMode(Context context, boolean isInEditMode) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(PREF_ON_EDIT_MODE, isInEditMode);
        editor.apply();
    }

    /**
     * Forwards with an empty prefix, so the plain key is used, the same key the migration writes.
     */
    public static void storeSorting(Context context, int sorting) {
        storeSorting(context, "", sorting);
    }

    public static int loadSorting(Context context) {
        return loadSorting(context, "");
    }

    /**
     * The prefix is prepended to the key, so each prefix keeps its own sort order; e.g. prefix
     * "fav_" stores under "fav_sortierung", separate from "sortierung".
     */
    public static void storeSorting(Context context, String prefix, int sorting) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(prefix + PREF_SORTIERUNG, sorting);
        editor.apply();
    }

    public static int loadSorting(Context context, String prefix) {
        // Falls back to Filter.MAGIC's id for any prefix that was never stored.
        return getPreferences(context).getInt(prefix + PREF_SORTIERUNG, Filter.MAGIC.getId());
    }

    /**
     * Favorites and all stations keep separate timestamps. With none stored, the current time is
     * returned, so elapsed time computed from it starts near zero.
     */
    public static long getLastCallTime(Context context, boolean isFavorite) {
        return getPreferences(context).getLong(isFavorite ? PREF_LAST_CALL_TIMESTAMP_FAVORITES : PREF_LAST_CALL_TIMESTAMP_ALL_STATIONS, System.currentTimeMillis());
    }

    /**
     * Records the current time under the key chosen by isFavorite; getLastCallTime reads the same
     * key.
     */
    public static void storeLastCallTime(Context context, boolean isFavorite) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putLong(isFavorite ? PREF_LAST_CALL_TIMESTAMP_FAVORITES : PREF_LAST_CALL_TIMESTAMP_ALL_STATIONS, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Opens the settings file by name, the same file getShouldShowRatingDialog reads through
     * getPreferences.
     */
    public static void storeShouldShowRatingDialog(Context context, boolean show) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_EINSTELLUNGEN, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREF_SHOW_RATE_DIALOG, show);
        editor.apply();
    }

    /**
     * Defaults to true, so the dialog counts as allowed until false has been stored.
     */
    public static boolean getShouldShowRatingDialog(Context context) {
        return getPreferences(context).getBoolean(PREF_SHOW_RATE_DIALOG, true);
    }

    public static int getRateCounter(Context context) {
        return getPreferences(context).getInt(PREF_RATE_DIALOG_COUNTER, 0);
    }

    /**
     * Reads the current count (0 if absent) and writes it plus one, e.g. 3 becomes 4. commit()
     * saves it synchronously, so a following getRateCounter sees the new value.
     */
    public static void increaseRateCounter(Context context) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_RATE_DIALOG_COUNTER, preferences.getInt(PREF_RATE_DIALOG_COUNTER, 0) + 1);
        editor.commit();
    }

    /**
     * Single source of the settings file, opened private to the app; every keyed value in this
     * class except the legacy ones lives here.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_EINSTELLUNGEN, Context.MODE_PRIVATE);
    }

    /**
     * Sets the counter back to 0 synchronously with commit().
     */
    public static void resetRateCounter(Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(PREF_RATE_DIALOG_COUNTER, 0);
        editor.commit();
    }

    public static void storePriceAlarmPrice(Context context, float price) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putFloat(PREF_PRICE_ALARM_PRICE, price);
        editor.apply();
    }

    /**
     * Returns 0.01 when no alarm price has been stored.
     */
    public static float loadPriceAlarmPrice(Context context) {
        return getPreferences(context).getFloat(PREF_PRICE_ALARM_PRICE, 0.01f);
    }

    public static void storePriceAlarmSynced(Context context, boolean synced) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(PREF_PRICE_ALARM_SYNCED, synced);
        editor.apply();
    }

    /**
     * False until storePriceAlarmSynced writes true.
     */
    public static boolean loadPriceAlarmSynced(Context context) {
        return getPreferences(context).getBoolean(PREF_PRICE_ALARM_SYNCED, false);
    }

    public static void storePriceAlarmActive(Context context, boolean active) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(PREF_PRICE_ALARM_ACTIVE, active);
        editor.apply();
    }

    /**
     * False until storePriceAlarmActive writes true.
     */
    public static boolean loadPriceAlarmActive(Context context) {
        return getPreferences(context).getBoolean(PREF_PRICE_ALARM_ACTIVE, false);
    }

    /**
     * Saves three values together: the BackendCaller's id type as its int id, its device id, and
     * the given fuel id. removeIDMigrationInformation deletes exactly these three keys.
     */
    public static void storeIDMigrationInformation(Context context, BackendCaller b, int currentSpritsorte) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(PREF_PRICE_ALARM_USED_ID_TYPE, b.getUsedIdType().getId());
        editor.putString(PREF_PRICE_ALARM_ID, b.getDeviceId());
        editor.putInt(PREF_PRICE_ALARM_SPRITSORTE, currentSpritsorte);
        editor.apply();
    }

    public static void removeIDMigrationInformation(Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.remove(PREF_PRICE_ALARM_USED_ID_TYPE);
        editor.remove(PREF_PRICE_ALARM_ID);
        editor.remove(PREF_PRICE_ALARM_SPRITSORTE);
        editor.apply();
    }

    /**
     * Chains edit, put and apply in one statement; loadSelectedTab reads the same key.
     */
    public static void storeSelectedTab(Context context, int position) {
        final SharedPreferences preferences = getPreferences(context);
        preferences.edit().putInt(PREF_SELECTED_TAB, position).apply();
    }

    public static int loadSelectedTab(Context context) {
        // -1 marks that no tab has been stored.
        return getPreferences(context).getInt(PREF_SELECTED_TAB, -1);
    }

}
