/*
 * Combines a vertical pager, a page scroller and up and down arrow buttons inflated from one
 * layout, and keeps them in step. Page moves of the pager drive the scroller's position and the
 * arrows' dimming, while the scroller's page picks and the arrow clicks move the pager. A data
 * observer on the current adapter sets the scroller to the adapter's count and shows the scroll
 * bar only for two or more pages. Most of the pager methods are passed straight to the inner
 * pager.
 */
package cz.quatano.android.oneapp.scroll.pager;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cz.quatano.android.oneapp.addonlib.R;
import cz.quatano.android.oneapp.scroll.scroller.VerticalScroller;

public class VerticalPagerBundle extends RelativeLayout implements ViewPager.OnPageChangeListener,
        View.OnClickListener, VerticalScroller.PageScrollerListener {

    /**
     * Alpha for an arrow that has no page to go to in its direction.
     */
    private static final float DISABLED_ALPHA = .4f;

    private VerticalViewPager mPager;
    private VerticalScroller mScroller;
    private ImageView mScrollUp;
    private ImageView mScrollDown;

    /**
     * Registered on the adapter last given to setAdapter; any data change recounts the pages.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateScrollBar();
        }

        @Override
        public void onInvalidated() {
            updateScrollBar();
        }

        private void updateScrollBar() {
            // With no scroller, no pager or no adapter the bar is hidden instead.
            if (mScroller != null && mPager != null && mPager.getAdapter() != null) {
                mScroller.setNumberPages(mPager.getAdapter().getCount());
                // A single page, or none, has nothing to scroll to; e.g. a count of 1 hides the
                // arrows and scroller, and 2 shows them.
                showScrollBar(mPager.getAdapter().getCount() > 1);
            } else {
                showScrollBar(false);
            }
        }
    };

    public VerticalPagerBundle(Context context) {
        super(context);
        init(null);
    }

    public VerticalPagerBundle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public VerticalPagerBundle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public VerticalPagerBundle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs) {
        // Must run before the lookups below, which read views from this layout; a layout from
        // getLayoutRes must hold views with the same ids and types, or the casts or the listener
        // calls fail.
        inflate(getContext(), getLayoutRes(), this);
        mPager = (VerticalViewPager) findViewById(R.id.pager);
        mScroller = (VerticalScroller) findViewById(R.id.scroller);
        mScrollUp = (ImageView) findViewById(R.id.img_scroll_up);
        mScrollDown = (ImageView) findViewById(R.id.img_scroll_down);

        // Wires both directions: pager moves feed the scroller, and scroller page picks and arrow
        // clicks feed the pager.
        mPager.addOnPageChangeListener(this);
        mScroller.setPageScrollerListener(this);
        mScrollUp.setOnClickListener(this);
        mScrollDown.setOnClickListener(this);
    }

    /**
     * Called from init inside the constructor, before a subclass's own fields are set, so an
     * override must not read them.
     */
    @LayoutRes
    protected int getLayoutRes() {
        return R.layout.widget_vertical_pager_bundle;
    }

    /*
     * VERTICAL PAGER METHODS
     */

    @Nullable
    public PagerAdapter getAdapter() {
        return mPager.getAdapter();
    }

    public void setAdapter(@Nullable PagerAdapter adapter) {
        // The old adapter's observer is removed first, so its changes no longer touch this bar.
        PagerAdapter previousAdapter = mPager.getAdapter();
        if (previousAdapter != null) {
            previousAdapter.unregisterDataSetObserver(mDataSetObserver);
        }

        // With a null adapter the pager keeps its current adapter; only the observer is removed
        // and the scroller count is set to 0.
        if (adapter != null) {
            mPager.setAdapter(adapter);
        }

        mScroller.setNumberPages(adapter != null ? adapter.getCount() : 0);

        if (adapter != null) {
            adapter.registerDataSetObserver(mDataSetObserver);
            // Fires the observer once by hand so the bar's visibility matches the new count at
            // once.
            mDataSetObserver.onChanged();
        }
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        mPager.setCurrentItem(item, smoothScroll);
    }

    public int getCurrentItem() {
        return mPager.getCurrentItem();
    }

    public void setCurrentItem(int item) {
        mPager.setCurrentItem(item);
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mPager.addOnPageChangeListener(listener);
    }

    public void removeOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mPager.removeOnPageChangeListener(listener);
    }

    public void clearOnPageChangeListeners() {
        mPager.clearOnPageChangeListeners();
    }

    public void setPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
        mPager.setPageTransformer(reverseDrawingOrder, transformer);
    }

    public int getOffscreenPageLimit() {
        return mPager.getOffscreenPageLimit();
    }

    public void setOffscreenPageLimit(int limit) {
        mPager.setOffscreenPageLimit(limit);
    }

    public int getPageMargin() {
        return mPager.getPageMargin();
    }

    public void setPageMargin(int marginPixels) {
        mPager.setPageMargin(marginPixels);
    }

    public void setPageMarginDrawable(Drawable d) {
        mPager.setPageMarginDrawable(d);
    }

    public void setPageMarginDrawable(@DrawableRes int resId) {
        mPager.setPageMarginDrawable(resId);
    }

    public boolean beginFakeDrag() {
        return mPager.beginFakeDrag();
    }

    public void endFakeDrag() {
        mPager.endFakeDrag();
    }

    public void fakeDragBy(float xOffset) {
        mPager.fakeDragBy(xOffset);
    }

    public boolean isFakeDragging() {
        return mPager.isFakeDragging();
    }

    public boolean executeKeyEvent(KeyEvent event) {
        return mPager.executeKeyEvent(event);
    }

    public boolean arrowScroll(int direction) {
        return mPager.arrowScroll(direction);
    }

    public VerticalViewPager getViewPager(){
        return mPager;
    }

    /*
     * SCROLLER METHODS
     */

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The scroller follows the position continuously, including the fractional offset during a
        // drag.
        mScroller.onPageScrolled(position, positionOffset);

        // Arrows are re-dimmed only while the bar shows; with 5 pages, position 0 dims up,
        // position 4 dims down, and positions 1 to 3 leave both at full alpha.
        if (mPager.getAdapter() != null && mScroller.getVisibility() == VISIBLE) {
            mScrollUp.setAlpha(position == 0 ? DISABLED_ALPHA : 1f);
            mScrollDown.setAlpha(position == mPager.getAdapter().getCount() - 1 ? DISABLED_ALPHA : 1f);
        }
    }

    @Override
    public void onPageScrolled(int page) {
        // Called back by the scroller when the user picks a page on it; moves the pager to that
        // page.
        mPager.setCurrentItem(page);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the scroller's selected page in step with the pager's.
        mScroller.onPageSelected(position);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_scroll_up) {
            int currentItem = mPager.getCurrentItem();
            // Moves only when a page exists above; the catch keeps an IndexOutOfBoundsException
            // from the move inside this handler.
            if (currentItem > 0) {
                try {
                    mPager.setCurrentItem(currentItem - 1, true);
                } catch (IndexOutOfBoundsException e) {
                }
            }
        } else if (v.getId() == R.id.img_scroll_down) {
            if (mPager.getAdapter() != null) {
                int currentItem = mPager.getCurrentItem();
                // Moves only when a page exists below; e.g. with 5 pages item 4 stays where it is.
                if (currentItem < mPager.getAdapter().getCount() - 1) {
                    try {
                        mPager.setCurrentItem(currentItem + 1, true);
                    } catch (IndexOutOfBoundsException e) {
                    }
                }
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the three views' space in the layout.
     */
    public void showScrollBar(boolean show) {
        mScrollUp.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        mScroller.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        mScrollDown.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * When false the pager ignores touch swipes; the arrows, the scroller and setCurrentItem still
     * move it.
     */
    public void setSwipingAllowed(boolean swipeable) {
        mPager.setSwipeable(swipeable);
    }
}
