/*
 * Pager adapter whose pages come from the rows of a Cursor. For each position it moves the cursor
 * to that row and passes it to subclass hooks that build the fragment and read its data. A null or
 * closed cursor counts as zero pages. swapCursor closes the previous cursor unless the new one is
 * the same object, then notifies, which in the base class raises the update version so live pages
 * get fresh data.
 */
package cz.quatano.android.oneapp.lib.adapter.base;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public abstract class CursorFragmentPagerAdapter<D> extends RefreshableFragmentPagerAdapter<D> {

    protected Cursor mCursor;

    public CursorFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    protected abstract Fragment getFragmentItem(Cursor cursor);

    protected abstract D readPageData(Cursor cursor);

    @Override
    public Fragment createItem(int position) {

        if (mCursor != null && !mCursor.isClosed()) {
            // A position the cursor can't reach gives no fragment.
            return mCursor.moveToPosition(position) ? getFragmentItem(mCursor) : null;
        }
        return null;
    }

    @Override
    public int getCount() {
        return mCursor != null && !mCursor.isClosed() ? mCursor.getCount() : 0;
    }

    public void swapCursor(Cursor cursor) {
        if (mCursor != null && !mCursor.isClosed()) {
            if (mCursor != cursor) {
                mCursor.close();
            }
        }
        mCursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    protected D getPageData(int position) {
        if (mCursor != null && !mCursor.isClosed()) {
            if (mCursor.moveToPosition(position)) {
                return readPageData(mCursor);
            }
        }
        return null;
    }
}
