/*
 * A ViewPager with a switch. When paging is disabled it neither intercepts touches from its pages
 * nor handles them itself, so swiping cannot change the page.
 */
package cz.beldavik.oneapp.clevertanken.ct.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Station list pager whose swiping can be switched off, as it is in edit mode.
 */
public class TankstellenViewPager extends ViewPager {

    /**
     * Starts enabled, so the pager behaves like a plain ViewPager until told otherwise.
     */
    private boolean mPagingEnabled = true;

    public TankstellenViewPager(Context context) {
        super(context);
    }

    public TankstellenViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, the && skips the superclass call and returns false, so touch events stay
        // with the child views.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onTouchEvent(ev);
    }
}
