/*
 * Checks the AddonManager and settings Application calls that need an activity in front. A
 * fullscreen fragment can be shown and hidden only while DrawerActivity is resumed. A permission
 * request goes to the resumed drawer, and the drawer's result comes back to the caller's callback
 * by request code. Starting an addon screen with no activity running starts the drawer, naming the
 * screen's class in an extra. Each test sets an unreachable server address and grants fine
 * location first.
 */
package cz.quatano.android.oneapp.lib.addon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.LibTestApp;
import cz.quatano.android.oneapp.lib.activity.app.DrawerActivity;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.Application;
import cz.quatano.android.oneapp.lib.addon.component.screen.AppScreenComponent;
import cz.quatano.misc.http.ServerAddress;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The calls the addons make on the host, served by the activity in front.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LibTestApp.class)
public class AddonManagerTest {

    @Before
    public void noOutsideServers() {
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:9");
        // fine location allowed, else the GPS signal asks for it over the activity in front first
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void fullscreenFragmentNeedsActivityInFront() {
        // No activity has been built yet at this point, so the manager has nothing in front to
        // show the fragment in.
        AddonManager manager = App.getInstance().getAddonManager();
        Fragment fragment = new Fragment();

        // no activity: nothing to show it in
        assertFalse(manager.showFullscreenFragment(fragment, "full"));

        ActivityController<DrawerActivity> drawer = Robolectric.buildActivity(DrawerActivity.class).setup();
        // After setup() the drawer is resumed, so the same call now succeeds.
        assertTrue(manager.showFullscreenFragment(fragment, "full"));
        // Idling commits the transaction that shows the fragment before the lookup by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(fragment, manager.findFullscreenFragment("full"));

        // The hide is also committed by idling, after which the lookup by "full" gives null.
        assertTrue(manager.hideFullscreenFragment(fragment));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(manager.findFullscreenFragment("full"));

        // paused: the drawer is not in front any more
        drawer.pause();
        // Pausing alone is enough for the drawer to stop counting as the activity in front.
        assertFalse(manager.showFullscreenFragment(new Fragment(), "late"));
    }

    @Test
    public void permissionRequestGoesToActivityInFront() {
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AtomicReference<int[]> result = new AtomicReference<>();

        // Request code 7 ties the request to its answer: the drawer's result for code 7 must reach
        // this callback.
        Application.getInstance().requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                null, 7, (requestCode, permissions, grantResults) -> result.set(grantResults));

        ShadowActivity.PermissionsRequest request = shadowOf(drawer).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);

        // 0 is PackageManager.PERMISSION_GRANTED; the callback must get the grant array as the
        // drawer received it.
        drawer.onRequestPermissionsResult(7, request.requestedPermissions, new int[]{0});
        assertEquals(0, result.get()[0]);
    }

    @Test
    public void startScreenWithoutActivityOpensDrawerWithTheScreen() {
        AddonManager manager = App.getInstance().getAddonManager();
        // Takes the first app screen registered for ACTION_MAIN; get(0) throws if none is
        // registered.
        AppScreenComponent component = manager.getAppScreenManager().findComponents(Intent.ACTION_MAIN).get(0);

        // No activity exists in this test, so the manager has to start one itself.
        manager.startScreen(new Intent(RuntimeEnvironment.getApplication(), component.getScreenClass()));

        // The start is read from the application's shadow, since there is no activity to start
        // from.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), started.getComponent().getClassName());
        // The "addonScreen" extra names the requested screen class for the drawer it opens.
        assertEquals(component.getScreenClass().getName(), started.getStringExtra("addonScreen"));
    }
}
