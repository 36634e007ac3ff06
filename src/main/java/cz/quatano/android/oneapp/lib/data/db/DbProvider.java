/*
 * Serves the app's SQLite database through a ProviGen content provider whose tables come from the
 * entity classes in sTables. openHelper lazily builds a single SQLiteOpenHelper. On first run it
 * creates each table with its constraints and seeds default rows. On upgrade it adds missing
 * columns and back-fills a car flag from sport gauge settings, which it reads through the content
 * resolver. contractClasses hands the same class array to ProviGen, and applyBatch runs each batch
 * of operations inside one database transaction, so a failure rolls back the whole batch.
 */
package cz.quatano.android.oneapp.lib.data.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.tjeannin.provigen.ProviGenProvider;
import com.tjeannin.provigen.helper.TableBuilder;
import com.tjeannin.provigen.helper.TableUpdater;

import cz.quatano.android.oneapp.addon.drive.db.SportGaugeSettingsEntity;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.lib.addon.builtin.signals.fuelprice.db.FuelPriceEntity;
import cz.quatano.android.oneapp.lib.data.db.car.FavoriteLauncherEntry;
import cz.quatano.android.oneapp.lib.data.db.car.UserWidgetPageEntry;
import cz.quatano.android.oneapp.lib.utils.telemetry.TelemetryDbEntry;
import cz.quatano.android.oneapp.mycar.model.EGaugeType;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Content provider for application database.
 *
 */
public class DbProvider extends ProviGenProvider {

    /** Content provider authority */
    public static final String CONTENT_PROVIDER_AUTHORITY = "cz.quatano.android.oneapp.lib.addon";
    /** Content provider base uri */
    public static final String CONTENT_URI_BASE = "content://" + CONTENT_PROVIDER_AUTHORITY + "/%s";
    /** Database name */
    public static final String DB_NAME = "oneapp";
    /** Database version */
    public static final int DB_VERSION = 3;
    /** Array of entries support by the content provider */
    private static final Class[] sTables = {
            UserWidgetPageEntry.class,
            CarEntity.class,
            FavoriteLauncherEntry.class,
            TelemetryDbEntry.class,
            FuelPriceEntity.class,
    };

    /** Content provider database helper */
    private SQLiteOpenHelper mHelper = null;

    /**
     * The helper is built once and cached in mHelper, so later calls return it and ignore their
     * own context. The anonymous helper keeps the context from the first call and uses it in
     * onUpgrade.
     */
    @Override
    public SQLiteOpenHelper openHelper(final Context context) {
        if (mHelper == null) {
            mHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // Tables are created in sTables order. TelemetryDbEntry matches no branch
                    // below, so its table gets no extra constraints.
                    for (Class entityCLass : sTables) {
                        TableBuilder builder = new TableBuilder(entityCLass);

                        if (entityCLass.equals(UserWidgetPageEntry.class)) {
                            UserWidgetPageEntry.addConstraints(builder);
                        } else if (entityCLass.equals(FavoriteLauncherEntry.class)) {
                            FavoriteLauncherEntry.addConstraints(builder);
                        } else if (entityCLass.equals(CarEntity.class)) {
                            CarEntity.addConstraints(builder);
                        } else if (entityCLass.equals(FuelPriceEntity.class)) {
                            FuelPriceEntity.addConstraints(builder);
                        }

                        builder.createTable(db);
                    }
                    // Seeding runs only after every table exists. SQLiteOpenHelper calls onCreate
                    // only for a new database, so upgrades never re-insert these defaults.
                    FavoriteLauncherEntry.initData(db);
                    UserWidgetPageEntry.initData(db);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // When newVersion is not above oldVersion, nothing runs, not even the column
                    // sync at the end.
                    if (newVersion > oldVersion) {
                        // TODO: increase when changing db
                        switch (oldVersion + 1) {
                            // All three cases fall through to one block, so an upgrade starting
                            // from version 1 or 2 reaches the back-fill. For example, moving from
                            // 2 to 3 switches on 2 + 1 = 3, while a start at 3 or above matches no
                            // case.
                            case 1:
                            case 2:
                            case 3:
                                // The cars table must gain its new columns first, because the
                                // UPDATE below writes output_power_available, which an older table
                                // may lack.
                                TableUpdater.addMissingColumns(db, CarEntity.class);
                                // mark cars that have the horse power gauge as having output power available
                                Cursor cursor = context.getContentResolver().query(
                                    SportGaugeSettingsEntity.CONTENT_URI,
                                    new String[] { "vin_code" },
                                    "id_gauge = ?",
                                    new String[] { EGaugeType.HORSE_POWER.getValue() },
                                    null);
                                // Builds vin IN (...) from every non-null vin_code. isFirst puts
                                // commas only between items, so codes A and B give vin IN
                                // ('A','B').
                                StringBuilder whereClause = new StringBuilder("vin");
                                whereClause.append(" IN (");
                                boolean isFirst = true;
                                // A null or empty cursor leaves the list empty, giving vin IN ().
                                // SQLite accepts that and it matches no row, so the UPDATE changes
                                // nothing.
                                if (cursor != null && cursor.moveToFirst()) {
                                    do {
                                        String vinCode = CursorUtils.getString(cursor,
                                            "vin_code", null);
                                        if (vinCode != null) {
                                            if (!isFirst) {
                                                whereClause.append(",");
                                            } else {
                                                isFirst = false;
                                            }
                                            // sqlEscapeString wraps the code in single quotes and
                                            // doubles any quote inside it, so a code cannot end
                                            // the literal early.
                                            whereClause.append(DatabaseUtils.sqlEscapeString(vinCode));
                                        }
                                    } while (cursor.moveToNext());
                                }

                                whereClause.append(")");
                                CursorUtils.closeCursor(cursor);

                                db.execSQL("UPDATE cars SET output_power_available = 1 WHERE "
                                        + whereClause.toString());
                                break;
                        }
                        // This runs on every real upgrade, after any back-fill, so each entity
                        // table gains the columns its class declares but the stored schema lacks.
                        for (Class entityClass : sTables) {
                            TableUpdater.addMissingColumns(db, entityClass);
                        }
                    }
                }
            };
        }
        return mHelper;
    }

    /**
     * ProviGen gets the same array that onCreate and onUpgrade walk, so the provider serves
     * exactly the tables it creates.
     */
    @Override
    public Class[] contractClasses() {
        return sTables;
    }

    @Override
    @NonNull
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations)
        throws OperationApplicationException {
        if (getContext() != null) {
            // Uses the helper cached by openHelper rather than building a new one.
            SQLiteDatabase db = openHelper(getContext()).getWritableDatabase();
            if (db != null) {
                db.beginTransaction();
                try {
                    // setTransactionSuccessful is reached only if the whole batch returns without
                    // an exception. endTransaction in finally then commits, or rolls back when the
                    // transaction was never marked successful.
                    ContentProviderResult[] resultArray = super.applyBatch(operations);
                    db.setTransactionSuccessful();
                    return resultArray;
                } catch (Exception e) {
                    // The failure is logged and the transaction rolls back in finally. The
                    // exception is then passed on to the caller as OperationApplicationException,
                    // the one the callers catch.
                    Timber.e(e, "Exception when applying batch - rollback");
                    throw e instanceof OperationApplicationException
                            ? (OperationApplicationException) e : new OperationApplicationException(e);
                } finally {
                    db.endTransaction();
                }
            }
        }

        // An empty array is returned when there is no context or no database.
        return new ContentProviderResult[0];
    }
}
