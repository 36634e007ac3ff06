/*
 * Pages WizardActivity's ViewPager forward with the next button, one click per page. After each
 * click it checks that the pager advanced by one and the activity stays open. On the last page it
 * checks that next is gone and get started is shown. Clicking get started finishes the activity
 * with RESULT_OK.
 */
package cz.quatano.android.oneapp.lib.activity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import cz.quatano.android.oneapp.lib.LibTestApp;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.misc.http.ServerAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The first-run intro pages through its pages and confirms only from the last one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LibTestApp.class)
public class WizardActivityTest {

    @Before
    public void noOutsideServers() {
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:9");
    }

    @Test
    public void introConfirmsFromLastPageOnly() {
        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class).setup().get();
        ViewPager pager = wizard.findViewById(R.id.pager);
        View next = wizard.findViewById(R.id.btn_next);
        View getStarted = wizard.findViewById(R.id.btn_get_started);
        // The loop bound comes from the adapter, so the test follows however many pages there are.
        // It needs at least two pages for a next click to exist.
        int pages = pager.getAdapter().getCount();
        assertTrue(pages > 1);

        for (int page = 1; page < pages; page++) {
            next.performClick();
            // Idling the main looper runs work the click posted before the pager's item is read.
            shadowOf(Looper.getMainLooper()).idle();
            // With 3 pages the loop clicks twice and expects items 1, then 2.
            assertEquals(page, pager.getCurrentItem());
            assertFalse(wizard.isFinishing());
        }

        // the last page swaps "next" for "get started", which confirms the intro
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.VISIBLE, getStarted.getVisibility());
        getStarted.performClick();
        assertTrue(wizard.isFinishing());
        // The shadow reports the code the activity passed to setResult before finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
    }
}
