/*
 * Queries the row of one widget page, addressed by appending its id to the content URI, and parses
 * the first row into an entry as part of the background load. The entry is kept alongside the
 * cursor for callers to read after the load finishes.
 */
package cz.quatano.android.oneapp.lib.loader;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.support.v4.content.CursorLoader;

import cz.quatano.android.oneapp.lib.data.db.car.UserWidgetPageEntry;

/**
 * Loads a single widget page by its id and exposes it as {@link UserWidgetPageEntry}.
 */
public class WidgetsPageCursorLoader extends CursorLoader {

    private UserWidgetPageEntry mEntry;

    public WidgetsPageCursorLoader (final Context context, final long id) {
        super(context, ContentUris.withAppendedId(UserWidgetPageEntry.CONTENT_URI, id), null, null, null, null);
    }

    @Override
    public Cursor loadInBackground () {
        final Cursor cursor = super.loadInBackground();
        // An id that matches no row leaves the entry null. A reload that finds nothing also drops
        // the earlier entry.
        if (cursor != null && cursor.moveToFirst()) {
            mEntry = new UserWidgetPageEntry(cursor);
        } else {
            mEntry = null;
        }
        return cursor;
    }

    /**
     * Null before any load has run, or when the id matched no row.
     */
    @Nullable
    public UserWidgetPageEntry getEntry () {
        return mEntry;
    }

}
