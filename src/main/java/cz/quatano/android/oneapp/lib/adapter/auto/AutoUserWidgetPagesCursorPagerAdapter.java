/*
 * Supplies one car-screen widget page fragment per cursor row, keyed by the row's _ID column, and
 * passes a shared edit-mode flag to every page. New pages receive the flag when they are created.
 * Pages that already exist receive it in updatePageData, which setEditMode reaches through a data
 * set change, and only when the flag actually flips. Item ids use the row id when the cursor can
 * reach the position.
 */
package cz.quatano.android.oneapp.lib.adapter.auto;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.lib.adapter.base.CursorFragmentPagerAdapter;
import cz.quatano.android.oneapp.lib.fragment.car.widget.AutoWidgetsPageFragment;

public class AutoUserWidgetPagesCursorPagerAdapter
        extends CursorFragmentPagerAdapter<Long> {

    protected boolean mEditMode;

    public AutoUserWidgetPagesCursorPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    protected Fragment getFragmentItem(Cursor cursor) {
        return AutoWidgetsPageFragment.getInstance(readPageData(cursor), mEditMode);
    }

    @Override
    protected Long readPageData(Cursor cursor) {
        // The page data is only the row id, with 0 passed as the default to CursorUtils.getLong.
        return CursorUtils.getLong(cursor, BaseColumns._ID, 0L);
    }

    @Override
    protected void updatePageData(Fragment fragment, int position) {
        if (fragment instanceof AutoWidgetsPageFragment) {
            ((AutoWidgetsPageFragment) fragment).setEditMode(mEditMode);
        }
        // Edit mode is pushed into the fragment before the base class update runs.
        super.updatePageData(fragment, position);
    }


    /**
     * Notifies a data set change whenever the edit mode changes.
     */
    public void setEditMode(boolean editMode) {
        if (mEditMode != editMode) {
            mEditMode = editMode;
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        // Uses the row id from the cursor when available, the position otherwise
        if (mCursor != null && !mCursor.isClosed() && mCursor.moveToPosition(position)) {
            return CursorUtils.getLong(mCursor, BaseColumns._ID, 0L);
        }
        // If the cursor is missing, closed or cannot move to that row, the position is the id;
        // position 5 on a 3-row cursor returns 5. A successful call leaves the shared cursor
        // moved.
        return position;
    }
}
