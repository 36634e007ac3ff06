/*
 * Checks that a location fix from the phone reaches the MIB data bus. With fine location granted,
 * starting the car activity enables the GPS signal and a fix is simulated on the location manager.
 * After the main looper runs, the last published GpsInformation must carry the fix's coordinates.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.signals.gps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import cz.quatano.android.oneapp.addonlib.mib.data.additional.GpsInformation;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.android.oneapp.lib.mib.MibDataBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacements.Servers;

/**
 * A fix of the phone's fused location is published to the addons as GpsInformation.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsSignalTest {

    @Test
    public void phoneFixIsPublished() throws Exception {
        Servers.start();
        // Granted before the activity starts, so the signal can register for locations as soon as
        // it is enabled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // the app in the foreground enables the built-in signals addon's GPS signal
        Robolectric.buildActivity(CarActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.088);
        fix.setLongitude(14.421);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        // Location delivery and publishing happen on the main looper, so it runs before the bus is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        GpsInformation published = (GpsInformation) MibDataBus.getInstance().getLastSignalData(GpsInformation.class);
        assertEquals(50.088, published.getLatitude(), 1e-9);
        assertEquals(14.421, published.getLongitude(), 1e-9);
    }
}
