/*
 * Process-wide favourites list, holding gas stations and groups in one ordered list that is stored
 * as JSON in SharedPreferences. A group owns the stations that follow it up to the next group;
 * stations before the first group belong to none. Each change goes through storeFavorites, which
 * renumbers the entries, rebuilds each group's station ids, saves the list and then reloads it
 * from preferences. That reload replaces the held objects with freshly parsed ones.
 */
package de.lansavia.clevertankenlibrary.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import de.lansavia.clevertankenlibrary.tools.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Favoriten {
    public static final String PREFS_NAME = Favoriten.class.getSimpleName();
    public static final String KEY_FAVORITES = "key.favorites";

    private static final String TAG = Favoriten.class.getSimpleName();

    /**
     * Built once; the Context given on the first getInstance call is kept for all later preference
     * access.
     */
    private static Favoriten favoriten;
    private List<FavoriteRecord> mRecord;
    private Context mContext;

    private Favoriten(Context context) {
        mContext = context;
        mRecord = new ArrayList<FavoriteRecord>();

        loadPreferences();
    }

    /**
     * Later calls ignore their context argument. Creation is not synchronized.
     */
    public static Favoriten getInstance(Context context) {
        if (favoriten == null) {
            favoriten = new Favoriten(context);
            return (favoriten);
        } else {
            return (favoriten);
        }

    }

    /**
     * Prüft, ob ein Tankstelle ein Favoritt ist
     */
    public boolean istFavorit(int id) {
        Logger.logMethodCall(TAG, "istFavorit", true);
        Logger.logParameters(TAG, new Object[]{id}, true);

        for (FavoriteRecord record : mRecord) {

            // Only Tankstelle entries are checked; groups never match an id.
            if (record instanceof Tankstelle) {
                if (((Tankstelle) record).getId() == id) {
                    Logger.debug(TAG, "istFavorit: ja");
                    return (true);
                }
            }
        }

        return (false);
    }

    /**
     * Adds a Tankstelle or a Group to Favorite List
     */
    public void favoritHinzufuegen(FavoriteRecord record) {
        Logger.logMethodCall(TAG, "favoritenHinzufuegen");
        // A station is inserted into the ungrouped block, just after the last station before the
        // first group. For example, [T1, T2, G1, T3] puts the new station at 2, giving [T1, T2,
        // new, G1, T3]. An empty list inserts at 0. Other records are appended at the end.
        if (record instanceof Tankstelle) {

            int tankstelleStart = 0;
            int insertPosition = 0;
            for (int i = 0; i < mRecord.size(); i++) {
                FavoriteRecord flag = mRecord.get(i);
                // The indexes set here are interim; storeFavorites renumbers every entry
                // afterwards.
                flag.setIndex(i);

                if (flag instanceof Group) {
                    insertPosition = i;
                    break;
                } else {
                    if (flag instanceof Tankstelle) {
                        tankstelleStart = i + 1;
                    }
                    insertPosition = tankstelleStart;
                }

            }
            Log.d(TAG, insertPosition + "..");
            mRecord.add(insertPosition, record);
        } else {
            mRecord.add(record);
        }

        storeFavorites(mRecord);
    }

    public void deleteGroup(Group record) {
        // The group must be present: indexOf returns -1 otherwise, and remove(-1) throws.
        int index = mRecord.indexOf(record);
        mRecord.remove(index);

        boolean hasGroup = false;
        int insertPos = 0;
        // Stations that followed the deleted group are moved up to the end of the ungrouped block.
        // For example, deleting G1 from [G0, T1, G1, T2, G2] moves T2 to position 0, giving [T2,
        // G0, T1, G2]. The loop stops at the next group.
        for (int i = 0; i < mRecord.size(); i++) {
            FavoriteRecord flag = mRecord.get(i);
            if (i < index) {
                if (!hasGroup) {
                    if (flag instanceof Group) {
                        hasGroup = true;
                        insertPos = i;
                    }
                    if (flag instanceof Tankstelle) {
                        insertPos = i + 1;
                    }
                }
            } else {
                if (flag instanceof Tankstelle) {
                    mRecord.remove(i);
                    mRecord.add(insertPos, flag);
                    insertPos++;
                } else {
                    break;
                }
            }
        }

        storeFavorites(mRecord);

    }

    /**
     * Löscht eine Tankstelle
     */
    public void favoritLoeschen(Tankstelle favoriten) {
        // Locates the entry through Tankstelle's equals, and throws if the station is absent.
        int index = mRecord.indexOf(favoriten);
        mRecord.remove(index);

        storeFavorites(mRecord);
    }

    /**
     * Speichert die Favoriten
     */
    private void saveFavoriten() {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Only @Expose fields are written; commit writes synchronously.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        String json = gson.toJson(mRecord);
        editor.putString(KEY_FAVORITES, json);
        editor.commit();
        Logger.debug(TAG, "gespeicherte favoriten: " + mRecord.size());
    }

    /**
     * lädt die Favoriten
     */
    public void loadPreferences() {

        mRecord = new ArrayList<FavoriteRecord>();
        // The registered RecordDeserializer handles the list type, so the stored entries are
        // turned back into concrete records.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(new TypeToken<List<FavoriteRecord>>() {
                }.getType(), new RecordDeserializer())
                .create();
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = settings.getString(KEY_FAVORITES, "");

        try {
            Type type = new TypeToken<List<FavoriteRecord>>() {
            }.getType();
            mRecord = gson.fromJson(json, type);
            // Gson returns null for the empty default string, so a missing key ends up as an empty
            // list, as malformed JSON does in the catch.
            if (mRecord == null) mRecord = new ArrayList<FavoriteRecord>();
        } catch (JsonSyntaxException e) {
            mRecord = new ArrayList<FavoriteRecord>();
        }
        Logger.debug(TAG, "geladene favoriten: " + mRecord.size());
    }

    public void moveItem(int from, int to) {
        // The target is clamped to the last position, and the two entries are swapped rather than
        // shifted. For example, with 5 entries moveItem(1, 9) swaps 1 and 4. Nothing is saved
        // until storeFavorites runs.
        int toReal = Math.min(to, mRecord.size() - 1);
        FavoriteRecord recordForm = mRecord.get(from);
        FavoriteRecord recordTo = mRecord.get(toReal);
        recordForm.setIndex(toReal);
        recordTo.setIndex(from);
        Collections.swap(mRecord, from, toReal);
    }
    public void storeFavorites(List<FavoriteRecord> records) {
        int index = 0;
        Group lastGroup = null;
        for (FavoriteRecord favoriteRecord : records) {
            // Rebuilds the ownership: each group's id list is cleared, then filled with the ids of
            // the stations after it. Stations before the first group are added to no group.
            favoriteRecord.setIndex(index);
            if (favoriteRecord instanceof Group) {
                lastGroup = (Group) favoriteRecord;
                lastGroup.clearID();
            }
            if (favoriteRecord instanceof Tankstelle) {
                if (lastGroup != null) {
                    lastGroup.addItemID(((Tankstelle) favoriteRecord).getId());
                }
            }
            index++;
        }
        setRecords(records);
    }

    /**
     * Returns the held list itself. Changes to it are not saved until storeFavorites, and after
     * any store the list is replaced, so earlier references go stale.
     */
    public List<FavoriteRecord> getRecords() {
        Log.d(TAG + " GET RECORDS ", "" + mRecord.size());
        return mRecord;
    }

    private void setRecords(List<FavoriteRecord> records) {
        Log.d(TAG + " SET RECORDS ", "" + records.size());
        mRecord = records;
        // Saving and then reloading replaces mRecord with newly parsed objects, so the list passed
        // in is no longer the one held.
        saveFavoriten();
        loadPreferences();
    }

    public List<Group> getGroups() {
        List<Group> groups = new ArrayList<Group>();
        for (FavoriteRecord record : mRecord) {
            if (record instanceof Group) {
                groups.add((Group) record);
            }
        }
        return groups;
    }

    /**
     * Station ids in list order, groups skipped.
     */
    public List<Integer> getFavoriten() {
        List<Integer> favoriten = new ArrayList<Integer>();
        for (FavoriteRecord record : mRecord) {
            if (record instanceof Tankstelle) {
                favoriten.add(((Tankstelle) record).getId());
            }
        }
        return favoriten;
    }

    public int getAnzahlFavoriten() {
        int anzahlFav = 0;
        for (FavoriteRecord record : mRecord) {
            if (record instanceof Tankstelle) {
                anzahlFav++;
            }
        }
        return anzahlFav;
    }

    public void addAll(List<FavoriteRecord> favoriteRecords) {
        // Appended at the end, so stations added here fall under the last group once stored.
        mRecord.addAll(favoriteRecords);
        storeFavorites(mRecord);
    }

    public void clearAll() {
        mRecord.clear();
        storeFavorites(mRecord);
    }
}
