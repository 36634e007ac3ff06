/*
 * Queries all favorite launcher rows in ascending _id order. During the background load it also
 * fills two parallel six-slot arrays, one of parsed entries and one of their intent actions. The
 * getters return what the most recent load left, or null when the query gave no rows.
 */
package cz.quatano.android.oneapp.lib.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.support.v4.content.CursorLoader;

import cz.quatano.android.oneapp.lib.data.db.car.FavoriteLauncherEntry;

import timber.log.Timber;

public class FavoritesCursorLoader extends CursorLoader {

    private FavoriteLauncherEntry[] mEntries;
    private String[] mActions;

    public FavoritesCursorLoader (final Context context) {
        super(context, FavoriteLauncherEntry.CONTENT_URI, null, null, null, "_id ASC");
    }

    @Override
    public Cursor loadInBackground () {
        final Cursor cursor = super.loadInBackground();
        if (cursor != null && cursor.moveToFirst()) {
            // A count other than six is only logged, and loading goes on with whatever rows exist.
            if (cursor.getCount() != 6) {
                Timber.e("Favorite launchers count error, expected %d found %d", 6, cursor.getCount());
            }

            mEntries = new FavoriteLauncherEntry[6];
            mActions = new String[6];

            // Slots beyond the row count stay null, and rows past the sixth are ignored. For
            // example, four rows fill slots 0 to 3 and leave slots 4 and 5 null.
            for (int i = 0; i < mEntries.length; i++) {
                if (cursor.getCount() > i) {
                    cursor.moveToPosition(i);
                    mEntries[i] = new FavoriteLauncherEntry(cursor);
                    mActions[i] = mEntries[i].getAction();
                }
            }
        } else {
            // Clearing here stops the arrays from an earlier load from surviving an empty or
            // failed query.
            mEntries = null;
            mActions = null;
        }
        return cursor;
    }

    /**
     * Retrieve list of custom launchers. Do not hold for long.
     *
     * @return Custom launchers.
     */
    @Nullable
    public FavoriteLauncherEntry[] getEntries () {
        return mEntries;
    }

    /**
     * Retrieve list of intent actions of custom launchers. Do not hold for long.
     *
     * @return Custom launchers actions.
     */
    @Nullable
    public String[] getActions () {
        return mActions;
    }

}
