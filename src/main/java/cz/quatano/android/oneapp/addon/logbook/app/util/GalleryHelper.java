/*
 * Fills a grid of image views, three per row and at most nine, from file paths given directly or
 * read from a cursor's path column. It also creates new JPEG files in the logbook image folder for
 * the camera. The optional listener loads each image and decides whether that view counts as
 * filled.
 */
package cz.quatano.android.oneapp.addon.logbook.app.util;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.logbook.Application;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GalleryHelper {

    public interface LoadImageInterface<T extends View> {
        /**
         * @param file null for clearing gallery or empty space
         * @param child gallery image view
         * @param count current actual image count in gallery
         * @return true for successful load
         */
        boolean onLoadImage(@Nullable File file, @NonNull T child, int count);
    }

    /**
     * Collects every non-null value of the cursor's path column in row order, then delegates; a
     * null or empty cursor yields an empty list.
     */
    public int refreshGallery(Cursor cursor, @NonNull View[] views, @Nullable LoadImageInterface loadListener, @Nullable View emptyCase) {
        List<String> paths = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String path = CursorUtils.getString(cursor, "path", null);
                if (path != null) {
                    paths.add(path);
                }
            } while (cursor.moveToNext());
        }
        return refreshGallery(paths, views, loadListener, emptyCase);
    }

    /**
     * Returns how many views were filled. Missing files are skipped, and when the listener reports
     * a failed load the count stays put, so the next file is tried in the same view.
     */
    public int refreshGallery(List<String> paths, @NonNull View[] views, @Nullable LoadImageInterface loadListener, @Nullable View emptyCase) {
        int pathCount = 0;
        //clear gallery
        for (View view : views) {
            view.setVisibility(View.GONE);
        }

        if (paths != null && !paths.isEmpty()) {
            for (String path : paths) {
                if (path != null) {
                    File image = new File(path);
                    if (image.exists() && pathCount < views.length) {
                        View photo = views[pathCount];
                        //fill one row
                        for (int i = 0; i < 3; i++) {
                            // Shows the whole row holding the current slot; for pathCount 4 the
                            // row starts at 4 / 3 * 3 = 3, making views 3, 4 and 5 visible. The
                            // indices stay in range only when views.length is a multiple of three.
                            views[pathCount / 3 * 3 + i].setVisibility(View.VISIBLE);
                        }
                        if (loadListener != null) {
                            if (loadListener.onLoadImage(image, photo, pathCount)) {
                                pathCount++;
                            }
                        } else {
                            pathCount++;
                        }
                        // Caps the gallery at nine images even when more views are supplied.
                        if (pathCount == 9) {
                            break;
                        }
                    }
                }
            }
        }
        //clear end of gallery
        for (int i = pathCount; i < views.length; i++) {
            View photo = views[i];
            if (loadListener != null) {
                // Unfilled views get a null file so the listener can clear them; views in a row
                // already made visible stay visible as empty cells.
                loadListener.onLoadImage(null, photo, pathCount);
            }
        }
        //show empty view only when there are no images
        if (emptyCase != null) {
            emptyCase.setVisibility(pathCount > 0 ? View.GONE : View.VISIBLE);
        }

        return pathCount;
    }

    public static File getImageFolder() {
        return RideEntry.getLogbookFolder(Application.getInstance());
    }

    @Nullable
    public static File getNewImageFile() {
        File path = getImageFolder();
        // mkdir creates only the last folder level, and isDirectory covers a folder that already
        // exists.
        if (path.mkdir() || path.isDirectory()) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            try {
                // createTempFile inserts a unique part between the timestamp prefix and .jpg and
                // creates the empty file, so the camera has an existing target; any failure ends
                // in null.
                return File.createTempFile(imageFileName, ".jpg", path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
