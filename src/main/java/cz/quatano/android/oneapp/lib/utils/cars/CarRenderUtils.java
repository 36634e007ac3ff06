/*
 * Keeps one cached render image per vehicle VIN and keeps it at most a day old. checkAndUpdate
 * reads the stored path and timestamp from the car content provider and returns early when the
 * file exists and is recent. Otherwise it downloads a new image into a temp file in the external
 * cache folder, writes the new path and time back to the car row, and deletes the previous file.
 * If the row update fails, the new file is removed instead.
 */
package cz.quatano.android.oneapp.lib.utils.cars;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.server.skoda.RenderServiceServerClient;
import cz.quatano.android.oneapp.lib.server.skoda.RenderServiceService;
import cz.quatano.android.oneapp.lib.utils.MiscUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Response;

import timber.log.Timber;

/**
 * Class for obtaining car renders. Have a service behind
 *
 */
public final class CarRenderUtils {

    /**
     * 86400000 ms is 24 hours, so a render saved at 10:00 is reused until 10:00 the next day and
     * fetched again after that.
     */
    private static final long MAX_RENDER_VALIDITY = 86400000L;

    private static final String RENDER_FOLDER = "vehicle_renders";
    private static final String RENDER_PREFIX = "vehicle";
    private static final String RENDER_SUFFIX = "img";

    private final RenderServiceServerClient mRenderServiceClient;
    private static CarRenderUtils sInstance;

    private CarRenderUtils() {
        mRenderServiceClient = new RenderServiceServerClient();
    }

    public static CarRenderUtils getInstance() {
        if (sInstance == null) {
            sInstance = new CarRenderUtils();
        }
        return sInstance;
    }

    /**
     * Check that the locally stored car render exists and is not outdated. If not, download it (if possible)
     *
     * @param uVin VIN for which check the render and obtain if necessary
     */
    public void checkAndUpdate(String uVin) {
        String path = null;
        Long updateTime = null;
        Cursor cursor = loadDbRenderInfo(uVin);

        try {
            // Only the first matching row is read. With no row, path and time stay null and a
            // download follows.
            if (cursor != null && cursor.moveToFirst()) {
                path = CursorUtils.getString(cursor, "renderPath", null);
                updateTime = CursorUtils.getLong(cursor, "renderUpdate", null);
            }
        } finally {
            CursorUtils.closeCursor(cursor);
        }

        // Check long term validity
        if (path != null
                && new File(path).exists()
                && new File(path).isFile()
                && updateTime != null
                && (System.currentTimeMillis() - updateTime) <= MAX_RENDER_VALIDITY) {
            return;
        }


        // This point is reached when there is no record, the file is gone, the timestamp is
        // missing, or the render is older than a day.
        File image = downloadRender(uVin);
        if (image != null && image.exists()) {
            if (saveDbRenderInfo(uVin, image)) {
                // The old file is deleted only after the new path is stored, and only when the
                // path differs, so the row never points to a deleted file.
                if (path != null && !path.equals(image.getAbsolutePath())) {
                    new File(path).delete();
                }
            } else {
                Timber.e("Could not save data in DB");
                // The row does not reference this file, so it is removed rather than left in the
                // cache.
                image.delete();
            }
        }
    }

    @Nullable
    private Cursor loadDbRenderInfo(String uVin) {
        String[] projection = new String[]{
                "renderPath",
                "renderUpdate"
        };

        ContentResolver resolver = App.getInstance().getContentResolver();
        return resolver.query(CarEntity.CONTENT_URI, projection, "vin = ?",
                new String[]{uVin}, null);
    }

    /**
     * If possible download the render of the car and store it to a new temporary file
     *
     * @param uVin VIN of the car whose render is downloaded
     * @return Downloaded image file or null.
     */
    @Nullable
    private File downloadRender(String uVin) {
        Response<ResponseBody> result = mRenderServiceClient.getVehicleRender(uVin, RenderServiceService.RenderView.w640);
        InputStream inputStream = null;
        OutputStream outputStream = null;
        File output = null;

        try {
            // Accepts any 2xx status or 308, and also requires the x-ms-copy-source header. Any
            // other response returns null without creating a file.
            if (result != null
                    && ((result.code() >= 200 && result.code() < 300) || result.code() == 308)
                    && result.headers() != null && result.headers().get("x-ms-copy-source") != null) {
                inputStream = new BufferedInputStream(result.body().byteStream());
                output = getNewRenderFile();
                if (output == null) {
                    return null;
                }

                outputStream = new FileOutputStream(output);
                int byteRead;
                byte[] buf = new byte[1024];

                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                while ((byteRead = inputStream.read(buf)) >= 0) {
                    outputStream.write(buf, 0, byteRead);
                }
                outputStream.flush();

                return output;
            }
        } catch (Throwable t) {
            Timber.e(t, "Could not parse bitmap form renderService");
            // A failure during the copy removes the partly written file, so no partial image stays
            // in the cache.
            if (output != null) {
                output.delete();
            }
        } finally {
            // Both streams are closed on every path, including the early return when no file could
            // be created.
            MiscUtils.closeStream(inputStream);
            MiscUtils.closeStream(outputStream);
        }
        return null;
    }

    @Nullable
    private File getNewRenderFile() {
        File renderDir = new File(App.getInstance().getExternalCacheDir(), RENDER_FOLDER);
        // Creates the folder under the external cache directory when it is missing. If that fails,
        // the caller gets null and no download is written.
        if (!renderDir.exists() || !renderDir.isDirectory()) {
            if (!renderDir.mkdirs()) {
                return null;
            }
        }

        try {
            // createTempFile gives a unique name that starts with vehicle and ends with img, so a
            // new download never overwrites the current render.
            return File.createTempFile(RENDER_PREFIX, RENDER_SUFFIX, renderDir);
        } catch (IOException e) {
            Timber.e("Could not create new Render file");
            return null;
        }
    }

    private boolean saveDbRenderInfo(String uVin, File uImage) {
        ContentValues values = new ContentValues();
        values.put("renderPath", uImage.getAbsolutePath());
        values.put("renderUpdate", System.currentTimeMillis());

        ContentResolver resolver = App.getInstance().getContentResolver();
        // Success means exactly one row with this VIN was updated. When no row matches, the save
        // counts as a failure and the downloaded image is discarded.
        return resolver.update(CarEntity.CONTENT_URI, values, "vin = ?", new String[]{uVin}) == 1;
    }
}
