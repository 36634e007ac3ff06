/*
 * Stand-in for the fuel-price phone app (another app) and its favourites and deals providers
 * (de.lansavia.clevertanken.FavoritesProvider, .DealsProvider): holds their rows as that app
 * would; query returns the rows in the given column order, insert appends (a favourite without
 * a type as a station, a deal without its page with the html_url that the fuel-price server
 * replacement gives for the campaign id, as the app keeps them), delete removes the rows whose
 * columns equal the selection arguments ("a = ? AND b = ?").
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

import replacements.CleverTankenReplacement;

public class PhoneAppProvider extends ContentProvider {

    public static final String[] FAVORITE_COLUMNS = {"index", "type", "name", "id"};
    public static final String[] DEAL_COLUMNS = {"id", "html_url", "tankstellen_id", "spritsorte"};

    private String[] mColumns = FAVORITE_COLUMNS;
    private final List<Map<String, Object>> mRows = new ArrayList<>();

    public static class Favorites extends PhoneAppProvider {
    }

    public static class Deals extends PhoneAppProvider {
        public Deals() {
            useColumns(DEAL_COLUMNS);
        }
    }

    /** Registers the app's favourites provider under its authority. */
    public static PhoneAppProvider installFavorites() {
        return Robolectric.setupContentProvider(Favorites.class, "de.lansavia.clevertanken.FavoritesProvider");
    }

    /** Registers the app's deals provider under its authority. */
    public static PhoneAppProvider installDeals() {
        return Robolectric.setupContentProvider(Deals.class, "de.lansavia.clevertanken.DealsProvider");
    }

    void useColumns(String[] columns) {
        mColumns = columns;
    }

    public void addRow(Object... values) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < mColumns.length; i++) {
            row.put(mColumns[i], i < values.length ? values[i] : null);
        }
        mRows.add(row);
    }

    public List<Map<String, Object>> getRows() {
        return mRows;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(mColumns);
        for (Map<String, Object> row : mRows) {
            cursor.addRow(row.values().toArray());
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String column : mColumns) {
            row.put(column, values.get(column));
        }
        // the app keeps a type on each favourite: one written by its id alone is a station
        if (mColumns == FAVORITE_COLUMNS && row.get("type") == null) {
            row.put("type", "gasstation");
        }
        // the app keeps the page of each deal it is given: the one the fuel-price server gives
        if (mColumns == DEAL_COLUMNS && row.get("html_url") == null) {
            row.put("html_url", CleverTankenReplacement.dealPage(String.valueOf(row.get("id"))));
        }
        mRows.add(row);
        return ContentUris.withAppendedId(uri, mRows.size());
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] columns = selection.split(" AND ");
        int deleted = 0;
        for (Iterator<Map<String, Object>> it = mRows.iterator(); it.hasNext(); ) {
            Map<String, Object> row = it.next();
            boolean matches = true;
            for (int i = 0; i < columns.length; i++) {
                String column = columns[i].replace("= ?", "").trim();
                matches &= selectionArgs[i].equals(String.valueOf(row.get(column)));
            }
            if (matches) {
                it.remove();
                deleted++;
            }
        }
        return deleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
