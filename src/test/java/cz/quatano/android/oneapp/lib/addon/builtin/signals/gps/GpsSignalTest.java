package cz.quatano.android.oneapp.lib.addon.builtin.signals.gps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import cz.quatano.android.oneapp.addonlib.mib.data.additional.GpsInformation;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.addon.builtin.BuiltinAddonsTestApp;
import cz.quatano.android.oneapp.lib.mib.MibDataBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 70: a fix of the phone's fused location is published to the addons as GpsInformation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuiltinAddonsTestApp.class)
public class GpsSignalTest {

    @Test
    public void phoneFixIsPublished() {
        GpsSignal signal = new GpsSignal(App.getInstance(), null);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.088);
        fix.setLongitude(14.421);
        fix.setSpeed(12.5f);

        signal.onLocationChanged(fix);
        shadowOf(Looper.getMainLooper()).idle();

        GpsInformation published = (GpsInformation) MibDataBus.getInstance().getLastSignalData(GpsInformation.class);
        assertEquals(50.088, published.getLatitude(), 1e-9);
        assertEquals(14.421, published.getLongitude(), 1e-9);
    }
}
