/*
 * A vertical RecyclerView that moves in pages of mScreenItemsCount items. It wraps any adapter in
 * a PagingRecyclerAdapter, while getAdapter hands back the inner one. A touch down records the
 * current bottom position and clears the scroll sum, and onScrolled adds each dy to that sum.
 * After a fling, or when a drag goes idle without settling, getScrollDirection compares the sum
 * with a threshold and adjustPositionY smooth-scrolls to the matching page edge. When scrolling
 * goes idle and the bottom position has changed, page listeners are told.
 */
package cz.quatano.android.oneapp.scroll.recycler;

import android.content.Context;
import android.graphics.PointF;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PagingRecyclerView extends RecyclerView {

    public static final int DEFAULT_SCROLL_THRESHOLD = 0;
    public static final int DEFAULT_SCREEN_ITEMS_COUNT = 5;
    /**
     * Height of one item in pixels, set on every layout as container height divided by
     * mScreenItemsCount, for example 1000 / 5 = 200.
     */
    public int mSingleItemHeight;
    /**
     * True from SCROLL_STATE_SETTLING until the next idle state, so an idle that ends a settle
     * (fling or programmatic smooth scroll) does not snap again.
     */
    boolean mSmoothScroll = false;
    private PagingRecyclerAdapter<?> mPagingAdapter;
    private int mScreenItemsCount = DEFAULT_SCREEN_ITEMS_COUNT;
    private int mNextPageScrollThreshold = DEFAULT_SCROLL_THRESHOLD;
    /**
     * Sum of vertical scroll since the last ACTION_DOWN; negative means scrolled up.
     */
    private int mScrollAmount;
    /**
     * Bottom position snapshot that adjustPositionY measures from and that idle page-change
     * notification compares against.
     */
    private int mLastBottomItemPosition;
    private List<OnPageChangedListener> mOnPageChangedListeners;
    private float mTriggerOffset = 0.25f;
    private float mFlingFactor = 0.15f;
    private boolean mSinglePageFling;
    private OnPagerItemClickListener mOnPagerItemClickListener;
    private int mContainerHeight;
    /**
     * Last requested scroll target, -1 until one is set.
     */
    private int mSmoothScrollTargetPosition = -1;
    private int mPositionBeforeScroll = -1;

    public PagingRecyclerView(final Context context) {
        this(context, null);
    }

    public PagingRecyclerView(final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagingRecyclerView(final Context context, @Nullable final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Every other constructor chains here, so nested scrolling is always turned off.
        setNestedScrollingEnabled(false);
    }

    public PagingRecyclerView(@NonNull final Context context, final int scrollThreshold, final int screenItemsCount) {
        this(context);
        // Set after this(context) so these values replace the defaults from the field
        // initialisers.
        mNextPageScrollThreshold = scrollThreshold;
        mScreenItemsCount = screenItemsCount;
    }

    @Override
    public void swapAdapter(final Adapter adapter, final boolean removeAndRecycleExistingViews) {
        // Wrapping happens before super so RecyclerView only ever holds the wrapper.
        mPagingAdapter = ensureMyPagingRecyclerAdapter(adapter);

        super.swapAdapter(mPagingAdapter, removeAndRecycleExistingViews);
    }

    @Override
    public void setAdapter(final Adapter adapter) {
        mPagingAdapter = ensureMyPagingRecyclerAdapter(adapter);

        super.setAdapter(mPagingAdapter);
    }

    @Override
    public Adapter getAdapter() {
        return mPagingAdapter != null ? mPagingAdapter.mAdapter : null;
    }

    /**
     * Adjusts the restored layout manager state via reflection before restoring it:
     * the anchor position is moved by one item in the direction of a non-zero anchor offset,
     * and the anchor offset is reset to zero, so the list is restored aligned to an item.
     */
    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        try {
            final Field mLayoutState = state.getClass().getDeclaredField("mLayoutState");
            mLayoutState.setAccessible(true);
            final Object mState = mLayoutState.get(state);

            final Field mAnchorOffset = mState.getClass().getDeclaredField("mAnchorOffset");
            final Field mAnchorPosition = mState.getClass().getDeclaredField("mAnchorPosition");
            mAnchorPosition.setAccessible(true);
            mAnchorOffset.setAccessible(true);

            // A restore failure of any kind is caught below, and the state is still passed to
            // super.
            if (mAnchorOffset.getInt(mState) > 0) {
                mAnchorPosition.set(mState, mAnchorPosition.getInt(mState) - 1);
            } else if (mAnchorOffset.getInt(mState) < 0) {
                mAnchorPosition.set(mState, mAnchorPosition.getInt(mState) + 1);
            }
            mAnchorOffset.setInt(mState, 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public void scrollToPosition(final int position) {
        mPositionBeforeScroll = getCurrentBottomPosition();
        mSmoothScrollTargetPosition = position;
        super.scrollToPosition(position);
        // One-shot listener: it removes itself first, then after the jump has been laid out it
        // reports the bottom positions from before and after, but only for a target inside the
        // adapter range.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (mSmoothScrollTargetPosition >= 0 && mSmoothScrollTargetPosition < mPagingAdapter.getItemCount()
                        && mOnPageChangedListeners != null) {
                    for (final OnPageChangedListener listener : mOnPageChangedListeners) {
                        if (listener != null) {
                            listener.onPageChanged(mPositionBeforeScroll, getCurrentBottomPosition());
                        }
                    }
                }
            }
        });
    }

    /**
     * Custom implementation with a LinearSmoothScroller that takes item decorations into account
     * when computing the scroll distance.
     */
    @Override
    public void smoothScrollToPosition(final int position) {
        // Recorded even for NO_POSITION, which returns below without starting a scroll.
        mSmoothScrollTargetPosition = position;
        if (getLayoutManager() != null && (getLayoutManager() instanceof LinearLayoutManager)) {
            final LinearSmoothScroller smoothScroller = new LinearSmoothScroller(PagingRecyclerView.this.getContext()) {
                @Override
                protected void onTargetFound(final View targetView, final State state, final Action action) {
                    if (getLayoutManager() != null) {
                        final int dx = calculateDxToMakeVisible(targetView, getHorizontalSnapPreference());
                        final int dy = calculateDyToMakeVisible(targetView, getVerticalSnapPreference());
                        // The decoration on the leading side is taken off the distance, for
                        // example dy 120 with an 8 px top decoration gives fixedDy 112, and the
                        // action is given the negated value.
                        final int fixedDx = dx > 0 ? dx - getLayoutManager().getLeftDecorationWidth(targetView) : dx +
                                getLayoutManager().getRightDecorationWidth(targetView);
                        final int fixedDy = dy > 0 ? dy - getLayoutManager().getTopDecorationHeight(targetView) : dy +
                                getLayoutManager().getBottomDecorationHeight(targetView);
                        final int distance = (int) Math.sqrt(fixedDx * fixedDx + fixedDy * fixedDy);
                        // Duration comes from the straight-line length of the corrected vector,
                        // and the action is only updated when that time is positive.
                        final int time = calculateTimeForDeceleration(distance);
                        if (time > 0) {
                            action.update(-fixedDx, -fixedDy, time, mDecelerateInterpolator);
                        }
                    }
                }

                @Override
                public PointF computeScrollVectorForPosition(final int targetPosition) {
                    return getLayoutManager() == null ? null : ((LinearLayoutManager) getLayoutManager()).
                            computeScrollVectorForPosition(targetPosition);
                }
            };
            smoothScroller.setTargetPosition(position);
            if (position == NO_POSITION) {
                return;
            }
            getLayoutManager().startSmoothScroll(smoothScroller);
            return;
        }
        // Layout managers that are not LinearLayoutManager get the stock behaviour.
        super.smoothScrollToPosition(position);
    }

    @Override
    public boolean fling(final int velocityX, final int velocityY) {
        // Velocity is scaled down before flinging, for example 4000 * 0.15 = 600, and a successful
        // fling then snaps toward a page edge.
        final boolean flingResult = super.fling((int) (velocityX * mFlingFactor), (int) (velocityY * mFlingFactor));
        if (flingResult) {
            adjustPositionY(getScrollDirection());
        }
        return flingResult;
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        mContainerHeight = Math.abs(b - t);
        // mScreenItemsCount must be non-zero here and in all the paging maths below.
        mSingleItemHeight = mContainerHeight / mScreenItemsCount;
        super.onLayout(changed, l, t, r, b);

        // refresh the pages so they use the newly measured container height
        if (mPagingAdapter != null) {
            // Runs on every layout pass, not only when the size changed.
            mPagingAdapter.notifyDataSetChanged();
        }
    }

    // keep scrolling sum always up to date, so we know, at which position we started scrolling
    @Override
    public void onScrolled(final int dx, final int dy) {
        super.onScrolled(dx, dy);
        mScrollAmount += dy;
    }

    @Override
    public void onScrollStateChanged(final int state) {
        super.onScrollStateChanged(state);

        switch (state) {
            case SCROLL_STATE_SETTLING:
                mSmoothScroll = true;
                break;

            case SCROLL_STATE_IDLE:
                // Only a drag that ended without settling snaps here; flings have already snapped
                // in fling().
                if (!mSmoothScroll) {
                    adjustPositionY(getScrollDirection());
                }
                if (getCurrentBottomPosition() != mLastBottomItemPosition && mOnPageChangedListeners != null) {
                    for (final OnPageChangedListener listener : mOnPageChangedListeners) {
                        if (listener != null) {
                            // Arguments are page indexes, while scrollToPosition reports raw
                            // bottom positions.
                            listener.onPageChanged(getCurrentPageByPosition(mLastBottomItemPosition), getCurrentPage());
                        }
                    }
                }
                mSmoothScroll = false;
                break;
        }
    }

    public PagingRecyclerAdapter getWrapperAdapter() {
        return mPagingAdapter;
    }

    /**
     * Rounds the last visible position to the nearest multiple of mScreenItemsCount, with ties
     * going down. With 5 items per screen, 13 gives modulo 3, which is above 2.5, so 15; 11 gives
     * 10; 10 stays 10. Any other layout manager gives 0.
     */
    public int getCurrentBottomPosition() {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
            final int lastVisible = manager.findLastVisibleItemPosition();

            final int modulo = lastVisible % mScreenItemsCount;
            if (modulo != 0) {
                return modulo > (double) mScreenItemsCount / 2.0 ? lastVisible - modulo + mScreenItemsCount :
                        lastVisible - modulo;
            } else {
                return manager.findLastVisibleItemPosition();
            }
        }
        return 0;
    }

    public int getCurrentPage() {
        return getCurrentPageByPosition(getCurrentBottomPosition());
    }

    public void setCurrentPage(final int index) {
        // Forward moves target the last item of the page and backward moves its first, so with 5
        // items going from page 1 to 3 targets 19 and going to page 0 targets 0.
        final int position = getCurrentPage() < index ? (index + 1) * mScreenItemsCount - 1 : index * mScreenItemsCount;
        smoothScrollToPosition(position);
    }

    private int getCurrentPageByPosition(final int currentBottomPosition) {
        // The bottom position is treated as one past the page, so 15 / 5 - 1 = 2 and positions 0
        // to 4 give -1.
        return currentBottomPosition / mScreenItemsCount - 1;
    }

    public void nextPage() {
        // Snapshot first, because adjustPositionY measures from mLastBottomItemPosition.
        mLastBottomItemPosition = getCurrentBottomPosition();
        adjustPositionY(ScrollDirection.BOTTOM);
    }

    public void previousPage() {
        mLastBottomItemPosition = getCurrentBottomPosition();
        adjustPositionY(ScrollDirection.TOP);
    }

    public void addOnPageChangedListener(final OnPageChangedListener listener) {
        if (mOnPageChangedListeners == null) {
            mOnPageChangedListeners = new ArrayList<>();
        }
        mOnPageChangedListeners.add(listener);
    }

    public void removeOnPageChangedListener(final OnPageChangedListener listener) {
        if (mOnPageChangedListeners != null) {
            mOnPageChangedListeners.remove(listener);
        }
    }

    public void clearOnPageChangedListeners() {
        if (mOnPageChangedListeners != null) {
            mOnPageChangedListeners.clear();
        }
    }

    /**
     * Targets are relative to mLastBottomItemPosition. With 10 and 5 items per screen, BOTTOM
     * scrolls to 14, TOP to 0 and CENTER to 9. Nothing happens while there are no children.
     */
    protected void adjustPositionY(final ScrollDirection scrollDirection) {
        if (getChildCount() > 0) {
            switch (scrollDirection) {
                case CENTER:
                    smoothScrollToPosition(mLastBottomItemPosition - 1);
                    break;
                case BOTTOM:
                    smoothScrollToPosition(mLastBottomItemPosition + mScreenItemsCount - 1);
                    break;
                case TOP:
                    smoothScrollToPosition(mLastBottomItemPosition - mScreenItemsCount * 2);
                    break;

                default:
                    break;
            }
        }
    }

    private ScrollDirection getScrollDirection() {
        ScrollDirection scrollDirection = ScrollDirection.CENTER;

        // Integer division runs left to right, so height 1000 with threshold 50 gives 500 / 100 *
        // 50 = 250. Any height below 200 gives 0, as does the default threshold, so any non-zero
        // scroll then picks a direction.
        final int scrollThreshold = getHeight() / 2 / 100 * mNextPageScrollThreshold; // 100% - half of screen

        if (Math.abs(mScrollAmount) > scrollThreshold) {
            scrollDirection =
                    mScrollAmount < 0 ? ScrollDirection.TOP : ScrollDirection.BOTTOM;
        }

        return scrollDirection;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // Each new gesture resets the baseline so the later snap is measured from where this touch
        // began.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mLastBottomItemPosition = getCurrentBottomPosition();
            mScrollAmount = 0;
        }
        return super.dispatchTouchEvent(ev);
    }

    @NonNull
    protected PagingRecyclerAdapter ensureMyPagingRecyclerAdapter(final Adapter adapter) {
        // An adapter that is already wrapped is reused, so it is never wrapped twice, and a new
        // wrapper gets the current item click listener.
        return adapter instanceof PagingRecyclerAdapter ?
                (PagingRecyclerAdapter) adapter :
                new PagingRecyclerAdapter<>(this, adapter, mOnPagerItemClickListener);
    }

    public int getScreenItemsCount() {
        return mScreenItemsCount;
    }

    public void setScreenItemsCount(final int screenItemsCount) {
        mScreenItemsCount = screenItemsCount;
    }

    public int getPagesCount() {
        // Rounds up, so 12 items at 5 per screen give 3 pages; an adapter must be set first.
        return (int) Math.ceil((double) getWrapperAdapter().getItemCount() / mScreenItemsCount);
    }

    public float getFlingFactor() {
        return mFlingFactor;
    }

    public void setFlingFactor(final float flingFactor) {
        mFlingFactor = flingFactor;
    }

    public float getTriggerOffset() {
        return mTriggerOffset;
    }

    public void setTriggerOffset(final float triggerOffset) {
        mTriggerOffset = triggerOffset;
    }

    public boolean isSinglePageFling() {
        return mSinglePageFling;
    }

    public void setSinglePageFling(final boolean singlePageFling) {
        mSinglePageFling = singlePageFling;
    }

    public void setScrollThreshold(final int scrollThreshold) {
        mNextPageScrollThreshold = scrollThreshold;
    }

    public int getContainerHeight() {
        return mContainerHeight;
    }

    public void setOnPagerItemClickListener(final OnPagerItemClickListener listener) {
        // Stored so adapters wrapped later receive it as well as the current wrapper.
        mOnPagerItemClickListener = listener;

        if (getWrapperAdapter() != null) {
            getWrapperAdapter().setOnPagerItemClickListener(mOnPagerItemClickListener);
        }
    }
}
