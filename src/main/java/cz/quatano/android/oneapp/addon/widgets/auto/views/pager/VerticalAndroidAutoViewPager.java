/*
 * Drives the scroll bar of a vertical pager on a fixed 1000-unit scale, working out how many items
 * fit on screen from the measured height of one child. computeVerticalScrollExtent sizes the thumb
 * by the share of items that fit, and computeVerticalScrollOffset places it by the current item.
 * Both read the sample height, which is cached in a field after the first successful measurement.
 */
package cz.quatano.android.oneapp.addon.widgets.auto.views.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.scroll.pager.VerticalViewPager;

public class VerticalAndroidAutoViewPager extends VerticalViewPager {

    /**
     * Range, extent and offset all use this scale, so the scroll bar only ever sees ratios.
     */
    private static final int SCROLL_RANGE = 1000;
    /**
     * -1 means not cached yet. It is set once a child with a nonzero measured height is found, and
     * nothing here resets it.
     */
    private int mSampleViewHeight = -1;

    public VerticalAndroidAutoViewPager(Context context) {
        super(context);
    }

    public VerticalAndroidAutoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int computeVerticalScrollOffset() {
        if (getAdapter() == null || getAdapter().getCount() == 0) {
            return 0;
        }

        int current = getCurrentItem();
        int sampleHeight = getSampleViewHeight();
        // Example: an available height of 800 and a sample height of 100 give 8 items per page.
        int itemsPerPage = getAvailableHeight() / sampleHeight;
        // This is the number of positions before the last full page. With 14 items and 8 per page
        // it is 6, and reaching item 6 pins the thumb to the bottom.
        int scrollRange = getAdapter().getCount() - itemsPerPage;

        if (scrollRange <= 0) {
            return 0;
        }

        int maxOffset = SCROLL_RANGE - computeVerticalScrollExtent();
        if (current >= scrollRange) {
            return maxOffset;
        }

        // Multiplies before dividing so integer division doesn't round small values to 0. Example:
        // current 3 with scrollRange 6 and extent 400 gives 3 * 600 / 6 = 300.
        int progress = current * maxOffset / scrollRange;

        return progress;
    }

    @Override
    public int computeVerticalScrollExtent() {
        // With one child or none attached, the thumb has zero size.
        if (getChildCount() <= 1 || getAdapter() == null) {
            return 0;
        }

        int sampleHeight = getSampleViewHeight();
        int itemsPerPage = getAvailableHeight() / sampleHeight;
        // When every item fits, the thumb fills the whole range.
        if (getAdapter().getCount() <= itemsPerPage) {
            return SCROLL_RANGE;
        }

        // Example: 8 per page out of 20 items gives 1000 * 8 / 20 = 400.
        return SCROLL_RANGE * itemsPerPage / getAdapter().getCount();
    }

    @Override
    public int computeVerticalScrollRange() {
        return SCROLL_RANGE;
    }

    private int getAvailableHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * With an empty adapter this returns the whole available height, so callers compute one item
     * per page.
     */
    private int getSampleViewHeight() {
        if (getAdapter() == null || getAdapter().getCount() == 0) {
            return getAvailableHeight();
        }

        if (mSampleViewHeight != -1) {
            return mSampleViewHeight;
        }

        int position = getCurrentItem();
        View sampleView = getChildAt(position);

        // When the adapter reports position 0 for that child and a later child exists, the next
        // child is measured instead.
        if (sampleView != null && getAdapter().getItemPosition(sampleView) == 0
                && position < getChildCount() - 1) {
            position++;
            sampleView = getChildAt(position);
        }

        int height = sampleView == null ? 0 : sampleView.getMeasuredHeight();
        // Height is 0 before the child has been measured or when no child is attached.
        if (height == 0) {
            Log.w(VerticalAndroidAutoViewPager.class.getSimpleName(),
                    "The sample view has a height of 0. Returning a dummy value for now"
                            + " that won't be cached.");
            // The resource fallback is not cached, so a later call can still measure a real child.
            height = getContext().getResources().getDimensionPixelSize(R.dimen.car_sample_row_height);
        } else {
            mSampleViewHeight = height;
        }
        return height;
    }
}
