/*
 * Builds DrawerActivity in app mode with LibTestApp's addons and checks its navigation list, the
 * screen it shows by default, its car mode button and its handling of an unknown screen name. Each
 * test sets up the activity and idles the main looper so fragment transactions and posted work
 * run, and row checks measure and lay out the RecyclerView so it creates child views. In the
 * adapter, position 0 is the header holding the car mode button and the screens start at position
 * 1.
 */
package cz.quatano.android.oneapp.lib.activity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cz.quatano.android.oneapp.addonlib.screen.AppModeAddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.ApplicationMode;
import cz.quatano.android.oneapp.lib.ActivityWatcher;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.LibTestApp;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.android.oneapp.lib.adapter.AppNavigationDrawerAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.Application;
import cz.quatano.misc.http.ServerAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app-mode drawer lists the addons' app screens, opens the first one and switches
 * the application to car mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LibTestApp.class)
public class DrawerActivityTest {

    @Before
    public void noOutsideServers() {
        // A local server address, so no request goes to an outside server.
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:9");
    }

    @Test
    public void drawerListsAddonScreensAndOpensTheFirst() {
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = drawer.findViewById(R.id.drawer_recycler);
        AppNavigationDrawerAdapter adapter = (AppNavigationDrawerAdapter) list.getAdapter();
        // header + the app screens of the installed addons
        assertTrue(adapter.getItemCount() > 1);

        // with no screen shown, the drawer opens its first launcher
        Fragment shown = drawer.getSupportFragmentManager().findFragmentById(R.id.drawer_content);
        assertTrue(shown instanceof AppModeAddonScreen);
        // The shown fragment must be exactly the class of the first screen row, not only some app
        // screen.
        assertEquals(adapter.getItem(1).getScreenClass(), shown.getClass());

        // the rows show the screens' labels
        list.measure(0, 0);
        // A 600 by 2000 pixel layout gives room for the rows; without layout getChildAt finds no
        // children to inspect.
        list.layout(0, 0, 600, 2000);
        TextView firstRowTitle = list.getChildAt(1).findViewById(R.id.drawer_row_title);
        assertEquals(adapter.getItem(1).getScreenLabel(drawer), firstRowTitle.getText().toString());
    }

    @Test
    public void carModeButtonSwitchesToCarMode() {
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = drawer.findViewById(R.id.drawer_recycler);
        list.measure(0, 0);
        list.layout(0, 0, 600, 2000);

        // The car mode button sits in the header row, child 0.
        list.getChildAt(0).findViewById(R.id.btn_startCarMode).performClick();

        assertEquals(ActivityWatcher.ApplicationMode.CAR, App.getInstance().getActivityWatcher().getMode());
        // addons hear of the new mode
        assertEquals(ApplicationMode.CAR, Application.getInstance().getApplicationMode());
        Intent next = shadowOf(drawer).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(CarActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes CarActivity replace the drawer's task instead of stacking
        // on top of it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void unknownScreenInIntentKeepsTheDefaultScreen() {
        Intent intent = DrawerActivity.createDrawerActivityAddonScreenIntent(App.getInstance(), "no.such.Screen", null);
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // An unknown screen name falls back to the default app screen rather than leaving the
        // content empty.
        assertTrue(drawer.getSupportFragmentManager().findFragmentById(R.id.drawer_content) instanceof AppModeAddonScreen);
    }
}
