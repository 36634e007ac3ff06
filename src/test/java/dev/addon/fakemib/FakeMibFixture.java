package dev.addon.fakemib;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cz.quatano.android.oneapp.lib.App;
import cz.quatano.misc.http.ServerAddress;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import phone.AppServices;

/**
 * What the fake MIB tests share: the MIB service the program's start asks for, run as the system
 * would, and time passing for the replay.
 */
public final class FakeMibFixture {

    /** The recording in the assets, as the screens name it. */
    public static final String RIDE = "fake_mib/short_ride.txt";
    /** The car of that recording. */
    public static final String VIN = "TMBFAKEMIB0000001";

    private FakeMibFixture() {
    }

    public static void runMibServiceOfTheStart() {
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:9");
        // the MIB library binds its task service, as the manifest lets it on a device, and the start
        // asks for the MIB service (background mode is on by default)
        AppServices.install(App.getInstance()).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(App.getInstance().getMibService());
    }

    /** Lets time pass in steps of half a second (the replay follows the recorded times) until the condition holds. */
    public static void passTimeUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            passTime(500);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(what, condition.getAsBoolean());
    }

    public static void passTime(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(30);
    }
}
