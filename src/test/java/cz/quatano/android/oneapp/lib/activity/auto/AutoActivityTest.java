/*
 * Creates the car activity through the settings addon's Auto service and calls its lifecycle
 * callbacks by hand. While it is resumed, both ActivityWatcher and the settings Application must
 * report AUTO mode, with this activity as the active one. After pause, stop and destroy, the
 * watcher must be back in APP mode with no active activity. Two different mode enums are compared:
 * the watcher's own and the addonlib one.
 */
package cz.quatano.android.oneapp.lib.activity.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import cz.quatano.android.oneapp.addon.settings.auto.SettingsAutoActivityService;
import cz.quatano.android.oneapp.addonlib.tools.ApplicationMode;
import cz.quatano.android.oneapp.lib.ActivityWatcher;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.LibTestApp;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.Application;
import cz.quatano.misc.http.ServerAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * An addon's Android Auto activity runs the application in AUTO mode while it lives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LibTestApp.class)
public class AutoActivityTest {

    @Before
    public void noOutsideServers() {
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:9");
    }

    @Test
    public void autoActivityRunsAppInAutoMode() {
        // The activity comes from createCarActivity rather than Robolectric.buildActivity, so
        // there is no controller. Each callback is therefore called directly, in Android's order.
        AutoActivity activity = (AutoActivity) Robolectric.buildService(SettingsAutoActivityService.class)
                .create().get().createCarActivity();
        activity.onCreate(null);
        activity.onStart();
        activity.onResume();
        // Idling lets work posted from the callbacks run before the mode is read.
        shadowOf(Looper.getMainLooper()).idle();

        ActivityWatcher watcher = App.getInstance().getActivityWatcher();
        assertEquals(ActivityWatcher.ApplicationMode.AUTO, watcher.getMode());
        assertEquals(ApplicationMode.AUTO, Application.getInstance().getApplicationMode());
        assertSame(activity, watcher.getActiveActivity());

        // Android Auto closes the activity: back to APP mode
        activity.onPause();
        activity.onStop();
        activity.onDestroy();
        // The mode is only read after onDestroy, so this does not show which of the three
        // callbacks switches it back.
        assertEquals(ActivityWatcher.ApplicationMode.APP, watcher.getMode());
        assertNull(watcher.getActiveActivity());
    }
}
