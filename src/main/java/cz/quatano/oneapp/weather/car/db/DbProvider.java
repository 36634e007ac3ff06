/*
 * Exposes a single SQLite table, weather_cache, as a content provider, using the database helper
 * held by the Application instance. Each entry point first checks for a context and a helper and
 * returns null, 0 or an empty array when either is missing. Writes that change rows call
 * notifyChange on the caller's URI, and query cursors register that URI, so observers see
 * refreshed data. Delete turns an all-digits last path segment into an _id condition through
 * updateQuery. applyBatch runs the base class's per-operation dispatch inside one transaction, so
 * a batch commits or rolls back as a whole.
 */
package cz.quatano.oneapp.weather.car.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cz.quatano.oneapp.weather.Application;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Weather ContentProvider.
 * 
 * SQL DB with a single table storing the cached weather data.
 */
public class DbProvider extends ContentProvider {

    private static final String URI_SEPARATOR = "/";
    private static final String URI_PREFIX = "content://";

    public static final String COLUMN_ID = "_id";
    public static final String AUTHORITY = "cz.quatano.addon.content.weather";
    static final String SERVICE_WEATHER = "weather";
    public static final Uri WEATHER_URI = Uri.parse(URI_PREFIX + AUTHORITY  + URI_SEPARATOR + SERVICE_WEATHER);

    // Service URIs
    static final int URI_WEATHER_VERSION = 1;


    /**
     * With NO_MATCH as the root code, match returns -1 for any URI except the weather path, which
     * returns URI_WEATHER_VERSION.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI(AUTHORITY, SERVICE_WEATHER,     URI_WEATHER_VERSION);
    }


    /**
     * @return URI for query to data service
     */
    public static Uri getUri(@Nullable Long id) {
        Uri.Builder builder = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY);
        if (id != null) {
            builder.appendPath(Long.toString(id));
        }

        return builder.build();
    }


    @Override
    public boolean onCreate() {
        // Nothing is opened here; each call fetches the helper from Application on demand.
        return true;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (getContext() == null || ((getDbHelper()) == null)) {
            return null;
        }

        // Grouping and having are passed as null, and the URI only supplies the table name.
        Cursor cur = getDbHelper().getWritableDatabase().query(getTableName(uri), projection, selection, selectionArgs, null, null, sortOrder);
        if (cur != null) {
            // Lets this cursor's observers hear the notifyChange calls that insert, update and
            // delete make on the same URI.
            cur.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cur;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        if (getContext() == null || ((getDbHelper()) == null)) {
            return null;
        }

        long rowId = getDbHelper().getWritableDatabase().insert(getTableName(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure, so this path returns null and sends no
        // notification.
        if (rowId < 0) {
            return null;
        }

        getContext().getContentResolver().notifyChange(uri, null, false);
        return getUri(rowId);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        if (getContext() == null || ((getDbHelper()) == null)) {
            return 0;
        }

        String where = selection;
        String lastSegment = uri.getLastPathSegment();
        // For .../weather/5 with a null selection, the where clause becomes "_id = 5". For
        // .../weather the segment is not digits, so the selection is used unchanged.
        if (!TextUtils.isEmpty(lastSegment) && TextUtils.isDigitsOnly(lastSegment)) {
            where = updateQuery(uri, selection == null ? "" : selection);
        }

        int rowCount = getDbHelper().getWritableDatabase().delete(getTableName(uri), where, selectionArgs);
        // Observers are notified only when at least one row was removed.
        if (rowCount > 0) {
            getContext().getContentResolver().notifyChange(uri, null, false);
        }

        return rowCount;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (getContext() == null || ((getDbHelper()) == null)) {
            return 0;
        }

        // Unlike delete, the selection is passed through without an _id condition from the URI.
        int rowCount = getDbHelper().getWritableDatabase().update(getTableName(uri), values, selection, selectionArgs);
        if (rowCount > 0) {
            getContext().getContentResolver().notifyChange(uri, null, false);
        }

        return rowCount;
    }


    /**
     * Creates WHERE condition from the URI and the given selection.
     *
     * @param uri The URI to query.
     * @param selection If non-null, selection part of query. {@code selection + selectionArgs}
     *            is the SQL {@code WHERE} clause.
     * @return WHERE condition string
     */
    @Nullable
    public String updateQuery(Uri uri, @Nullable String selection) {
        // A null selection yields null, which is why delete passes "" so the id condition is still
        // built.
        if (selection == null) {
            return null;
        }

        // if last segment of URI contains ID - include ID condition
        String mWhere = uri.getLastPathSegment();
        // Any non-empty last segment becomes an _id condition here, so delete checks for digits
        // before calling.
        if (!TextUtils.isEmpty(mWhere)) {
            mWhere = COLUMN_ID + " = " + uri.getLastPathSegment();
            if (!TextUtils.isEmpty(selection)) {
                // The parentheses keep an OR inside the selection from escaping the id condition,
                // for example "_id = 5 AND (a=1 OR b=2)".
                mWhere += " AND " + "(" + selection + ")";
            }
        } else {
            mWhere = selection;
        }

        return mWhere;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Wraps {@code super.applyBatch()} in a transaction. On failure the transaction is rolled
     * back and an empty result is returned.
     */
    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        if (getContext() == null || ((getDbHelper()) == null)) {
            return new ContentProviderResult[0];
        }

        // Starts empty, so the early return and the failure path both give a zero-length array.
        ContentProviderResult [] result = {};

        SQLiteDatabase db = getDbHelper().getWritableDatabase();

        if (db == null) {
            return result;
        }

        // commit in transaction
        db.beginTransaction();
        try {
            // The base class dispatches each operation to this provider's insert, update or
            // delete, which all use the same helper's writable database, so they run inside this
            // transaction.
            result = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // The exception is logged and not rethrown, and because setTransactionSuccessful was
            // skipped, endTransaction rolls back the changes.
            Timber.e(e, "Exception when applying batch - rollback");
        } finally {
            db.endTransaction();
        }

        return result;
    }

    @Nullable
    private SQLiteOpenHelper getDbHelper() {
        // Returns null while the Application instance is not set, which makes every operation take
        // its early return.
        return (Application.getInstance() != null) ?
                Application.getInstance().getDbHelper() : null;
    }

    private String getTableName(Uri uri) {
        // This is the only table, whatever path the URI has.
        return "weather_cache";
    }
}
