/*
 * Walks every widget page row and collects the distinct non-null widget keys used on those pages.
 * The constructor flag picks which slots are read: the two big-widget slots, or the left and right
 * small-widget groups. The set is rebuilt on each background load and handed out by getUniqueKeys
 * as a new array.
 */
package cz.quatano.android.oneapp.lib.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import cz.quatano.android.oneapp.lib.data.db.car.UserWidgetPageEntry;

import java.util.HashSet;

public class UsedWidgetsLoader extends CursorLoader {

    private final HashSet<String> mUniqueKeys = new HashSet<>();
    private final boolean mBigWidgets;

    public UsedWidgetsLoader (final Context context, final boolean bigWidgets) {
        super(context, UserWidgetPageEntry.CONTENT_URI, null, null, null, null);
        mBigWidgets = bigWidgets;
    }

    @Override
    public Cursor loadInBackground () {
        // Cleared before the query so keys from an earlier load do not remain when the table is
        // now empty or the query fails.
        mUniqueKeys.clear();
        final Cursor cursor = super.loadInBackground();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                final UserWidgetPageEntry entry = new UserWidgetPageEntry(cursor);
                if (mBigWidgets) {
                    addWidgetKeys(entry.getLeftBigWidget(), entry.getRightBigWidget());
                } else {
                    addWidgetKeys(entry.getLeftSmallWidgets());
                    addWidgetKeys(entry.getRightSmallWidgets());
                }
            } while (cursor.moveToNext());
        }
        return cursor;
    }

    /**
     * Both a null array and null elements are skipped, and the set collapses duplicates, so a
     * widget used on several pages appears once.
     */
    private void addWidgetKeys (String ... keys) {
        if (keys != null) {
            for (String key : keys) {
                if (key != null) {
                    mUniqueKeys.add(key);
                }
            }
        }
    }

    public String[] getUniqueKeys () {
        // The array follows the HashSet's iteration order, not page or slot order.
        return mUniqueKeys.toArray(new String[mUniqueKeys.size()]);
    }
}
