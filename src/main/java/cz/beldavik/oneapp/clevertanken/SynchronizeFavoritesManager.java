/*
 * Mirrors favorite stations and groups between a content provider and the library's Favoriten
 * store, choosing the regular or debug URI from a flag. synchronize loads the store, reads all
 * provider rows, clears the store and refills it with records built from those rows. The add and
 * remove methods write single station ids to the provider without touching the store. Exceptions
 * are logged and swallowed.
 */
package cz.beldavik.oneapp.clevertanken;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cz.beldavik.oneapp.clevertanken.ct.tools.Logger;

import de.lansavia.clevertankenlibrary.models.FavoriteRecord;
import de.lansavia.clevertankenlibrary.models.Favoriten;
import de.lansavia.clevertankenlibrary.models.Group;
import de.lansavia.clevertankenlibrary.models.Tankstelle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SynchronizeFavoritesManager {

    private static final String TAG = SynchronizeFavoritesManager.class.getSimpleName();

    private static final String KEY_ID = "id";

    private static final String URI_FAVORITES =
            "content://de.lansavia.clevertanken.FavoritesProvider/favorites";
    private static final String URI_FAVORITES_DEBUG =
            "content://de.lansavia.clevertanken.FavoritesProvider.debug/favorites";

    /**
     * These positions assume the null-projection query returns index, type, name and id in that
     * order.
     */
    private static final int COL_INDEX_INDEX = 0;
    private static final int COL_INDEX_TYPE = 1;
    private static final int COL_INDEX_NAME = 2;
    private static final int COL_INDEX_ID = 3;

    public static void synchronize(Context context, boolean debugMode) {
        try {
            Favoriten favoriten = Favoriten.getInstance(context.getApplicationContext());
            favoriten.loadPreferences();
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(Uri.parse((debugMode ? URI_FAVORITES_DEBUG :
                            URI_FAVORITES)),

                    null,
                    null,
                    null,
                    null);
            // With a null cursor the store keeps what loadPreferences loaded.
            if (cursor != null) {

                List<FavoriteRow> favoriteRows;
                // The finally closes the cursor even when a row fails to parse. Such a failure
                // skips clearAll, so the store stays as loaded.
                try {
                    favoriteRows = readFromCursor(cursor);
                } finally {
                    cursor.close();
                }
                favoriten.clearAll();

                List<FavoriteRecord> favoriteRecords = new ArrayList<>(favoriteRows.size());
                for (FavoriteRow favoriteRow : favoriteRows) {
                    // Group rows keep only the name and station rows only the id; records are
                    // added in cursor order.
                    if (favoriteRow.type == Type.GROUP) {
                        Group group = new Group();
                        group.setName(favoriteRow.name);
                        favoriteRecords.add(group);
                    } else if (favoriteRow.type == Type.GASSTATION) {
                        Tankstelle station = new Tankstelle();
                        station.setId(favoriteRow.id);
                        favoriteRecords.add(station);
                    }
                }
                favoriten.addAll(favoriteRecords);
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    public static boolean addFavoriteTankstelle(Context context, Tankstelle tankstelle,
            boolean debugMode) {
        ContentValues values = new ContentValues();
        values.put(KEY_ID, tankstelle.getId());
        try {
            ContentResolver resolver = context.getContentResolver();
            // Success means only that insert did not throw; the returned URI is not checked.
            resolver.insert(Uri.parse((debugMode ? URI_FAVORITES_DEBUG : URI_FAVORITES)), values);
            return true;
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }
        return false;
    }

    public static boolean removeFavoriteTankstelle(Context context, Tankstelle tankstelle,
            boolean debugMode) {
        try {
            ContentResolver resolver = context.getContentResolver();
            // Deletes every row with the station's id and reports true even when nothing matched,
            // as the delete count is not read.
            resolver.delete(Uri.parse((debugMode ? URI_FAVORITES_DEBUG : URI_FAVORITES)),
                    "id = ?",
                    new String[] { String.valueOf(tankstelle.getId()) });
            return true;
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }
        return false;
    }

    private static List<FavoriteRow> readFromCursor(Cursor cursor) {

        ArrayList<FavoriteRow> saved = new ArrayList<>();

        while (cursor.moveToNext()) {
            FavoriteRow row = new FavoriteRow();
            row.index = cursor.getInt(COL_INDEX_INDEX);
            row.type = Type.valueOf(cursor.getString(COL_INDEX_TYPE).toUpperCase(Locale.ROOT));
            row.name = cursor.getString(COL_INDEX_NAME);
            row.id = cursor.getInt(COL_INDEX_ID);

            saved.add(row);
        }

        return saved;
    }

    private static enum Type {
        GASSTATION,
        GROUP
    }

    /**
     * A plain holder for one provider row before it is turned into a Group or Tankstelle.
     */
    private static class FavoriteRow {
        private int index;
        private Type type;
        private String name;
        private int id;
    }
}
