package cz.quatano.android.oneapp.lib.addon.builtin.signals.gps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import cz.quatano.android.oneapp.lib.activity.car.CarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashSet;
import java.util.Set;

import replacements.Servers;

/**
 * A GPS signal that the signals addon replaces gives up its Play services connection.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsSignalReleaseTest {

    @Test
    public void replacedSignalReleasesItsClient() throws Exception {
        Servers.start();
        // without the permission the GPS signal asks for it, and the answer replaces the signal
        CarActivity activity = Robolectric.buildActivity(CarActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        Set<GoogleApiClient> before = connectedClients();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{ PackageManager.PERMISSION_GRANTED });
        // the new signal's client connects on a Play services thread
        for (int i = 0; i < 200 && before.containsAll(connectedClients()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // the replaced signal's client is no longer connected
        before.removeAll(connectedClients());
        assertEquals(1, before.size());
    }

    private static Set<GoogleApiClient> connectedClients() {
        Set<GoogleApiClient> connected = new HashSet<>();
        for (GoogleApiClient client : GoogleApiClient.getAllClients()) {
            if (client.isConnected()) {
                connected.add(client);
            }
        }
        return connected;
    }
}
