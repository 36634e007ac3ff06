/*
 * Serves the drive database through a content provider built on ProviGen, with one entity class
 * per table listed in DB_CONTRACTS. openHelper creates a single SQLiteOpenHelper on first call and
 * caches it in mSQLiteOpenHelper. delete and query read that cached field directly. The helper's
 * onUpgrade moves older schemas forward one step at a time. The virtual joinedMapDataMapTile path
 * is handed to JoinedMapDataMapTile, and every other URI goes to ProviGen. applyBatch wraps a
 * whole batch in one SQLite transaction.
 */
package cz.quatano.android.oneapp.addon.drive.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.tjeannin.provigen.ProviGenOpenHelper;
import com.tjeannin.provigen.ProviGenProvider;
import com.tjeannin.provigen.helper.TableBuilder;
import com.tjeannin.provigen.helper.TableUpdater;

import cz.quatano.android.oneapp.addon.drive.service.ReverseRideGeoCodingService;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DbProvider extends ProviGenProvider {

    private static final String DB_NAME = "drive";
    /**
     * Raising this number makes Android call onUpgrade on existing installs, so each new schema
     * step needs a matching case in the switch below.
     */
    private static final int DB_VERSION = 8;

    public static final String AUTHORITY     = "cz.quatano.addon.content.drive";
    public static final String URI_BASE      = "content://cz.quatano.addon.content.drive/%s";

    /**
     * The same array goes to ProviGenOpenHelper and is returned by contractClasses(), so a new
     * table must be added here to exist on fresh installs.
     */
    private static final Class<?>[] DB_CONTRACTS = {
            MapDataEntry.class,
            RideEntry.class,
            PhotoEntry.class,
            MapTile.class,
            MapDataMapTileRelation.class,
            SportGaugeSettingsEntity.class
    };

    /**
     * Created lazily by openHelper and reused afterwards; delete and query dereference it without
     * calling openHelper.
     */
    private SQLiteOpenHelper mSQLiteOpenHelper;

    @Override
    public SQLiteOpenHelper openHelper(final Context context) {
        if(mSQLiteOpenHelper == null) {
            // An anonymous subclass, so onUpgrade can capture context to start the geocoding
            // service.
            mSQLiteOpenHelper = new ProviGenOpenHelper(context, DB_NAME, null, DB_VERSION, DB_CONTRACTS) {
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // cases fall through so every step after the old version is applied
                    switch (oldVersion){
                        case 1: // create map tiles tables
                        case 2:
                        case 3:
                            // Upgrades from versions 1 to 3 have no tile tables yet, so both are
                            // created here and the drop in the next step is skipped for them.
                            new TableBuilder(MapTile.class).createTable(db);
                            new TableBuilder(MapDataMapTileRelation.class).createTable(db);
                        case 4:
                        case 5: // recreate mapDataMapTile table
                            // only for versions 4 or 5
                            if(oldVersion > 3) {
                                // Dropping discards all existing relation rows; they are not
                                // copied into the recreated table.
                                db.execSQL("DROP TABLE IF EXISTS " + MapDataMapTileRelation.TABLE_NAME);
                                new TableBuilder(MapDataMapTileRelation.class).createTable(db);
                            }
                        case 6:
                            // Adds any RideEntry columns the old table lacks; existing rows get no
                            // values for them, which is why the service below is queued.
                            TableUpdater.addMissingColumns(db, RideEntry.class);

                            // update existing records by reverse geocoding in a background service
                            Intent startGeocoding = new Intent(context, ReverseRideGeoCodingService.class);
                            startGeocoding.putExtra("mode", 1);
                            // The work is queued and runs outside this upgrade, so rides may still
                            // lack the new data right after the database opens.
                            ReverseRideGeoCodingService.enqueueWork(context, startGeocoding);
                        case 7:
                            // add proper g_right column
                            TableUpdater.addMissingColumns(db, MapDataEntry.class);
                            // move positive g_left values to g_right
                            db.execSQL("UPDATE " + MapDataEntry.TABLE_NAME + " SET " + MapDataEntry.COLUMN_G_RIGHT + " = " + MapDataEntry.COLUMN_G_LEFT + ", " + MapDataEntry.COLUMN_G_LEFT + " = 0 WHERE " + MapDataEntry.COLUMN_G_LEFT + " > 0");
                        case 8: // add sport view gauge settings table
                            // Trace for oldVersion 2: tile tables created, drop skipped (2 is not
                            // above 3), ride columns added, geocoding queued, g values moved, and
                            // this table created.
                            new TableBuilder(SportGaugeSettingsEntity.class).createTable(db);
                    }

                    // Runs only after every fall-through step, so the parent helper sees the
                    // schema these steps produce.
                    super.onUpgrade(db, oldVersion, newVersion);
                }
            };
        }
        return mSQLiteOpenHelper;
    }

    @Override
    public Class[] contractClasses() {
        return DB_CONTRACTS;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        final List<String> pathSegments = uri.getPathSegments();
        // The first path segment picks the table; only the virtual join name is handled locally.
        if (JoinedMapDataMapTile.TABLE_NAME.equals(pathSegments.get(0))) {
            return JoinedMapDataMapTile.delete(getContext(),
                    // get writable database
                    mSQLiteOpenHelper.getWritableDatabase(), selection, selectionArgs);
        } else {
            return super.delete(uri, selection, selectionArgs);
        }
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        final List<String> pathSegments = uri.getPathSegments();
        if (JoinedMapDataMapTile.TABLE_NAME.equals(pathSegments.get(0))) {
            // A read only needs a readable handle; the join SQL is built inside
            // JoinedMapDataMapTile.query.
            SQLiteDatabase db = mSQLiteOpenHelper.getReadableDatabase();
            return JoinedMapDataMapTile.query(getContext(), db, selection, selectionArgs, sortOrder);
        } else {
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(@NonNull final ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // apply the whole batch in a single transaction
        if(getContext() != null) {
            SQLiteOpenHelper helper = openHelper(getContext());
            SQLiteDatabase db = helper.getWritableDatabase();
            if (db != null) {
                // Opening the transaction here makes every operation in super.applyBatch share it,
                // so the batch commits or rolls back as one unit.
                db.beginTransaction();
                try {
                    ContentProviderResult[] result = super.applyBatch(operations);
                    // Marking success before the finally block is what lets endTransaction commit
                    // instead of rolling back.
                    db.setTransactionSuccessful();
                    return result;
                } catch (Exception e) {
                    // The exception is logged and not rethrown, so the caller receives the empty
                    // array below. Without setTransactionSuccessful, endTransaction rolls back all
                    // earlier operations of the batch.
                    Timber.e(e, "Exception when applying batch - rollback");
                } finally {
                    db.endTransaction();
                }
            }
        }
        // by default return empty result
        return new ContentProviderResult[]{ };

    }
}
