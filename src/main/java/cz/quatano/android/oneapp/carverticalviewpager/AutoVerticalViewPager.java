/*
 * Wraps a VerticalViewPager and a PagedScrollBarView, both inflated from one layout, inside a
 * RelativeLayout. Taps on the scroll bar arrive in onPaginate and move the pager one page up or
 * down, within the bounds of the adapter. Most public methods pass straight through to the inner
 * pager. setAdapter moves the shared data set observer from the old adapter to the new one. init
 * runs from every constructor and must finish before any other method is used, because the
 * pass-through methods use the two view fields without null checks.
 */
package cz.quatano.android.oneapp.carverticalviewpager;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.apps.auto.sdk.ui.PagedScrollBarView;

import cz.quatano.android.oneapp.addonlib.R;
import cz.quatano.android.oneapp.scroll.pager.VerticalViewPager;

/**
 * A vertical view pager component with a paged scroll bar.
 * <p/>
 */
public class AutoVerticalViewPager extends RelativeLayout implements ViewPager.OnPageChangeListener, PagedScrollBarView.PaginationListener {

    private PagedScrollBarView mScrollBar;
    private VerticalViewPager mViewPager;

    /**
     * One observer instance is shared across adapters; setAdapter unregisters it from the previous
     * adapter before registering it with the new one, so through that path it listens to one
     * adapter at a time.
     */
    private DataSetObserver mDataSetObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            updateScrollBar();
        }

        @Override
        public void onInvalidated() {
            updateScrollBar();
        }

        private void updateScrollBar() {
            if (mScrollBar != null && mViewPager != null) {
                mViewPager.getAdapter();
            }
        }
    };


    public AutoVerticalViewPager(Context context) {
        super(context);
        init(null);
    }

    public AutoVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AutoVerticalViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AutoVerticalViewPager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    /**
     * Inflates the layout into this view, so the pager and scroll bar become descendants that can
     * be found by id. The casts require the layout to declare R.id.pager and R.id.scrollBar with
     * these exact types.
     */
    private void init(@Nullable AttributeSet attrs) {
        inflate(getContext(), R.layout.ui_auto_vertical_view_pager, this);
        mViewPager = (VerticalViewPager) findViewById(R.id.pager);
        mScrollBar = (PagedScrollBarView) findViewById(R.id.scrollBar);

        // Registers this view as a listener on both children. The page change callbacks below are
        // empty, so of the two only onPaginate does anything.
        mViewPager.addOnPageChangeListener(AutoVerticalViewPager.this);
        mScrollBar.setPaginationListener(AutoVerticalViewPager.this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int selectedPage) {
    }

    @Nullable
    public PagerAdapter getAdapter() {
        return mViewPager.getAdapter();
    }

    /**
     * Set a new adapter to the viewpager.
     *
     * @param adapter the adapter
     */
    public void setAdapter(@Nullable PagerAdapter adapter) {
        // Detaches the observer before swapping adapters so the replaced adapter no longer holds a
        // reference to it. A null adapter clears the pager and registers nothing.
        PagerAdapter oldAdapter = mViewPager.getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterDataSetObserver(mDataSetObserver);
        }

        mViewPager.setAdapter(adapter);

        if (adapter != null) {
            adapter.registerDataSetObserver(mDataSetObserver);
        }
    }

    public void showScrollBar(boolean show) {
        if(show){
            mViewPager.getAdapter();
        }
    }

    public void showMarginStartEuqalToScrollBar(boolean show){

        if(show){
            // Measures the scroll bar's parent with UNSPECIFIED specs to get its natural width
            // before layout. That width becomes the pager's left margin, so a parent measuring
            // 64px gives leftMargin 64.
            View parent = (View) mScrollBar.getParent();
            parent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int scrollBarWidth = parent.getMeasuredWidth();
            // The cast requires the pager's layout params to be MarginLayoutParams; the else
            // branch makes the same cast.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mViewPager.getLayoutParams();
            params.leftMargin = scrollBarWidth;
            mViewPager.setLayoutParams(params);
        }else{
            // Hiding always resets the margin to zero, whatever was set before.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mViewPager.getLayoutParams();
            params.leftMargin = 0;
            mViewPager.setLayoutParams(params);
        }
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        mViewPager.setCurrentItem(item, smoothScroll);
    }

    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }

    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPager.addOnPageChangeListener(listener);
    }

    public void removeOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPager.removeOnPageChangeListener(listener);
    }

    public void clearOnPageChangeListeners() {
        mViewPager.clearOnPageChangeListeners();
    }

    public void setPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
        mViewPager.setPageTransformer(reverseDrawingOrder, transformer);
    }

    public int getOffscreenPageLimit() {
        return mViewPager.getOffscreenPageLimit();
    }

    public void setOffscreenPageLimit(int limit) {
        mViewPager.setOffscreenPageLimit(limit);
    }

    public int getPageMargin() {
        return mViewPager.getPageMargin();
    }

    public void setPageMargin(int marginPixels) {
        mViewPager.setPageMargin(marginPixels);
    }

    public void setPageMarginDrawable(Drawable d) {
        mViewPager.setPageMarginDrawable(d);
    }

    public void setPageMarginDrawable(@DrawableRes int resId) {
        mViewPager.setPageMarginDrawable(resId);
    }

    /**
     * The fake drag methods pass straight through; the offset given to fakeDragBy reaches the
     * inner pager unchanged.
     */
    public boolean beginFakeDrag() {
        return mViewPager.beginFakeDrag();
    }

    public void endFakeDrag() {
        mViewPager.endFakeDrag();
    }

    public void fakeDragBy(float yOffset) {
        mViewPager.fakeDragBy(yOffset);
    }

    public boolean isFakeDragging() {
        return mViewPager.isFakeDragging();
    }

    public boolean executeKeyEvent(KeyEvent keyEvent) {
        return mViewPager.executeKeyEvent(keyEvent);
    }

    public boolean arrowScroll(int direction) {
        return mViewPager.arrowScroll(direction);
    }


    /**
     * Exposes the inner pager directly. An adapter set on it here bypasses setAdapter, so the
     * observer is not moved to that adapter.
     */
    public VerticalViewPager getViewPager(){
        return mViewPager;
    }

    @Override
    public void onPaginate(int direction) {
        // 0 pages up (previous item), 1 pages down (next item)
        if (direction == PAGE_UP) {
            // Stepping up stops at item 0, so paging up from the first item does nothing.
            final int currentItem = mViewPager.getCurrentItem();
            if (currentItem > 0) {
                mViewPager.setCurrentItem(currentItem - 1, true);
            }
        } else if (direction == PAGE_DOWN && mViewPager.getAdapter() != null) {
            // Paging down requires an adapter and stops at getCount() - 1. With 5 items, paging
            // down from item 3 moves to item 4, and from item 4 does nothing. Both directions
            // animate because smoothScroll is true.
            final int currentItem = mViewPager.getCurrentItem();
            if (currentItem < mViewPager.getAdapter().getCount() - 1) {
                mViewPager.setCurrentItem(currentItem + 1, true);
            }
        }
    }
}
