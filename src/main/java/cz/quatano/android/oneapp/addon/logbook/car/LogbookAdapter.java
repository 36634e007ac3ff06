/*
 * Splits a ride cursor into pages of PAGE_ITEMS entries for a fragment pager. Each page is a
 * fixed-size RideEntry array read from the cursor when requested, with null in the slots a short
 * last page cannot fill. createItem turns a page into a LogbookPage, and getItemId hashes the
 * page's ride ids. swapCursor replaces the cursor, closes the old one and notifies the pager.
 */
package cz.quatano.android.oneapp.addon.logbook.car;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.lib.adapter.base.RefreshableFragmentPagerAdapter;

public class LogbookAdapter extends RefreshableFragmentPagerAdapter<RideEntry[]> {

    public static final int PAGE_ITEMS = 3;

    /**
     * Shared by every page read; each call of getPageData moves its position.
     */
    protected Cursor mCursor;

    public LogbookAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    protected Fragment createItem(int position) {
        Fragment fragment = null;
        RideEntry[] items = getPageData(position);

        if (items != null) {
            fragment = LogbookPage.createPage(items);
        }

        return fragment;
    }

    @Override
    public long getItemId(int position) {
        // Builds a string from the page's ride ids, using "null" for empty slots, and returns its
        // hashCode. For example ids 7 and 12 with one empty slot give "712null". The same ride
        // sequence therefore always yields the same id, and a page out of range yields 0.
        long id = 0;
        RideEntry[] items = getPageData(position);

        if (items != null) {
            String idHash = "";

            for (RideEntry item : items) {
                if (item != null) {
                    idHash = idHash.concat(Long.toString(item.getId()));
                }
                else {
                    idHash = idHash.concat("null");
                }
            }

            id = idHash.hashCode();
        }

        return id;
    }

    @Override
    protected RideEntry[] getPageData(int position) {
        // Page p starts at row p * PAGE_ITEMS. For example, with 7 rows, page 2 starts at row 6,
        // reads one ride and leaves slots 1 and 2 null. A missing, closed or too-short cursor
        // returns null.
        RideEntry[] result = new RideEntry[PAGE_ITEMS];

        if (mCursor != null && !mCursor.isClosed()) {
            boolean positionFound = mCursor.moveToPosition(position * PAGE_ITEMS);

            if (positionFound) {
                int i = 0;

                do {
                    result[i] = new RideEntry(mCursor);
                    i++;
                } while (mCursor.moveToNext() && i < PAGE_ITEMS);

                return result;
            }
        }

        return null;
    }

    @Override
    public int getCount() {
        if (mCursor == null || mCursor.isClosed()) {
            return 0;
        }
        int size = mCursor.getCount();
        // Rounds up so a partial last page still counts: 7 rows give 3 pages and 0 rows give 0.
        return (int) Math.ceil((double) size / PAGE_ITEMS);
    }

    public void swapCursor(Cursor cursor) {
        // Passing the current cursor again does not close it; the pager is only notified.
        if (mCursor != null && !mCursor.isClosed() && mCursor != cursor) {
            mCursor.close();
        }

        mCursor = cursor;
        notifyDataSetChanged();
    }
}
