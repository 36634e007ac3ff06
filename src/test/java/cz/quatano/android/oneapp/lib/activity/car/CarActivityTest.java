/*
 * Builds CarActivity under Robolectric and checks the content of its car-mode home. By default
 * that content is the addon launchers, paged by CarAddonLaunchersPagerAdapter, with the connection
 * wizard on top while no car is connected. A widget intent shows WidgetsFragment instead, whose
 * pages arrive from a background loader. Finishing the activity returns the watcher to APP mode
 * and starts DrawerActivity. homeContent is the shared path from the activity to the nested
 * content fragment.
 */
package cz.quatano.android.oneapp.lib.activity.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import cz.quatano.android.oneapp.lib.ActivityWatcher;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.LibTestApp;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.app.DrawerActivity;
import cz.quatano.android.oneapp.lib.adapter.CarAddonLaunchersPagerAdapter;
import cz.quatano.android.oneapp.lib.fragment.car.CarHomeFragment;
import cz.quatano.android.oneapp.lib.fragment.car.application.ApplicationsFragment;
import cz.quatano.android.oneapp.lib.fragment.car.application.ApplicationsPageFragment;
import cz.quatano.android.oneapp.lib.fragment.car.connection.ConnectionWizard;
import cz.quatano.android.oneapp.lib.fragment.car.widget.WidgetsFragment;
import cz.quatano.android.oneapp.lib.ui.tab2.TabView;
import cz.quatano.android.oneapp.scroll.pager.VerticalPagerBundle;
import cz.quatano.misc.http.ServerAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The car-mode shell, its home with the app launchers and the widget pages, the
 * connection wizard, and the way back to app mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LibTestApp.class)
public class CarActivityTest {

    @Before
    public void noOutsideServers() {
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:9");
    }

    /**
     * Looks two fragment managers deep. The activity's car_content_container must hold
     * CarHomeFragment, and that fragment's child manager holds the content. The instanceof check
     * also fails on null, so the child lookup never runs on a missing home.
     */
    private static Fragment homeContent(CarActivity activity) {
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.car_content_container);
        assertTrue(home instanceof CarHomeFragment);
        // This is null while no transaction has put content there, which is why the callers idle
        // the main looper first.
        return home.getChildFragmentManager().findFragmentById(R.id.container_content);
    }

    @Test
    public void carHomeShowsAppLaunchersAndWizardWhileCarIsAway() {
        CarActivity activity = Robolectric.buildActivity(CarActivity.class).setup().get();
        // Idling commits the fragment transactions posted during setup before the fragments are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ActivityWatcher.ApplicationMode.CAR, App.getInstance().getActivityWatcher().getMode());
        Fragment apps = homeContent(activity);
        assertTrue(apps instanceof ApplicationsFragment);
        // the addons' car screens are paged, 3 launchers a page
        VerticalPagerBundle pages = apps.getView().findViewById(R.id.applications_pager);
        CarAddonLaunchersPagerAdapter adapter = (CarAddonLaunchersPagerAdapter) pages.getAdapter();
        // A count above zero needs at least one addon that has a car screen; item 0 must be a page
        // of launchers.
        assertTrue(adapter.getCount() > 0);
        assertTrue(adapter.getItem(0) instanceof ApplicationsPageFragment);
        // the MIB is not connected: the connection wizard is on top
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ConnectionWizard);
    }

    @Test
    public void tabsFitAVeryNarrowWindow() {
        CarActivity activity = Robolectric.buildActivity(CarActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabView tabs = activity.findViewById(R.id.tab_host);

        // e.g. the app beside another one in split screen: the tab texts shorten, the layout goes on
        tabs.layout(0, 0, 1, 40);
    }

    @Test
    public void widgetIntentOpensWidgetPages() throws InterruptedException {
        // Only the fragment type is checked afterwards, not which widget the "clock" argument
        // selects.
        Intent intent = CarActivity.createCarActivityWidgetIntent(RuntimeEnvironment.getApplication(), "clock");
        CarActivity activity = Robolectric.buildActivity(CarActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment widgets = homeContent(activity);
        assertTrue(widgets instanceof WidgetsFragment);
        // a first start has the two default widget pages, which a loader reads in the background
        VerticalPagerBundle pages = widgets.getView().findViewById(R.id.applications_pager);
        // Polls up to 200 times at 50 ms, about 10 s in all, idling the main looper each round so
        // the loader's delivered result reaches the adapter. The loop stops at the first non-zero
        // count.
        for (int i = 0; i < 200 && pages.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the loader never delivers, the count stays 0 and this fails instead of the test
        // hanging.
        assertEquals(2, pages.getAdapter().getCount());
    }

    @Test
    public void leavingCarModeWithoutMirrorLinkReturnsToDrawer() {
        CarActivity activity = Robolectric.buildActivity(CarActivity.class).setup().get();

        // finish() is called right after setup with no idle. It alone must switch the mode and
        // start the drawer.
        activity.finish();

        assertEquals(ActivityWatcher.ApplicationMode.APP, App.getInstance().getActivityWatcher().getMode());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), next.getComponent().getClassName());
    }
}
