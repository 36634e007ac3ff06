/*
 * Copies each content URI in the list into a newly created image file, then stores that file for
 * the ride by running a SavePhotoLoader synchronously on the same background thread. The Boolean
 * result is true only when every URI was opened, copied and saved. A failing URI sets it to false,
 * but the loop still goes on with the rest, and a copied file whose save fails is deleted.
 */
package cz.quatano.android.oneapp.addon.logbook.app.loader;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

import cz.quatano.android.oneapp.addon.logbook.Application;
import cz.quatano.android.oneapp.addon.logbook.app.util.GalleryHelper;
import cz.quatano.android.oneapp.lib.utils.MiscUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Loader that opens InputStream from uri, copies it to a new image file, and saves the path to DB
 */
public class CopySavePhotoLoader extends AsyncTaskLoader<Boolean>
{
    private final ArrayList<Uri> mUris;
    private final long mRideId;

    public CopySavePhotoLoader(Context context, ArrayList<Uri> uris, long rideId)
    {
        super(context);
        mUris = uris;
        mRideId = rideId;
    }

    @Override
    public Boolean loadInBackground()
    {
        Application app = Application.getInstance();

        // A missing application instance or URI list gives false before any work is done, while an
        // empty list skips the loop and gives true.
        if(null == app || null == mUris)
        {
            return false;
        }

        boolean result = true;
        for(Uri uri : mUris)
        {
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            File dir = null;
            try
            {
                inputStream = app.getContentResolver().openInputStream(uri);

                if(null != inputStream)
                {
                    dir = GalleryHelper.getNewImageFile();
                    fileOutputStream = new FileOutputStream(dir);
                    BufferedInputStream in = new BufferedInputStream(inputStream);
                    BufferedOutputStream out = new BufferedOutputStream(fileOutputStream);

                    byte[] buf = new byte[1024];
                    int len;
                    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                    while ((len = in.read(buf)) >= 0)
                    {
                        out.write(buf, 0, len);
                    }

                    out.flush();
                    MiscUtils.closeStream(out);

                    if(dir.exists())
                    {
                        // The save loader's work is called directly rather than through a
                        // LoaderManager, so each file is written to the DB before the next URI is
                        // copied.
                        Boolean saveSuccess = new SavePhotoLoader(getContext(), dir, mRideId).loadInBackground();

                        // delete when save fail
                        if(!saveSuccess)
                        {
                            dir.delete();
                            result = false;
                        }
                    }
                    else
                    {
                        result = false;
                    }
                }
                else
                {
                    result = false;
                }
            }
            catch (IOException ex)
            {
                // A failed open, file creation or copy removes the partly written file if one was
                // created, so no unreferenced copy stays on disk.
                Application.getInstance().onError(ex, "Could not copy file %s", uri.toString());
                MiscUtils.closeStream(fileOutputStream);
                if(null != dir)
                {
                    dir.delete();
                }
                result = false;
            }
            finally
            {
                MiscUtils.closeStream(inputStream);
                MiscUtils.closeStream(fileOutputStream);
            }
        }

        return result;
    }
}
