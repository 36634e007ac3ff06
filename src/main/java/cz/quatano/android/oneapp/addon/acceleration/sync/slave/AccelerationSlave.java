/*
 * Connects the generic sync job to the ACCELERATION_RECORDS table, using each row's _ID as the
 * Long local id. getLocalItems lists the rows with their remote ids and timestamps.
 * getLocalItemJson turns one row into versioned JSON through SyncAcceleration. updateLocalInfo
 * writes a local item's remote id and update time back to its row, and saveLocal and deleteLocal
 * apply remote changes. Each method casts the given AddonApplication to this add-on's Application
 * to reach its database helper, so that context type is required.
 */
package cz.quatano.android.oneapp.addon.acceleration.sync.slave;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import cz.quatano.android.oneapp.addon.acceleration.Application;
import cz.quatano.android.oneapp.addon.acceleration.sync.model.SyncAcceleration;
import cz.quatano.android.oneapp.addon.acceleration.sync.model.VersionedSyncAcceleration;
import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.AddonSyncJobSlave;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.exception.DataException;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.exception.VersionException;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.LocalSyncableItem;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.SyncableItem;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccelerationSlave implements AddonSyncJobSlave<Long> {

    /**
     * Used both as the slave's key in AccelerationSyncJob and as the type of each
     * LocalSyncableItem built here.
     */
    public static final String ACCELERATION_TYPE = "acceleration";

    @NonNull
    @Override
    public List<LocalSyncableItem<Long>> getLocalItems(AddonApplication context, HashMap<String, SyncableItem> remoteItemsMap) {
        List<LocalSyncableItem<Long>> localItems = new ArrayList<>();
        Application app = (Application) context;
        SQLiteDatabase database = app.getDbHelper().getWritableDatabase();

        String[] columns = new String[]{"_ID", "remote_id", "timestamp"};
        // No selection, so rows of both record types are listed, ordered by time ascending.
        Cursor cursor = database.query("ACCELERATION_RECORDS", columns, null, null, null, null, "time ASC");
        // On an empty table moveToFirst is false, and an empty list is returned after the cursor
        // is closed.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Long accelerationId = CursorUtils.getLong(cursor, "_ID", null);
                String remoteId = CursorUtils.getString(cursor, "remote_id", null);
                // A row with no timestamp is reported with update time 0.
                long updateTime = CursorUtils.getLong(cursor, "timestamp", 0L);
                // Rows without an _ID are skipped.
                if (accelerationId != null)
                    localItems.add(new LocalSyncableItem<>(updateTime, false, ACCELERATION_TYPE, remoteId, accelerationId));
            } while (cursor.moveToNext());
        }

        CursorUtils.closeCursor(cursor);
        return localItems;
    }

    @Nullable
    @Override
    public JsonObject getLocalItemJson(AddonApplication context, LocalSyncableItem<Long> localItem, Gson gson) {
        JsonObject result = null;
        // An invalid item returns null without querying.
        if (localItem.isValid()) {
            Application app = (Application) context;
            SQLiteDatabase database = app.getDbHelper().getWritableDatabase();
            // Only the three columns that the SyncAcceleration cursor constructor reads.
            String[] columns = new String[]{"time", "reaction", "vin"};
            Cursor cursor = database.query("ACCELERATION_RECORDS", columns,
                    "_ID = ?",
                    new String[]{Long.toString(localItem.getLocalId())},
                    null, null, null);
            if (cursor != null) {
                try {
                    // If no row matches, or the row has no time, result stays null.
                    if (cursor.moveToFirst()) {
                        SyncAcceleration data = new SyncAcceleration(cursor);
                        if (data.isValid()) {
                            VersionedSyncAcceleration versionedData = new VersionedSyncAcceleration(data);
                            // Gson serializes the VersionedSyncAcceleration wrapper, not the bare
                            // SyncAcceleration.
                            result = gson.toJsonTree(versionedData).getAsJsonObject();
                        }
                    }
                } finally {
                    // In finally, so the cursor is closed even if serialization throws.
                    CursorUtils.closeCursor(cursor);
                }
            }
        }
        return result;
    }

    @Override
    public boolean updateLocalInfo(AddonApplication context, LocalSyncableItem<Long> localItem) {
        if (localItem.isValid()) {
            Application app = (Application) context;
            ContentValues cv = new ContentValues();
            cv.put("remote_id", localItem.getRemoteId());
            cv.put("timestamp", localItem.getUpdateTime());
            SQLiteDatabase database = app.getDbHelper().getWritableDatabase();
            int result = database.update("ACCELERATION_RECORDS", cv,
                    "_ID = ?",
                    new String[]{Long.toString(localItem.getLocalId())});
            // True only when exactly one row with that _ID was updated.
            return result == 1;
        }
        return false;
    }

    @Override
    public boolean saveLocal(AddonApplication context, @Nullable Long localItemId, String remoteId, SyncableItem remoteItem, JsonObject jsonData, Gson gson) throws VersionException {
        try {
            Application app = (Application) context;
            // A DataException raised while parsing or reading the data is reported through
            // context.onError and yields false. A VersionException is not caught here and goes to
            // the caller.
            VersionedSyncAcceleration data = gson.fromJson(jsonData, VersionedSyncAcceleration.class);
            SyncAcceleration acceleration = data.getData();
            // Missing data or data without a time returns false without touching the database.
            if (acceleration != null && acceleration.isValid()) {
                SQLiteDatabase database = app.getDbHelper().getWritableDatabase();
                // SyncAcceleration.save inserts when localItemId is null and otherwise updates
                // that row.
                return acceleration.save(database, localItemId, remoteId, remoteItem);
            }
        } catch (DataException ex) {
            context.onError(ex, "Could not parse Acceleration data from JSON %s", jsonData.toString());
        }
        return false;
    }

    @Override
    public boolean deleteLocal(AddonApplication context, LocalSyncableItem<Long> localItem) {
        if (localItem.isValid()) {
            Application app = (Application) context;
            SQLiteDatabase database = app.getDbHelper().getWritableDatabase();
            int result = database.delete("ACCELERATION_RECORDS",
                    "_ID = ?",
                    new String[]{Long.toString(localItem.getLocalId())});
            // True only when exactly one row was removed; an invalid item returns false below
            // without a query.
            return result == 1;
        }
        return false;
    }

    @Nullable
    @Override
    public LocalSyncableItem<Long> getLocalItem(AddonApplication context, String remoteId, SyncableItem remoteItem, boolean deepcompare, JsonObject jsonData, Gson gson) throws VersionException {
        return null;
    }

    @Override
    public boolean isDeepGetLocalCompare() {
        return false;
    }
}
