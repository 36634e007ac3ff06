/*
 * Wraps a three-row test adapter in the paging recycler view, lays it out at 100 by 500 pixels,
 * and checks that five children appear where the wrapped adapter has only three. The extra rows
 * must never reach the wrapped adapter: it is not asked for their ids and does not get their
 * recycle callbacks. After an empty data set there are no children at all, and single insert and
 * remove notifications keep the padded count.
 */
package cz.quatano.android.oneapp.scroll.recycler;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PagingRecyclerAdapterTest {

    @Test
    public void stableIdsArePaddedWithoutAskingTheWrappedAdapter() {
        // Stable ids are on, so the recycler asks for item ids; the padded rows must get theirs
        // without calling getItemId, which would throw IndexOutOfBoundsException for any position
        // at or past mIds.size(), here 3.
        Rows rows = new Rows(true, 1L, 2L, 3L);
        PagingRecyclerView recycler = laidOut(rows);

        assertEquals(5, recycler.getChildCount());
        // Id 3 can only come from mIds.get(2), so the child at index 2 is the wrapped row at
        // position 2.
        assertEquals(3L, recycler.getChildItemId(recycler.getChildAt(2)));
    }

    @Test
    public void recycledPlaceholdersStayAwayFromTheWrappedAdapter() {
        Rows rows = new Rows(false, 1L, 2L, 3L);
        PagingRecyclerView recycler = laidOut(rows);

        // The rows are emptied in place, and the notification that follows is what tells the
        // recycler about it.
        rows.mIds.clear();
        rows.notifyDataSetChanged();
        layout(recycler);

        // With no rows there is no padding either: zero children, not two. mRecycled is 3, one
        // call per real row, so the two padding rows were not passed to onViewRecycled.
        assertEquals(0, recycler.getChildCount());
        assertEquals(3, rows.mRecycled);
    }

    @Test
    public void singleInsertAndRemoveKeepThePaddedRows() {
        Rows rows = new Rows(false, 1L, 2L, 3L);
        PagingRecyclerView recycler = laidOut(rows);
        recycler.scrollBy(0, 0);

        // Insert 4 at the front, which gives [4, 1, 2, 3]; then remove index 3, which gives [4, 1,
        // 2].
        rows.mIds.add(0, 4L);
        rows.notifyItemInserted(0);
        layout(recycler);
        recycler.scrollBy(0, 0);
        rows.mIds.remove(3);
        rows.notifyItemRemoved(3);
        layout(recycler);

        // Still five children after both single-item notifications, and child 2 shows "2",
        // position 2 of [4, 1, 2].
        assertEquals(5, recycler.getChildCount());
        assertEquals("2", ((TextView) recycler.getChildAt(2)).getText());
    }

    /**
     * Uses a linear layout manager and lays the view out twice after setting the adapter before
     * returning it.
     */
    private static PagingRecyclerView laidOut(Rows rows) {
        PagingRecyclerView recycler = new PagingRecyclerView(RuntimeEnvironment.getApplication());
        recycler.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        recycler.setAdapter(rows);
        layout(recycler);
        layout(recycler);
        return recycler;
    }

    /**
     * Exact specs fix the frame at 100 by 500 pixels for every layout pass in these tests.
     */
    private static void layout(PagingRecyclerView recycler) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 100, 500);
    }

    private static final class Row extends RecyclerView.ViewHolder {
        final TextView mText;

        Row(TextView text) {
            super(text);
            mText = text;
        }
    }

    /**
     * Row text and item id both come from mIds, so the tests change the data by editing mIds and
     * then calling the matching notify method; mRecycled counts onViewRecycled calls.
     */
    private static final class Rows extends RecyclerView.Adapter<Row> {
        final List<Long> mIds;
        int mRecycled;

        Rows(boolean stableIds, Long... ids) {
            mIds = new ArrayList<>(Arrays.asList(ids));
            // RecyclerView refuses setHasStableIds once the adapter has observers, so the flag is
            // set here, before the adapter is attached.
            setHasStableIds(stableIds);
        }

        @Override
        public Row onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Row(new TextView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(Row holder, int position) {
            holder.mText.setText(String.valueOf(mIds.get(position)));
        }

        @Override
        public long getItemId(int position) {
            return mIds.get(position);
        }

        @Override
        public int getItemCount() {
            return mIds.size();
        }

        @Override
        public void onViewRecycled(Row holder) {
            holder.mText.setText(null);
            mRecycled++;
        }
    }
}
