/*
 * Simulates an uncaught exception by calling the default handler directly and reads which activity
 * the app starts next, first in the default mode and then after a switch to car mode. LibTestApp
 * supplies the application as a non-debug build.
 */
package cz.quatano.android.oneapp.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cz.quatano.android.oneapp.lib.activity.app.SplashActivity;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.misc.http.ServerAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A crash of a non-debug build does not end the process; the app starts again in the
 * mode it was in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LibTestApp.class)
public class AppTest {

    @Before
    public void noOutsideServers() {
        // The server address property points at the local machine, so the app reaches no outside
        // server.
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:9");
    }

    private static Intent crash() {
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("test crash"));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void crashRestartsAppInItsMode() {
        Intent restart = crash();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        App.getInstance().getActivityWatcher().changeApplicationMode(ActivityWatcher.ApplicationMode.CAR);
        // Switching mode starts an activity of its own; reading it here leaves the crash's restart
        // as the next started activity.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        restart = crash();
        // After the switch the restart goes to CarActivity and the mode is still car.
        assertEquals(CarActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(ActivityWatcher.ApplicationMode.CAR, App.getInstance().getActivityWatcher().getMode());
    }
}
