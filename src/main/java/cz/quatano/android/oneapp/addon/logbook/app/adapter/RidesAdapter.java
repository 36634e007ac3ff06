/*
 * Recycler adapter listing ride entries with a divider between neighbours and sticky day headers.
 * Rides sit at even positions and dividers at odd ones, so position p maps to data index p/2 and n
 * rides fill 2n-1 positions. A header id is the position of the first ride in a run starting on
 * the same day, found by walking back through the list. setFirstVisible tracks the active header
 * and clears the decoration's cache when it changes so headers redraw with the right state.
 */
package cz.quatano.android.oneapp.addon.logbook.app.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.logbook.app.holder.BaseHolder;
import cz.quatano.android.oneapp.addon.logbook.app.holder.DayStickyHeaderHolder;
import cz.quatano.android.oneapp.addon.logbook.app.holder.DividerHolder;
import cz.quatano.android.oneapp.addon.logbook.app.holder.RideHolder;
import cz.quatano.android.oneapp.addon.logbook.app.listener.RideClickListener;
import cz.quatano.android.oneapp.addon.logbook.app.util.FormatUtils;
import cz.quatano.android.oneapp.lib.R;

import java.util.ArrayList;
import java.util.Date;

public class RidesAdapter extends RecyclerView.Adapter<BaseHolder> implements StickyHeaderAdapter {

    /**
     * Identifier for item that displays ride information.
     */
    public static final int ROW = 1;

    /**
     * Identifier for row that displays divider.
     */
    public static final int DIVIDER = 2;

    /**
     * Main data model {@link RideEntry}.
     */
    private ArrayList<RideEntry> mData;

    /**
     * Header ID of the currently active sticky header.
     */
    private long mActiveHeaderId = -1;

    /**
     * May be null; it is passed unchanged to each RideHolder.
     */
    private RideClickListener mRideClickListener;

    public RidesAdapter(@Nullable RideClickListener rideClickListener) {
        mRideClickListener = rideClickListener;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ROW:
                RideHolder rideHolder = new RideHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_ride, parent, false),
                        mRideClickListener);
                return rideHolder;
            case DIVIDER:
                return new DividerHolder(parent);
        }
        // Null for any type other than ROW or DIVIDER, which are the only two getItemViewType
        // produces.
        return null;
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        // Divider holders need no binding.
        if (holder instanceof RideHolder) {
            RideHolder rideHolder = (RideHolder) holder;
            rideHolder.bind(mData.get(getDataIndex(position)));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Items at odd positions are views that act as row dividers
        return position % 2 == 1 ? DIVIDER : ROW;
    }

    @Override
    public int getItemCount() {
        // n rides plus n-1 dividers: 3 rides give 5 positions, ride, divider, ride, divider, ride.
        return mData == null || mData.isEmpty() ? 0 : mData.size() * 2 - 1;
    }

    /**
     * Gets index into data {@link RidesAdapter#mData} for position passed.
     *
     * @return Index in data model for position passed, or -1 if the position is not a ride row.
     */
    private int getDataIndex(int position) {
        if(position < 0 || getItemViewType(position) != ROW) return -1;

        // Only even positions reach this; position 4 gives index 2.
        return position / 2;
    }

    /**
     * The passed list itself is kept, and addItem and removeItem later change it in place.
     */
    public void setData(ArrayList<RideEntry> data) {
        mData = data;
        notifyDataSetChanged();
    }


    /**
     * Sets first visible header.
     *
     * @param position Current position
     * @param decoration Sticky header decorator
     */
    public void setFirstVisible(int position, StickyHeaderDecoration decoration) {
        long headerId = getHeaderId(position);
        // The cache is cleared only on a change, so scrolling within one day keeps the cached
        // headers.
        if(headerId != mActiveHeaderId) {
            mActiveHeaderId = headerId;
            decoration.clearHeaderCache();
        }
    }

    /**
     * Returns item on positions and removes it.
     *
     * @param position Position of item to be removed.
     *
     * @return Removed item or {@code null}.
     */
    @Nullable
    public RideEntry removeItem(int position) {
        int index = getDataIndex(position);
        RideEntry item = null;
        // Divider and negative positions give index -1, so they return null and leave the data
        // unchanged.
        if(mData != null && mData.size() > index && index >= 0) {
            item = mData.remove(index);
            notifyDataSetChanged();
        }

        return item;
    }

    public void addItem(int position, RideEntry item) {
        int index = getDataIndex(position);
        // Needs setData to have set a non-null list; a divider position or one past the end gives
        // an out-of-range index, and the item is then appended.
        if(index >= 0 && index < mData.size()) {
            mData.add(index, item);
        } else {
            mData.add(item);
        }

        notifyDataSetChanged();
    }

    @Override
    public long getHeaderId(int position) {
        // Rides at 0 and 2 on one day and 4 on another: 3, a divider, takes the date of 2 and
        // recurses 3 to 2 to 1 to 0, and getDate(-1) is null, since -1 % 2 is -1 and index -1, so
        // 0 to 3 get id 0; 4 differs from 3 and gets id 4.
        Date date = getDate(position);

        if(date != null) {
            Date previous = getDate(position - 1);
            if (previous != null && FormatUtils.isSameDay(date, previous)) {
                return getHeaderId(position - 1);
            } else {
                return position;
            }
        }
        // -1 when the position has no date, such as one past the end.
        return -1;
    }

    @Nullable
    private Date getDate(int position) {
        RideEntry item;

        switch (getItemViewType(position)) {
            case DIVIDER:
                // Falls through to ROW with the ride above, so a divider shares that ride's date.
                position--;
            case ROW:
                int index = getDataIndex(position);
                if(index >= 0 && index < mData.size()) {
                    item = mData.get(index);
                    // The start time is read as milliseconds since the epoch, as Date(long)
                    // expects.
                    return new Date(item.getStartTime());

                }
        }

        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new DayStickyHeaderHolder(parent);
    }
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof DayStickyHeaderHolder) {
            DayStickyHeaderHolder headerHolder = (DayStickyHeaderHolder) holder;
            Date date = getDate(position);
            // The header is shown as active when its id matches the one stored by setFirstVisible.
            if (date != null)
                headerHolder.bind(date, getHeaderId(position) == mActiveHeaderId);
        }
    }

    private int getAdapterPosition(int position) {
        return position > 0 ? position + 1 + (position - 1) : 1;
    }

}
