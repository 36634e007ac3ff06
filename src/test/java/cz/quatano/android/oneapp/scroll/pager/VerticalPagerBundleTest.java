/*
 * Checks the vertical pager bundle with a small page adapter whose page count the test changes in
 * place. With one page the scroller stays invisible. After the count is raised to three and the
 * adapter notifies, the scroller and the down arrow show. The arrow clicks then move the current
 * item but keep it within the pages.
 */
package cz.quatano.android.oneapp.scroll.pager;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerticalPagerBundleTest {

    @Test
    public void scrollBarShowsFromTwoPagesAndArrowsStepWithinThePages() {
        VerticalPagerBundle bundle = new VerticalPagerBundle(RuntimeEnvironment.getApplication());
        View scroller = bundle.findViewById(R.id.scroller);
        View down = bundle.findViewById(R.id.img_scroll_down);
        View up = bundle.findViewById(R.id.img_scroll_up);

        // A single page keeps the scroll bar invisible, and the assertion right after setAdapter
        // shows that the bundle reads the count when the adapter is set.
        Pages pages = new Pages(1);
        bundle.setAdapter(pages);
        assertEquals(View.INVISIBLE, scroller.getVisibility());

        // mCount is changed directly, so the notifyDataSetChanged call on the next line is how the
        // bundle learns that there are now three pages.
        pages.mCount = 3;
        pages.notifyDataSetChanged();
        assertEquals(View.VISIBLE, scroller.getVisibility());
        assertEquals(View.VISIBLE, down.getVisibility());

        // Up from item 0 must leave the current item at 0, not below it.
        up.performClick();
        assertEquals(0, bundle.getCurrentItem());
        // Three steps down from 0 would reach 3 over pages 0 to 2, so the expected 2 shows the
        // down arrow stops at the last page.
        down.performClick();
        down.performClick();
        down.performClick();
        assertEquals(2, bundle.getCurrentItem());
    }

    /**
     * Minimal adapter: each page is a bare View added to the container, and that View is also the
     * key object, so isViewFromObject compares by identity.
     */
    private static final class Pages extends PagerAdapter {
        int mCount;

        Pages(int count) {
            mCount = count;
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = new View(container.getContext());
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
