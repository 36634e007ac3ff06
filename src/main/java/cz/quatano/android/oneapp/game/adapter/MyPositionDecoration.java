package cz.quatano.android.oneapp.game.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * STICKY HEADER IN LEADERBOARD MY POSITION THAT ALLOWS CLICKS IN FOREGROUND
 *
 * How it works:
 * 1) getItemOffsets keeps free space above the item on the header position
 * 2) the header view is measured and laid out once and cached in mHeaderHolder
 * 3) the header view is placed into mHeaderClick, which is visible in foreground and clickable
 *   3.1) mHeaderClick is moved in onDrawOver using translation, pinned between top and bottom of the list
 * 4) mHeaderClick height is kept the same as the header height
 */
public class MyPositionDecoration extends RecyclerView.ItemDecoration {

    /**
     * Value getHeaderPosition returns when there is no header row; hasHeader compares against it.
     */
    @SuppressWarnings("WeakerAccess")
    public static final int NO_HEADER_ID = -1;
    private LeaderboardAdapter mAdapter;
    private RecyclerView.AdapterDataObserver mAdapterDataObserver;
    private LeaderboardViewHolder mHeaderHolder;
    private FrameLayout mHeaderClick;

    /**
     * Constructor to store reference to the adapter and register data observer
     * @param adapter reference to the adapter
     */
    public MyPositionDecoration(LeaderboardAdapter adapter) {
        mAdapter = adapter;

        // Data observer to hook for onChanged
        mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // The header holder exists only after getHeader has run once, and mAdapter is null
                // after destroy, so either case skips the rebind.
                if (mHeaderHolder != null && mAdapter != null) {
                    // Rebind the cached header on change
                    mAdapter.onBindHeaderViewHolder(mHeaderHolder);
                }
            }
        };
        mAdapter.registerAdapterDataObserver(mAdapterDataObserver);
    }

    /**
     * Cleanup all the references and unregister data observer to prevent possible leak
     */
    public void destroy() {
        // Make sure clean up the click view
        setHeaderClick(null);
        // Unregister data observer to prevent possible memory leak
        mAdapter.unregisterAdapterDataObserver(mAdapterDataObserver);
        // After destroy the decoration must not draw or lay out again, because hasHeader reads
        // mAdapter.
        mAdapter = null;
        mAdapterDataObserver = null;
    }

    /**
     * The frame receives the header view only when getHeader first creates the holder, so set it
     * before the first layout. With null, translation and height syncing stop.
     */
    public void setHeaderClick(FrameLayout headerClick) {
        mHeaderClick = headerClick;
    }

    /**
     * Called after the items are drawn, moves the clickable header to its position
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

        // find the first visible item
        int childCount = parent.getChildCount();
        // Children without an adapter position, such as views being removed, are skipped in both
        // scans.
        int firstVisiblePosition = RecyclerView.NO_POSITION;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION) {
                firstVisiblePosition = position;
                break;
            }
        }

        // find the last visible item
        childCount = parent.getChildCount();
        int lastVisiblePosition = RecyclerView.NO_POSITION;
        for (int i = childCount - 1; i >= 0; i--) {
            final View child = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION) {
                lastVisiblePosition = position;
                break;
            }
        }

        // Returning here leaves the frame at its last translation.
        if(!hasHeader() || firstVisiblePosition == RecyclerView.NO_POSITION || lastVisiblePosition == RecyclerView.NO_POSITION) {
            // Layout manager is in process or my position is empty
            return;
        }

        int headerPosition = mAdapter.getHeaderPosition();
        View header = getHeader(parent).itemView;
        int top = 0;
        // If the header row has scrolled above the first visible item, top stays 0 and the frame
        // pins to the top. Indexing the child by headerPosition - firstVisiblePosition assumes the
        // children follow adapter order without gaps.
        if(headerPosition >= firstVisiblePosition) {
            // Otherwise top is the child's y minus the header height, which is the reserved gap
            // above it, clamped to [0, parent height - header height]. Example: y 500, header 100,
            // parent 1200 gives 400; y 50 gives 0; y 1250 gives 1100.
            if(headerPosition > lastVisiblePosition) {
                // header pinned to a bottom below the last visible item
                top = parent.getHeight() - getHeaderHeightForLayout(header);
            }
            else {
                // my position header pinned between items
                top = Math.max(0, Math.min((int) parent.getChildAt(headerPosition - firstVisiblePosition).getY() - getHeaderHeightForLayout(header), parent.getHeight() - getHeaderHeightForLayout(header)));
            }
        }
        if(mHeaderClick != null) {
            mHeaderClick.setTranslationY(top);
        }
    }

    /**
     * Reserves space for the header above the item on the header position
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view with no adapter position gets no offset.
        int position = parent.getChildAdapterPosition(view);
        int bottom = 0;
        int top = 0;
        if(position != RecyclerView.NO_POSITION) {
            // The item at the header position is pushed down by the header height, leaving the gap
            // the frame covers.
            top = hasHeader() && showHeaderAboveItem(position) ? getHeaderHeightForLayout(getHeader(parent).itemView) : 0;
        }
        outRect.set(0, top, 0, bottom);
    }

    /**
     * Show header above item on adapter's header position
     * @param adapterPosition item position in adapter
     * @return true if the header is above the position
     */
    private boolean showHeaderAboveItem(int adapterPosition) {
        return mAdapter.getHeaderPosition() == adapterPosition;
    }

    /**
     * Whether the adapter has a header position
     * @return true if adapter has header position
     */
    private boolean hasHeader() {
        return mAdapter.getHeaderPosition() != MyPositionDecoration.NO_HEADER_ID;
    }

    /**
     * Get current header view holder from cache. If not created it will create it and prepare it
     * @param parent parent used for measurements
     * @return header view holder
     */
    private RecyclerView.ViewHolder getHeader(RecyclerView parent) {
        if(mHeaderHolder != null) {
            return mHeaderHolder;
        }

        LeaderboardViewHolder holder = mAdapter.onCreateHeaderViewHolder(parent);
        View header = holder.itemView;

        mAdapter.onBindHeaderViewHolder(holder);

        // Width is exactly the list width. Height is unspecified so the header takes its own
        // height. getChildMeasureSpec then removes padding and applies the header's layout params.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredHeight(), View.MeasureSpec.UNSPECIFIED);

        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);

        header.measure(childWidthSpec, childHeightSpec);

        // Laying out at the origin makes getHeight return the measured height. The header is never
        // drawn on the canvas; only the frame shows it.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

        // Measured once and cached. Rebinding on data change does not measure it again.
        mHeaderHolder = holder;

        if(mHeaderClick != null) {
            // Show the header in the clickable frame
            mHeaderClick.removeAllViews();
            mHeaderClick.addView(header);
        }

        return holder;
    }

    /**
     * Store new height to be soon used in decoration
     * @param header inserted header to get height from
     * @return got header height
     */
    private int getHeaderHeightForLayout(View header) {
        // Called on every offset and draw pass, so the frame height follows the header height.
        if(mHeaderClick != null) {
            // Keep the clickable frame the same height as the header
            ViewGroup.LayoutParams params = mHeaderClick.getLayoutParams();
            params.height = header.getHeight();
            mHeaderClick.setLayoutParams(params);
        }
        return header.getHeight();
    }
}
