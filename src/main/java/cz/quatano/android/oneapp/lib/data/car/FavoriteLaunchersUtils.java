package cz.quatano.android.oneapp.lib.data.car;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import cz.quatano.android.oneapp.lib.data.db.car.FavoriteLauncherEntry;

/**
 * Utils for work with favorite launchers storage.
 */
public final class FavoriteLaunchersUtils {
    private FavoriteLaunchersUtils() {}

    /**
     * Get all favorite launchers
     *
     * @param context Application / Activity / Transient context
     * @return Cursor with list of {@link FavoriteLauncherEntry}
     */
    @Nullable
    @WorkerThread
    public static Cursor getAllFavorites(final Context context) {
        final ContentResolver resolver = context.getContentResolver();
        // Ordered by _id ascending. The cursor may be null, and the caller must close it.
        return resolver.query(FavoriteLauncherEntry.CONTENT_URI, null, null, null, "_id ASC");
    }

    /**
     * Get favorite launcher by ID
     *
     * @param context Application / Activity / Transient context
     * @param favoriteId Favorite launcher ID
     * @return Cursor with single {@link FavoriteLauncherEntry}
     */
    @Nullable
    @WorkerThread
    public static Cursor getFavoriteById(final Context context, final long favoriteId) {
        final ContentResolver resolver = context.getContentResolver();
        // For example, an ID of 5 appends "/5" to CONTENT_URI.
        final Uri favoriteUri = ContentUris.withAppendedId(FavoriteLauncherEntry.CONTENT_URI, favoriteId);
        return resolver.query(favoriteUri, null, null, null, null);
    }

    @WorkerThread
    public static boolean updateFavorite(final Context context, final FavoriteLauncherEntry update) {
        final ContentResolver resolver = context.getContentResolver();
        final Uri favoriteUri = ContentUris.withAppendedId(FavoriteLauncherEntry.CONTENT_URI, update.getId());
        final int updated = resolver.update(favoriteUri, update.getContentValues(), null, null);

        // True only when exactly one row changed. A missing ID updates 0 rows and gives false.
        return updated == 1;
    }
}
