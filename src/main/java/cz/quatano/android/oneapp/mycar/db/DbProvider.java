/*
 * Exposes the two mycar tables through a ContentProvider. Each URI is matched to a table name, and
 * query, insert, update and delete run against the one SQLiteOpenHelper built in onCreate. Reads
 * register their URI for change notification, and successful writes notify that same URI, so
 * observers of a table see its changes. applyBatch wraps a batch of these calls in one database
 * transaction.
 */
package cz.quatano.android.oneapp.mycar.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Content provider backed by the mycar SQLite database.
 */
public class DbProvider extends ContentProvider {

    private static final String DB_NAME = "mycar";
    private static final int DB_VERSION = 2;

    private static final String URI_PREFIX = "content://";
    private static final String URI_SEPARATOR = "/";

    public static final String AUTHORITY = "cz.quatano.addon.content.mycar";
    private static final String SERVICE_CAR_PROBLEMS = "service_car_problems";
    private static final String SERVICE_CAR_GAUGE_SETTINGS = "service_car_gauge_settings";
    public static final Uri SERVICE_CAR_PROBLEMS_CONTENT_URI
            = Uri.parse(URI_PREFIX + AUTHORITY + URI_SEPARATOR + SERVICE_CAR_PROBLEMS);
    public static final Uri GAUGE_CAR_SETTINGS_CONTENT_URI
            = Uri.parse(URI_PREFIX + AUTHORITY + URI_SEPARATOR + SERVICE_CAR_GAUGE_SETTINGS);

    private static final int URI_CAR_PROBLEMS = 0;
    private static final int URI_CAR_GAUGE_SETTINGS = 1;

    /**
     * Only the two bare paths are registered, with no id pattern. A URI with an appended row id,
     * such as one returned by insert, matches NO_MATCH, and getTableName rejects it.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI(AUTHORITY, SERVICE_CAR_PROBLEMS, URI_CAR_PROBLEMS);
        uriMatcher.addURI(AUTHORITY, SERVICE_CAR_GAUGE_SETTINGS, URI_CAR_GAUGE_SETTINGS);
    }

    SQLiteOpenHelper mDbHelper;

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper opens the database only on the first getWritableDatabase call, so this
        // just builds the helper. Until onCreate runs, getDbHelper returns null.
        mDbHelper = new SQLiteOpenHelper(getContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(CarVehicleStateEntity.TABLE_CREATE);
                db.execSQL(CarGaugeSettingsEntity.TABLE_CREATE);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // DB_VERSION is 2, so any upgrade arrives here with newVersion 2 and creates only
                // the gauge settings table; the vehicle state table is left as it is.
                if(newVersion==2) {
                    db.execSQL(CarGaugeSettingsEntity.TABLE_CREATE);
                }
            }
        };
        return true;
    }

    private String getTableName(@NonNull Uri uri) {
        switch (uriMatcher.match(uri)) {
            case URI_CAR_PROBLEMS:
                return CarVehicleStateEntity.TABLE_NAME;
            case URI_CAR_GAUGE_SETTINGS:
                return CarGaugeSettingsEntity.TABLE_NAME;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Reads also go through the writable database. The group-by and having arguments are
        // always null.
        Cursor c = getDbHelper().getWritableDatabase().query(getTableName(uri), projection, updateQuery(uri, selection), selectionArgs, null, null, sortOrder);
        if(c != null) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rows = getDbHelper().getWritableDatabase().update(getTableName(uri), values, updateQuery(uri, selection), selectionArgs);
        // Notifies only when at least one row changed. The false argument means the change is not
        // marked for network sync.
        if(rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null, false);
        }
        return rows;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = getDbHelper().getWritableDatabase().insert(getTableName(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure, which is reported as a null URI with no
        // notification. On success the new row id is appended, so id 7 gives
        // .../service_car_problems/7.
        if(id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null, false);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rows = getDbHelper().getWritableDatabase().delete(getTableName(uri), updateQuery(uri, selection), selectionArgs);
        if(rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null, false);
        }
        return rows;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Returns the selection unchanged. query, update and delete all pass their selection through
     * here before use.
     */
    @Nullable
    public String updateQuery(Uri uri, @Nullable String query) {
        return query;
    }

    /**
     * Runs the whole batch in one transaction. Any exception rolls the transaction back and
     * is passed on to the caller as OperationApplicationException, the one the callers catch.
     */
    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // Returns an empty result rather than throwing when there is no context, helper or
        // database.
        if (getContext() == null || getDbHelper() == null) return new ContentProviderResult[0];
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        if (db == null) return new ContentProviderResult[0];
        db.beginTransaction();
        try {
            // The base implementation calls this provider's insert, update and delete on this
            // thread with the helper's same database, so each operation joins this transaction.
            // setTransactionSuccessful must run before endTransaction in finally, or the whole
            // batch is rolled back.
            ContentProviderResult[] result = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return result;
        } catch (Exception e) {
            Timber.e(e, "Exception when applying batch - rollback");
            throw e instanceof OperationApplicationException
                    ? (OperationApplicationException) e : new OperationApplicationException(e);
        } finally {
            db.endTransaction();
        }
    }

    public SQLiteOpenHelper getDbHelper() {
        return mDbHelper;
    }

}
