/*
 * Pages vertically by reusing ViewPager: the vertical transformer repositions the pages, and each
 * touch event has its axes swapped before the base class sees it, so that vertical finger motion
 * reads as horizontal. Swiping can be switched off, and then neither touch method handles or
 * intercepts events.
 */
package cz.quatano.android.oneapp.scroll.pager;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VerticalViewPager extends ViewPager {

    private boolean mSwipeable = true;

    /**
     * Constructor
     *
     * @param context Context
     */
    public VerticalViewPager(Context context) {
        super(context);
        init(null);
    }

    /**
     * Constructor
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * Initializes ViewPager
     *
     * @param attrs AttributeSet
     */
    private void init(@Nullable AttributeSet attrs) {
        // Reverse drawing order is used with the vertical transformer, and overscroll effects are
        // turned off.
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
    }

    /**
     * Swaps X and Y coordinates of your touch event.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();

        // Scales each axis into the other's range and changes the event in place; on a 400 by 800
        // view a touch at (100, 600) becomes (300, 200), and a zero width or height gives NaN or
        // infinite values.
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;

        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mSwipeable) {
            boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
            swapXY(ev); // return touch coordinates to original reference frame for any child views
            return intercepted;
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mSwipeable) {
            try {
                // Any Throwable from the base class is swallowed and the event is reported as
                // handled.
                return super.onTouchEvent(swapXY(ev));
            } catch (Throwable e) {
                return true;
            }
        } else {
            return false;
        }
    }

    public void setSwipeable(boolean swipeable) {
        this.mSwipeable = swipeable;
    }
}
