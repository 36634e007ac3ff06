/*
 * Records an existing photo file as a photo row for a ride in the photo provider, on a background
 * thread. It returns true only when the insert returns a URI whose id is positive. If the file is
 * missing it returns false without touching the provider. If the insert fails, the file is deleted
 * and the result is false.
 */
package cz.quatano.android.oneapp.addon.logbook.app.loader;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

import cz.quatano.android.oneapp.addon.drive.db.PhotoEntry;
import cz.quatano.android.oneapp.addon.logbook.Application;

import java.io.File;

public class SavePhotoLoader extends AsyncTaskLoader<Boolean> {
    private final File mPhotoFile;
    private final long mRideId;

    public SavePhotoLoader(Context context, File photoFile, long rideId) {
        super(context);
        mPhotoFile = photoFile;
        mRideId = rideId;
    }

    @Override
    public Boolean loadInBackground() {
        if (mPhotoFile.exists()) {
            PhotoEntry photoEntry = new PhotoEntry(null);
            photoEntry.mRideId = mRideId;
            photoEntry.mPath = mPhotoFile.getAbsolutePath();
            photoEntry.mDeleted = false;
            // Marks the row as updated at the current wall-clock time in milliseconds.
            photoEntry.mLastUpdate = System.currentTimeMillis();

            Uri uri = Application.getInstance().getContentResolver()
                    .insert(PhotoEntry.CONTENT_URI, photoEntry.getContentValues());

            // ContentUris.parseId returns -1 when the URI has no numeric last segment, so such a
            // URI counts as a failed insert.
            if (uri != null && ContentUris.parseId(uri) > 0) {
                return true;
            } else {
                // delete file if not inserted into DB
                mPhotoFile.delete();
                return false;
            }
        }
        return false;
    }
}
