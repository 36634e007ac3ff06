/*
 * Checks that app settings survive a wipe of local data. After sign-in the test writes currency
 * with coefficient, unit, temperature and drive type, lets the background threads of those writes
 * finish, and pushes them with a forced sync. It then clears the data, signs in as the same user,
 * syncs again and compares every value read back. The values (enum index 1, imperial, coefficient
 * 25.0) differ from the defaults the other tests set, so a match can only come from the synced
 * copy.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DefaultDriveType;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.addon.builtin.BuiltinAddonsTestApp;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.data.AppSettings;
import cz.quatano.android.oneapp.lib.server.ServerTestSupport;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app settings are kept in the user's store (the SDP replacement) and come back after
 * the app's data is cleared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuiltinAddonsTestApp.class)
public class SettingsAddonSyncJobTest {

    @Test
    public void settingsComeBackAfterDataIsCleared() throws Exception {
        ServerTestSupport.signIn("settings-sync");
        AppSettings settings = App.getInstance().getAuthorizationManager().getAppSettings();
        // Threads alive before the writes; awaitSyncThreads gets this set so the threads the
        // setters start can be told apart from older ones.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Currency currency = Currency.values()[1];
        settings.setCurrencyAndCoefficient(currency, 25.0);
        settings.setUnit(AppUnitEnum.IMPERIAL);
        settings.setTemperature(AppTemperatureUnit.values()[1]);
        settings.setDefaultDriveType(DefaultDriveType.values()[1]);
        settings.setFirstTimeRun();
        ServerTestSupport.awaitSyncThreads(before);
        // The forced sync must report success before the wipe, or there would be nothing to
        // restore.
        assertTrue(new SettingsAddonSyncJob().forceSynchronize(true));

        ServerTestSupport.clearDataAndRestart();
        ServerTestSupport.signIn("settings-sync");
        assertTrue(new SettingsAddonSyncJob().forceSynchronize(true));

        // Read again from App after the restart rather than reusing settings, which belongs to the
        // state before the wipe.
        AppSettings restored = App.getInstance().getAuthorizationManager().getAppSettings();
        assertEquals(currency, restored.getCurrency());
        assertEquals(25.0, restored.getCurrencyCoefficient(), 1e-9);
        assertEquals(AppUnitEnum.IMPERIAL, restored.getUnit());
        assertEquals(AppTemperatureUnit.values()[1], restored.getTemperature());
        assertEquals(DefaultDriveType.values()[1], restored.getDefaultDriveType());
    }
}
