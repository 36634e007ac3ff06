/*
 * In-memory content provider holding settings entries in a static list shared by all instances.
 * Queries build a one-row MatrixCursor per entry by list position and merge these for the
 * all-entries and by-group URIs. Inserts add an entry or, if an equal one exists, update it;
 * updates find one entry by group uid and item id; deletes remove a group or everything. Writes
 * notify observers of the request URI, and every returned cursor watches
 * SettingsMemoryEntity.CONTENT_URI.
 */
package cz.quatano.android.oneapp.addon.settings.auto.observer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addon.settings.common.model.entity.SettingsMemoryEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SettingsContentProvider extends ContentProvider {

    // Path to all data segment
    private static final String PATH_URI_ALL = "all";

    // base URI's for public API
    public static final String AUTHORITY = "cz.quatano.addon.settings.settingsprovider";
    private static final String URI_PREFIX = "content://";
    private static final String URI_SEPARATOR = "/";

    // Match all settings data
    public static final Uri URI_ALL = Uri.parse(URI_PREFIX + AUTHORITY + URI_SEPARATOR + PATH_URI_ALL);

    // Match settings data by groupUID
    public static final Uri URI_GROUP = Uri.parse(URI_PREFIX + AUTHORITY + URI_SEPARATOR + "groupUID");

    // UriMatcher used for URI pattern matching
    private static final int MATCH_ALL = 0;
    private static final int MATCH_BY_POSITION_ID = 1;
    private static final int MATCH_BY_GROUP_ID = 2;

    // Settings data storage
    static List<SettingsMemoryEntity> entities = new CopyOnWriteArrayList<>();

    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, PATH_URI_ALL, MATCH_ALL);
        // The # matches a numeric segment, so all/3 selects the entry at list position 3.
        uriMatcher.addURI(AUTHORITY, PATH_URI_ALL + URI_SEPARATOR + "#", MATCH_BY_POSITION_ID);
        uriMatcher.addURI(AUTHORITY, "groupUID", MATCH_BY_GROUP_ID);
        // Both groupUID and groupUID/<number> map to the group match; the group itself is read
        // from selectionArgs, not from the path.
        uriMatcher.addURI(AUTHORITY, "groupUID" + URI_SEPARATOR + "#", MATCH_BY_GROUP_ID);
    }

    @Nullable
    @Override
    public Cursor query(Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {
        switch (uriMatcher.match(uri)) {
            // Re-enters query with all/i for each position i and merges the one-row cursors in
            // list order; an empty list yields null rather than an empty cursor.
            case MATCH_ALL: synchronized (entities) {
                int length = entities.size();
                if (length == 0) {
                    return null;
                }
                Cursor[] cursors = new Cursor[length];
                for (int i = 0; i < length; i++) {
                    Cursor cursor = query(
                            ContentUris.withAppendedId(uri, i),
                            projection,
                            selection,
                            selectionArgs,
                            sortOrder);
                    cursor.setNotificationUri(getContext().getContentResolver(), SettingsMemoryEntity.CONTENT_URI);
                    cursors[i] = cursor;
                }
                return new MergeCursor(cursors);
            }
            case MATCH_BY_POSITION_ID: {
                int position = (int) ContentUris.parseId(uri);
                String[] newProjection;
                // groupUID is always added to a caller's projection; the set drops duplicates but
                // does not keep the caller's column order.
                if (projection != null) {
                    HashSet<String> projectionSet = new HashSet<>(Arrays.asList(projection));
                    projectionSet.add("groupUID");
                    newProjection = projectionSet.toArray(new String[projectionSet.size()]);
                } else {
                    // With no projection, all seven known columns are returned.
                    newProjection = new String[]{"groupUID", "itemId", "title", "value",
                            "type", "checked", "titleDetail"};
                }
                MatrixCursor matrixCursor = new MatrixCursor(newProjection);
                List<Object> rowData = new ArrayList<>();

                synchronized (entities) {
                    // A position past the end throws NullPointerException, so callers must pass an
                    // index below the list size.
                    if (position >= entities.size()) {
                        throw new NullPointerException();
                    }
                    SettingsMemoryEntity entity = entities.get(position);

                    for (String column : newProjection) {
                        if ("groupUID".equals(column)) {
                            rowData.add(entity.groupId);
                        } else if ("itemId".equals(column)) {
                            rowData.add(entity.itemId);
                        } else if ("title".equals(column)) {
                            rowData.add(entity.title);
                        } else if ("value".equals(column)) {
                            rowData.add(entity.value);
                        } else if ("type".equals(column)) {
                            rowData.add(entity.type);
                        } else if ("checked".equals(column)) {
                            // Stored as 1 for true and 0 for false.
                            rowData.add(entity.isChecked ? 1 : 0);
                        } else if ("titleDetail".equals(column)) {
                            rowData.add(entity.titleDetail);
                        }
                    }
                }
                matrixCursor.addRow(rowData.toArray(new Object[rowData.size()]));
                matrixCursor.setNotificationUri(getContext().getContentResolver(), SettingsMemoryEntity.CONTENT_URI);
                return matrixCursor;
            }
            case MATCH_BY_GROUP_ID: synchronized (entities) {
                // Only selectionArgs[0], the group uid, is used; missing arguments or an empty
                // store yield null.
                if (selectionArgs == null || selectionArgs.length <= 0 || entities.isEmpty()) {
                    return null;
                }

                List<Integer> indexes = new ArrayList<>();

                String groupUID = selectionArgs[0];
                synchronized (entities) {
                    for (int index = 0, length = entities.size(); index < length; index++) {
                        SettingsMemoryEntity entity = entities.get(index);
                        if (entity.groupId.equals(groupUID)) {
                            indexes.add(index);
                        }
                    }
                }

                // Matching positions are collected first, then each is read back through an
                // all/<position> query, so matches at 0 and 4 give a two-row merged cursor.
                if (!indexes.isEmpty()) {
                    final int listSize = indexes.size();
                    Cursor[] cursors = new Cursor[indexes.size()];
                    for (int i = 0; i < listSize; i++) {
                        cursors[i] = query(
                                ContentUris.withAppendedId(URI_ALL, indexes.get(i)),
                                projection,
                                selection,
                                selectionArgs,
                                sortOrder);
                        cursors[i].setNotificationUri(getContext().getContentResolver(), SettingsMemoryEntity.CONTENT_URI);
                    }
                    return new MergeCursor(cursors);
                }
                return null;
            }
            default:
                return null;
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        if (values != null) {
            SettingsMemoryEntity entity = new SettingsMemoryEntity(values);
            // contains relies on SettingsMemoryEntity's equals; an equal entry already stored is
            // updated in place by its group uid and item id instead of being added twice.
            if (!entities.contains(entity)) {
                entities.add(entity);
            } else {
                update(uri, values, null, new String[]{entity.groupId, String.valueOf(entity.itemId)});
            }
        }

        // Observers are notified even when values is null and nothing was stored.
        getContext().getContentResolver().notifyChange(uri, null);
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        int affectedRows = 0;

        synchronized (entities) {
        // Without selectionArgs every entry is removed and counted; with them, only entries whose
        // group uid equals selectionArgs[0] are removed. The copy-on-write iterator walks a
        // snapshot, so removing from the list inside the loop does not disturb it.
        if (selectionArgs == null || entities.isEmpty()) {
            affectedRows = entities.size();
            entities.clear();
        } else {
            String groupUID = selectionArgs[0];
            Iterator<SettingsMemoryEntity> iterator = entities.iterator();
            while (iterator.hasNext()) {
                SettingsMemoryEntity entity = iterator.next();
                if (entity.groupId.equals(groupUID)) {
                    entities.remove(entity);
                    affectedRows++;
                }
            }
        }
        }

        // Observers are notified only when something was removed.
        if (affectedRows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return affectedRows;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        int affectedRows = 0;

        // Needs values plus a group uid and an item id in selectionArgs; otherwise nothing changes
        // and zero is returned.
        if (values == null || selectionArgs == null || selectionArgs.length < 2 || entities.isEmpty()) {
            return affectedRows;
        }

        String groupUID = selectionArgs[0];
        // A non-numeric item id throws NumberFormatException.
        int itemId = Integer.valueOf(selectionArgs[1]);

        for (SettingsMemoryEntity entity : entities) {
            if (entity.groupId.equals(groupUID) && entity.itemId == itemId) {
                entity.fillFromContentValues(values);
                affectedRows++;
                // Only the first matching entry is changed, so the result is at most 1.
                break;
            }
        }

        if (affectedRows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return affectedRows;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return "application/java";
    }

    @Override
    public boolean onCreate() {
        // No setup is needed because the store is a static list created with the class.
        return true;
    }
}
