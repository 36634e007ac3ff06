/*
 * Connects finished rides in the RideEntry content provider to the add-on sync job. getLocalItems
 * lists the rides as LocalSyncableItems keyed by row ID, and getLocalItemJson wraps one ride in a
 * VersionedRideModel for sending. saveLocal parses incoming JSON into a SyncRide and saves it, and
 * updateLocalInfo stores the remote ID and update time back on the row. deleteLocal removes a ride
 * together with its map data in one batch. Deep comparison is off, and getLocalItem always returns
 * null.
 */
package cz.quatano.android.oneapp.addon.drive.sync.slave;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import cz.quatano.android.oneapp.addon.drive.Application;
import cz.quatano.android.oneapp.addon.drive.db.JoinedMapDataMapTile;
import cz.quatano.android.oneapp.addon.drive.db.MapDataEntry;
import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.drive.sync.model.SyncRide;
import cz.quatano.android.oneapp.addon.drive.sync.model.VersionedRideModel;
import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.AddonSyncJobSlave;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.exception.VersionException;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.LocalSyncableItem;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.SyncableItem;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class RideSyncSlave implements AddonSyncJobSlave<Long>
{
    /**
     * Type tag set on every ride item this slave reports.
     */
    public static final String RIDE_TYPE = "ride";

    @Override
    @NonNull
    public List<LocalSyncableItem<Long>> getLocalItems(AddonApplication application, HashMap<String, SyncableItem> remoteItems)
    {
        // Only rides with a non-null end_time are queried, so a ride that is still being recorded
        // is not listed. Only the _id, remote_id and last_update columns are read.
        List<LocalSyncableItem<Long>> locals = new ArrayList<>();

        // Get rides
        Cursor cursor = application.getContentResolver().query(RideEntry.CONTENT_URI, new String[]{"_id", "remote_id", "last_update"},
                "end_time IS NOT NULL", null, null);

        if(cursor != null && cursor.moveToFirst())
        {
            do
            {
                Long rideKey = CursorUtils.getLong(cursor, "_id", null);
                String remoteId = CursorUtils.getString(cursor, "remote_id", null);
                Long lastUpdate = CursorUtils.getLong(cursor, "last_update", null);
                // Rows that lack an _id or a last_update are skipped. A null remote_id is passed
                // through as it is.
                if(rideKey != null && lastUpdate != null)
                {
                    // The deleted flag is always false here, since only existing rows are listed.
                    locals.add(new LocalSyncableItem<>(lastUpdate, false, RIDE_TYPE, remoteId, rideKey));
                }
            } while (cursor.moveToNext());
        }
        // Close the cursor
        CursorUtils.closeCursor(cursor);
        // Return
        return locals;
    }

    @Override
    @Nullable
    public JsonObject getLocalItemJson(AddonApplication application, LocalSyncableItem<Long> item, Gson gson)
    {
        // Only a null local ID is checked, not isValid. Any Throwable from building the SyncRide
        // or the JSON is reported through the Application singleton and gives null.
        if(item.getLocalId() != null)
        {
            try
            {
                return gson.toJsonTree(new VersionedRideModel(new SyncRide(application.getApplicationContext(), item.getLocalId()))).getAsJsonObject();
            }
            catch (Throwable t)
            {
                Application.getInstance().onError(t, "Could not create JsonObject for ride ID %d", item.getLocalId());
            }
        }
        return null;
    }

    @Override
    public boolean updateLocalInfo(AddonApplication application, LocalSyncableItem<Long> local)
    {
        // Writes the sync result back onto the ride row. It gives true only when exactly one row
        // was updated, and false for an invalid item.
        if (local.isValid())
        {
            ContentValues values = new ContentValues();
            values.put("remote_id", local.getRemoteId());
            values.put("last_update", local.getUpdateTime());
            Uri uri = ContentUris.withAppendedId(RideEntry.CONTENT_URI, local.getLocalId());
            return application.getContentResolver().update(uri, values, null, null) == 1;
        }
        return false;
    }

    /**
     * A VersionException is passed on to the caller; any other failure or a null ride gives
     * false.
     */
    @Override
    public boolean saveLocal(AddonApplication application, @Nullable Long parentLocalId, String parentRemoteId, SyncableItem syncableItem, JsonObject json, Gson gson) throws VersionException
    {
        try
        {
            VersionedRideModel model = gson.fromJson(json, VersionedRideModel.class);
            // Get the ride sync model
            SyncRide ride = model.getData();
            // Make sure it is valid
            return (ride != null && ride.save(application, parentLocalId, parentRemoteId, syncableItem));
        }
        catch (Throwable ex)
        {
            if (ex instanceof VersionException)
            {
                throw (VersionException) ex;
            }
            // Errors go to the Application singleton rather than to the application argument.
            Application.getInstance().onError(ex, "Could not save SyncRide from JsonObject");
            // Did not update / delete local
            return false;
        }
    }

    @Override
    public boolean deleteLocal(AddonApplication application, LocalSyncableItem<Long> item)
    {
        // Builds three deletes in this order: joined map tiles, map data, then the ride row. Each
        // delete is filtered by the ride's local ID.
        if(item.getLocalId() != null)
        {
            // Make batch operation to delete everything
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            // Delete all JoinedMapDataMapTile
            operations.add(ContentProviderOperation.newDelete(JoinedMapDataMapTile.CONTENT_URI)
                    .withSelection("first.ride_entry_key = ?",
                            new String[]{Long.toString(item.getLocalId())})
                    .build());
            // Delete all MapDataEntry
            operations.add(ContentProviderOperation.newDelete(MapDataEntry.CONTENT_URI)
                    .withSelection("ride_entry_key = ?",
                            new String[]{Long.toString(item.getLocalId())})
                    .build());
            // The expected count of 1 makes applyBatch throw OperationApplicationException unless
            // exactly one ride row is deleted; that exception is caught below and the method gives
            // false.
            operations.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(RideEntry.CONTENT_URI, item.getLocalId()))
                    .withExpectedCount(1)
                    .build());
            try
            {
                ContentProviderResult[] results = application.getContentResolver().applyBatch("cz.quatano.addon.content.drive", operations);
                // With three operations and no exception the array holds three results, so this
                // gives true; only a null or empty array would give false.
                return results != null && results.length > 0;
            }
            catch (RemoteException | OperationApplicationException ex)
            {
                // A failed batch is only logged and falls through to false.
                Timber.e(ex, "Could not delete local ride %s", item);
            }
        }
        // Unsuccessful
        return false;
    }

    /**
     * False together with a getLocalItem that always returns null means this slave never looks up
     * a local ride from remote JSON.
     */
    @Override
    public boolean isDeepGetLocalCompare()
    {
        return false;
    }

    @Nullable
    @Override
    public LocalSyncableItem<Long> getLocalItem(AddonApplication application, String parentRemoteId, SyncableItem syncableItem, boolean deep, JsonObject json, Gson gson)
            throws VersionException
    {
        return null;
    }
}
