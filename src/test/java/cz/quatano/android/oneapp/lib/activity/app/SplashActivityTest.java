/*
 * Drives SplashActivity under Robolectric through its launch decisions. With settings left as they
 * are, it starts WizardActivity for a result; an OK from the intro starts LoginActivity for a
 * result; a cancel at either step finishes the splash. When the currency, units, temperature and
 * drive type are filled and first run is marked done, it starts DrawerActivity and finishes. Each
 * test builds its own splash and reads the launches queued on the activity's Robolectric shadow.
 */
package cz.quatano.android.oneapp.lib.activity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DefaultDriveType;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.LibTestApp;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.data.AppSettings;
import cz.quatano.misc.http.ServerAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The launcher decides between the first-run intro with login and the app-mode drawer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LibTestApp.class)
public class SplashActivityTest {

    /**
     * Runs before every test, so the address and the permission are in place when setup() makes
     * the splash decide.
     */
    @Before
    public void noOutsideServers() {
        // nothing listens there: a server call of the start fails on this machine
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:9");
        // location allowed, else the GPS signal asks for it over the activity in front first
        shadowOf(App.getInstance()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void firstStartRunsIntroThenLogin() {
        // setup() takes the activity through create, start and resume, so the first launch is
        // already queued when the shadow is read.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowActivity splash = shadowOf(controller.get());

        // This call takes the launch off the shadow's queue, so the next call returns only what
        // was started after it. The intro must have been started with a request code to appear
        // here.
        ShadowActivity.IntentForResult intro = splash.getNextStartedActivityForResult();
        assertEquals(WizardActivity.class.getName(), intro.intent.getComponent().getClassName());

        // the intro's last page confirms: the login flow follows
        splash.receiveResult(intro.intent, Activity.RESULT_OK, null);
        // receiveResult matches the intro's intent to the request code of its start, so this is
        // the launch that follows the intro's OK.
        ShadowActivity.IntentForResult login = splash.getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

        // leaving the login closes the app
        splash.receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        // Only the finish is checked; nothing else may be started after a cancelled login.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void backFromIntroClosesApp() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowActivity splash = shadowOf(controller.get());

        // Reads the same queued intro intent, here without its request code.
        Intent intro = splash.getNextStartedActivity();
        splash.receiveResult(intro, Activity.RESULT_CANCELED, null);

        assertTrue(controller.get().isFinishing());
        // Null means the cancelled intro left nothing else queued.
        assertEquals(null, splash.getNextStartedActivity());
    }

    @Test
    public void setUpAppOpensDrawer() {
        // All five settings are written before the activity is built, because the splash decides
        // within setup().
        AppSettings settings = App.getInstance().getAuthorizationManager().getAppSettings();
        settings.setCurrency(Currency.values()[0]);
        settings.setUnit(AppUnitEnum.METRIC);
        settings.setTemperature(AppTemperatureUnit.CELSIUS);
        settings.setDefaultDriveType(DefaultDriveType.Personal);
        settings.setFirstTimeRun();

        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();

        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), next.getComponent().getClassName());
        // The splash starts the drawer and also finishes, so it does not stay below the drawer.
        assertTrue(controller.get().isFinishing());
    }
}
