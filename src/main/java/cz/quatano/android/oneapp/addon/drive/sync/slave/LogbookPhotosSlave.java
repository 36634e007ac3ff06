/*
 * Connects photo rows in the PhotoEntry content provider to the add-on sync job. getLocalItems
 * lists the photos that can be synced as LocalSyncableItems keyed by row ID, and getLocalItemJson
 * wraps one photo in a VersionedPhotoModel for sending. saveLocal parses incoming JSON and hands
 * the photo to SyncPhoto.save with its parent IDs, and updateLocalInfo stores the remote ID and
 * update time back on the row. deleteLocal removes both the row and its image file. Deep
 * comparison is off, and getLocalItem always returns null.
 */
package cz.quatano.android.oneapp.addon.drive.sync.slave;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import cz.quatano.android.oneapp.addon.drive.db.PhotoEntry;
import cz.quatano.android.oneapp.addon.drive.sync.model.SyncPhoto;
import cz.quatano.android.oneapp.addon.drive.sync.model.VersionedPhotoModel;
import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.AddonSyncJobSlave;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.exception.VersionException;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.LocalSyncableItem;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.SyncableItem;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class LogbookPhotosSlave implements AddonSyncJobSlave<Long>
{
    /**
     * Type tag set on every photo item this slave reports.
     */
    public static String IMAGE_TYPE = "image";

    @Override
    @NonNull
    public List<LocalSyncableItem<Long>> getLocalItems(AddonApplication application, HashMap<String, SyncableItem> remoteItems)
    {
        List<LocalSyncableItem<Long>> locals = new ArrayList<>();

        // Get photos
        Cursor cursor = application.getContentResolver().query(PhotoEntry.CONTENT_URI, null,
                null, null, null);

        // A null or empty cursor gives an empty list; all rows are read because the query has no
        // selection.
        if(cursor != null && cursor.moveToFirst())
        {
            do
            {
                // A photo not marked deleted is skipped when its path is null or the file is
                // missing, because there is nothing to send. Deleted rows skip the file check and
                // are still reported with their deleted flag. Rows with a null ID are dropped as
                // well.
                PhotoEntry entry = new PhotoEntry(cursor);
                // Check the photo exists
                if(!entry.mDeleted && (entry.mPath == null || !new File(entry.mPath).exists()))
                {
                    // Cannot save photo without local file
                    continue;
                }
                // Get the row ID
                Long rideKey = entry.getId();
                // Make sure photo is valid
                if(rideKey != null)
                {
                    //Make new item and add
                    locals.add(new LocalSyncableItem<>(entry.mLastUpdate, entry.mDeleted, IMAGE_TYPE, entry.mRemoteId, rideKey));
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
        // Returns null in three cases: the item is invalid, SyncPhoto reports incomplete data
        // (logged only as a warning), or any other exception occurs (reported through
        // application.onError).
        if(item.isValid())
        {
            try
            {
                return gson.toJsonTree(new VersionedPhotoModel(new SyncPhoto(application.getContentResolver(), item.getLocalId()))).getAsJsonObject();
            }
            catch (SyncPhoto.IncompleteDataError ex)
            {
                Timber.w(ex, "Incomplete data for Photo item");
            }
            catch (Exception ex)
            {
                application.onError(ex, "Could not create JSON from photo ID: %d", item.getLocalId());
            }

        }
        // All branches returned nothing, return null
        return null;
    }

    @Override
    public boolean updateLocalInfo(AddonApplication application, LocalSyncableItem<Long> local)
    {
        // Writes the sync result back onto the row found by local ID. It gives true only when
        // exactly one row was updated, and false for an invalid item.
        if (local.isValid())
        {
            ContentValues values = new ContentValues();
            values.put("remote_id", local.getRemoteId());
            values.put("last_update", local.getUpdateTime());
            Uri uri = ContentUris.withAppendedId(PhotoEntry.CONTENT_URI, local.getLocalId());
            return application.getContentResolver().update(uri, values, null, null) == 1;
        }
        return false;
    }

    @Override
    public boolean saveLocal(AddonApplication application, @Nullable Long parentLocalId, String parentRemoteId, SyncableItem syncableItem, JsonObject json, Gson gson) throws VersionException
    {
        // Every Throwable is caught here, including a VersionException raised while parsing, so
        // each failure is reported through onError and gives false instead of reaching the caller.
        try
        {
            // A null photo from the model, or a false result from SyncPhoto.save, also gives
            // false.
            VersionedPhotoModel model = gson.fromJson(json, VersionedPhotoModel.class);
            // Get the photo sync model
            SyncPhoto photo = model.getData();
            // Make sure it is valid
            return (photo != null && photo.save(application, parentLocalId, parentRemoteId, syncableItem));
        }
        catch (Throwable ex)
        {
            application.onError(ex, "Could not save photo %s", json.toString());
            return false;
        }
    }

    @Override
    public boolean deleteLocal(AddonApplication application, LocalSyncableItem<Long> item)
    {
        // The row is read before it is deleted because the file path is only known from the row;
        // once the delete runs, that path can no longer be queried.
        if(item.isValid())
        {
            // Get URI of photo
            Uri uri = ContentUris.withAppendedId(PhotoEntry.CONTENT_URI, item.getLocalId());
            // Get photo cursor
            Cursor cursor = application.getContentResolver().query(uri, null, null, null, null);
            // Move to first item and check it worked
            PhotoEntry photoEntry = cursor != null && cursor.moveToFirst() ? new PhotoEntry(cursor) : null;
            // Close the cursor
            CursorUtils.closeCursor(cursor);
            // Delete photo entry from database
            int result = application.getContentResolver().delete(uri, null, null);
            // The image file is touched only after exactly one row was deleted. The result stays
            // true even if every file delete attempt fails.
            if(result == 1)
            {
                if(photoEntry != null && photoEntry.mPath != null)
                {
                    // Get  file
                    File file = new File(photoEntry.mPath);
                    // Make sure the file exists
                    if(file.exists())
                    {
                        // Delete the file
                        if(!file.delete())
                        {
                            // If delete fails, try three more times
                            file.delete();
                            file.delete();
                            file.delete();
                        }
                    }
                }
                // Photo has been successfully deleted
                return true;
            }
            // A delete that affected no rows, or more than one, gives false and leaves the file in
            // place.
            return false;
        }
        return false;
    }

    /**
     * False together with a getLocalItem that always returns null means this slave never looks up
     * a local photo from remote JSON.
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
