/*
 * Combines a paging recycler view, a page scroller and up and down arrows inflated from one
 * layout, and keeps them in step. The recycler's scroll events are summed into a pixel offset that
 * drives the scroller and the arrows' dimming, while arrow clicks and the scroller's page picks
 * move the recycler by page. The scroll threshold and the items per screen come from XML
 * attributes, or the recycler's defaults when absent. A data observer on the current adapter
 * updates the scroller's page count.
 */
package cz.quatano.android.oneapp.scroll.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cz.quatano.android.oneapp.addonlib.R;
import cz.quatano.android.oneapp.scroll.scroller.VerticalScroller;

public class PagingRecyclerBundle extends RelativeLayout implements View.OnClickListener,
        VerticalScroller.PageScrollerListener {

    private static final float DISABLED_ALPHA = .4f;

    private PagingRecyclerView mRecycler;
    private VerticalScroller mScroller;
    private ImageView mScrollUp;
    private ImageView mScrollDown;

    /**
     * Running vertical scroll distance in pixels, restarted at 0 by setAdapter and increased by
     * each reported dy.
     */
    private int mScrollAmount;

    public PagingRecyclerBundle(Context context) {
        super(context);
        init(null);
    }

    public PagingRecyclerBundle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PagingRecyclerBundle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public PagingRecyclerBundle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs) {
        inflate(getContext(), R.layout.widget_paging_recycler_bundle, this);
        mRecycler = (PagingRecyclerView) findViewById(R.id.recycler);
        mScroller = (VerticalScroller) findViewById(R.id.scroller);
        mScrollUp = (ImageView) findViewById(R.id.img_scroll_up);
        mScrollDown = (ImageView) findViewById(R.id.img_scroll_down);

        // The defaults apply when there are no attributes, as with the one-argument constructor.
        int scrollThreshold = PagingRecyclerView.DEFAULT_SCROLL_THRESHOLD;
        int screenItemsCount = PagingRecyclerView.DEFAULT_SCREEN_ITEMS_COUNT;
        if (attrs != null && getContext() != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PagingRecyclerBundle);
            if (a != null) {
                scrollThreshold = a.getInteger(R.styleable.PagingRecyclerBundle_scroll_threshold, PagingRecyclerView.DEFAULT_SCROLL_THRESHOLD);
                screenItemsCount = a.getInteger(R.styleable.PagingRecyclerBundle_screen_items_count, PagingRecyclerView.DEFAULT_SCREEN_ITEMS_COUNT);
                // The TypedArray is returned once both values are read.
                a.recycle();
            }
        }
        mRecycler.setScrollThreshold(scrollThreshold);
        mRecycler.setScreenItemsCount(screenItemsCount);
        mScroller.setPageScrollerListener(this);
        mScrollUp.setOnClickListener(this);
        mScrollDown.setOnClickListener(this);

        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // RecyclerView reports only deltas, so summing dy keeps an absolute offset.
                mScrollAmount += dy;
                int page = mRecycler.getCurrentPage();
                // Fraction of the recycler height scrolled past the current page's top: at height
                // 800, page 1 and 1000 px in total, (1000 - 800) / 800 = 0.25; a height of 0 gives
                // an infinite or NaN value.
                float offset = (mScrollAmount - mRecycler.getHeight() * page) / (float) mRecycler.getHeight();
                mScroller.onPageScrolled(page, offset);
                // Dims the up arrow on page 0 and the down arrow on the last page, only while the
                // bar shows.
                if (mRecycler.getAdapter() != null && mScroller.getVisibility() == VISIBLE) {
                    mScrollUp.setAlpha(page == 0 ? DISABLED_ALPHA : 1f);
                    mScrollDown.setAlpha(page == mRecycler.getPagesCount() - 1 ? DISABLED_ALPHA : 1f);
                }
            }
        });
    }

    public RecyclerView.Adapter getAdapter() {
        return mRecycler.getAdapter();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        RecyclerView.Adapter previousAdapter = mRecycler.getAdapter();
        // Detaches from the old adapter first, so its changes no longer touch the scroller.
        if (previousAdapter != null) {
            previousAdapter.unregisterAdapterDataObserver(mDataObserver);
        }

        // A null adapter leaves the recycler's adapter and the scroll total as they are.
        if (adapter != null) {
            // Restarts the running scroll total at 0 for the new list.
            mScrollAmount = 0;
            mRecycler.setAdapter(adapter);
            // The page count is read after the recycler holds the new adapter, so it counts the
            // new list.
            mScroller.setNumberPages(mRecycler.getPagesCount());
            // Registered last, so later data changes update the scroller's page count.
            adapter.registerAdapterDataObserver(mDataObserver);
        }
    }

    public PagingRecyclerView getViewPager() {
        return mRecycler;
    }

    @Override
    public void onClick(View v) {
        // Arrow clicks step one page through the recycler, with no bounds check here.
        if (v.getId() == R.id.img_scroll_up) {
            mRecycler.previousPage();
        } else if (v.getId() == R.id.img_scroll_down) {
            mRecycler.nextPage();
        }
    }

    public void addOnPageChangedListener(OnPageChangedListener listener){
        mRecycler.addOnPageChangedListener(listener);
    }

    public void removeOnPageChangedListener(OnPageChangedListener listener){
        mRecycler.removeOnPageChangedListener(listener);
    }

    public void clearOnPageChangedListeners(){
        mRecycler.clearOnPageChangedListeners();
    }

    public void setOnPagerItemClickListener(OnPagerItemClickListener listener){
        mRecycler.setOnPagerItemClickListener(listener);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layout){
        mRecycler.setLayoutManager(layout);
    }

    public void nextPage(){
        mRecycler.nextPage();
    }

    public void previousPage(){
        mRecycler.previousPage();
    }

    /**
     * Full changes and item range inserts and removals update the scroller's page count.
     */
    private RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateScrollBar();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateScrollBar();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateScrollBar();
        }

        private void updateScrollBar() {
            // Only the page count changes here; the bar's visibility is left as it is.
            if (mScroller != null && mRecycler != null && mRecycler.getAdapter() != null) {
                mScroller.setNumberPages(mRecycler.getPagesCount());
            }
        }
    };


    /**
     * Called back by the scroller when the user picks a page; moves the recycler to that page.
     */
    @Override
    public void onPageScrolled(int page) {
        mRecycler.setCurrentPage(page);
    }
}
