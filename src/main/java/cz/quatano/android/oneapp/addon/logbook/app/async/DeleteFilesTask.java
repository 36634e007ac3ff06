/*
 * Removes photo files from disk while keeping the photo records in the content provider consistent
 * with them. The task runs in the background and takes files as varargs. For each file it looks up
 * the record by absolute path. A file with no record is deleted straight away. A record with a
 * remote id is only flagged as deleted with a fresh timestamp. A purely local record is deleted
 * outright. In the last two cases the file is removed only after the provider confirms the change.
 */
package cz.quatano.android.oneapp.addon.logbook.app.async;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import cz.quatano.android.oneapp.addon.drive.db.PhotoEntry;
import cz.quatano.android.oneapp.addon.logbook.Application;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;

import java.io.File;

public class DeleteFilesTask extends AsyncTask<File, Void, Void>
{
    @Override
    protected Void doInBackground(File... files)
    {
        // A null varargs array ends the task at once with nothing deleted.
        if(files == null)
            return null;

        for (File file : files) {
            // detect if files are synced, if so only mark as deleted
            ContentValues val = new ContentValues();
            // These values are built for every file but used only in the remote-id branch below.
            val.put("deleted", true);

            // set last update
            val.put("last_update", System.currentTimeMillis());

            ContentResolver resolver = Application.getInstance().getContentResolver();
            Cursor cursor = resolver.query(
                    PhotoEntry.CONTENT_URI,
                    new String[]{"_id", "remote_id"},
                    "path = ?",
                    new String[]{file.getAbsolutePath()},
                    null
            );

            // With no cursor or no matching row, no record tracks this path, so only the file on
            // disk is deleted.
            if(cursor == null || !cursor.moveToFirst()) {
                file.delete();
            } else {
                // Only the first matching row is examined; if its id is missing, neither the
                // record nor the file is touched.
                Long id = CursorUtils.getLong(cursor, "_id", null);
                if(id != null) {
                    String remoteId = CursorUtils.getString(cursor, "remote_id", null);
                    if(remoteId != null) {
                        // item seems to be in cloud so we cannot delete it locally
                        if(resolver.update(
                                PhotoEntry.CONTENT_URI,
                                val,
                                "path = ?",
                                new String[]{file.getAbsolutePath()}) > 0
                                ) {
                            // record has been marked as deleted so make sure we get rid of file locally
                            file.delete();
                        }
                    } else {
                        // Deletes the record by its id appended to the content URI, not by path.
                        int deleted = resolver.delete(
                                ContentUris.withAppendedId(PhotoEntry.CONTENT_URI, id),
                                null,
                                null
                        );

                        // The file goes only when exactly one row was removed, so a failed delete
                        // leaves file and record matching.
                        if(deleted == 1)
                            file.delete();
                    }
                }
            }

            // Runs for every branch, so each iteration's cursor is handed back before the next
            // query.
            CursorUtils.closeCursor(cursor);
        }

        return null;
    }
}
