/*
 * Combines a vertical pager with a paged scroll bar in one frame layout. The bar's up and down
 * buttons move the pager one page at a time, and each pager scroll refreshes the buttons' enabled
 * state, the bar's visibility and its thumb. When the pager settles, a delayed task checks whether
 * a button is still held and pages again. That page change ends in another settle, so holding a
 * button keeps paging about every 400 ms plus the scroll time. An adapter must be set before
 * scrolling or paging, because both the button refresh and pageDown read its page count.
 */
package cz.quatano.android.oneapp.addon.widgets.auto.views;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cz.quatano.android.oneapp.addon.widgets.auto.screen.WidgetsMainScreen;
import cz.quatano.android.oneapp.addon.widgets.auto.views.pager.VerticalAndroidAutoViewPager;
import cz.quatano.android.oneapp.addon.widgets.auto.views.pager.scroll.PagedScrollBarView;
import cz.quatano.android.oneapp.lib.R;

public class AutoVerticalViewPagedBundle extends FrameLayout {

    /**
     * How long to wait after the pager goes idle before a held button turns another page.
     */
    private static final int PAGINATION_HOLD_DELAY_MS = 400;

    /**
     * Created on the looper of the constructing thread, so the repeat task runs on that thread.
     */
    private final Handler handler = new Handler();

    private VerticalAndroidAutoViewPager pageListView;
    private PagedScrollBarView scrollBarView;

    public AutoVerticalViewPagedBundle(@NonNull Context context) {
        super(context);
        init(context);
    }

    public AutoVerticalViewPagedBundle(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoVerticalViewPagedBundle(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public AutoVerticalViewPagedBundle(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {

        // Inflates into this view itself, so the pager and scroll bar become its children and the
        // findViewById calls below find them.
        LayoutInflater.from(context)
                      .inflate(R.layout.auto_paged_view, this, true);

        pageListView = (VerticalAndroidAutoViewPager) findViewById(R.id.pager);
        pageListView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Called repeatedly during a scroll, so the bar is updated without animation.
                updatePaginationButtons(false);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Posted on every settle, including swipes; the task does nothing unless a
                    // button is held.
                    handler.postDelayed(paginationRunnable, PAGINATION_HOLD_DELAY_MS);
                }
            }
        });

        scrollBarView = (PagedScrollBarView) findViewById(R.id.pagedScrollBar);
        // direction 0 pages up, 1 pages down
        scrollBarView.setPaginationListener(whichDirection -> {
            if (whichDirection == 0) {
                pageUp();
            } else if (whichDirection == 1) {
                pageDown();
            } else {
                Log.e(WidgetsMainScreen.class.getSimpleName(), "Unknown pagination direction (" +
                        whichDirection + ")");
            }
        });
        scrollBarView.setLightMode();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops any pending repeat so it cannot run after the view leaves the window.
        handler.removeCallbacks(paginationRunnable);
        super.onDetachedFromWindow();
    }

    private void updatePaginationButtons(boolean animate) {
        // True only on the first page, which disables the up button; hasNext is likewise true only
        // on the last page, which disables down.
        boolean hasPrevious = pageListView.getCurrentItem() == 0;
        boolean hasNext = pageListView.getCurrentItem() == pageListView.getAdapter().getCount() - 1;
        // With 3 pages at position 0, only the first flag holds, so the bar stays visible with up
        // disabled and down enabled; with a single page both flags hold and the bar is hidden.
        if (hasPrevious && hasNext) {
            // Hide if there is only a single page.
            scrollBarView.setVisibility(View.INVISIBLE);
        } else {
            scrollBarView.setVisibility(View.VISIBLE);
        }
        scrollBarView.setUpEnabled(!hasPrevious);
        scrollBarView.setDownEnabled(!hasNext);

        // Thumb size and place come from the pager's own vertical scroll range, offset and extent.
        scrollBarView.setParameters(pageListView.computeVerticalScrollRange(),
                                pageListView.computeVerticalScrollOffset(),
                                pageListView.computeVerticalScrollExtent(), animate);
        invalidate();
    }

    private void pageUp() {
        int pos = pageListView.getCurrentItem();
        // The bounds check makes page up do nothing on the first page, as pageDown does on the
        // last.
        if (pos > 0) {
            pageListView.setCurrentItem(pos - 1, true);
        }
    }

    private void pageDown() {
        int pos = pageListView.getCurrentItem();
        if (pos < pageListView.getAdapter().getCount() - 1) {
            pageListView.setCurrentItem(pos + 1, true);
        }
    }

    private final Runnable paginationRunnable = new Runnable() {
        @Override
        public void run() {
            boolean upHeld = scrollBarView.isUpPressed();
            boolean downHeld = scrollBarView.isDownPressed();
            if (upHeld && downHeld) {
                // Don't change the page.
            } else if (upHeld) {
                pageUp();
            } else if (downHeld) {
                pageDown();
            }
        }
    };

    public PagerAdapter getAdapter() {
        return pageListView.getAdapter();
    }

    public void setAdapter(PagerAdapter adapter) {
        pageListView.setAdapter(adapter);
    }

    public void setCurrentItem(int item) {
        pageListView.setCurrentItem(item);
    }
}
