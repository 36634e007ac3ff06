/*
 * Runs the monitor addon inside the test application. A car activity opens the monitor screen, and
 * its start and stop buttons drive the monitor service. Fake MIB updates published on the data bus
 * are then read back from the single log file in the external cache's archive-addon folder and
 * from the screen's list. Waiting polls the condition, advancing the main looper and sleeping
 * between tries, because rows and views appear only after queued work runs. A second test, on the
 * program's own Application class, goes through the storage permission request before the service
 * starts.
 */
package cz.quatano.archiveaddon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.TotalDistance;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleID;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.android.oneapp.lib.mib.MibDataBus;
import cz.quatano.misc.http.ServerAddress;

import dev.addon.fakemib.DevAddonsTestApp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import phone.AppServices;

/**
 * The MIB archive from the program's start: the platform installs the monitor addon, its car
 * screen starts and stops the recording service, and every MIB update lands in the log file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DevAddonsTestApp.class)
public class MonitorJobsTest {

    /**
     * Up to 200 tries, each advancing the main looper's clock by 100 ms and sleeping 20 ms of real
     * time, so at most 20 s of looper time and about 4 s of real time pass before giving up.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // One last idle runs whatever is due now, and the assertion then reports the awaited label
        // if the condition is still false.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * Publishes one sample on the MIB data bus keyed by its runtime class, after a 20 ms pause.
     */
    private static void unit(DataObject sample) throws InterruptedException {
        Thread.sleep(20);
        MibDataBus.getInstance().notify(new Pair<Class<? extends DataObject>, DataObject>(sample.getClass(), sample));
    }

    /**
     * Exactly one file must exist in the folder, so an empty folder or a second file fails the
     * test instead of reading the wrong file.
     */
    private static List<String> log() {
        File[] files = new File(App.getInstance().getExternalCacheDir(), "archive-addon").listFiles();
        assertNotNull(files);
        assertEquals(1, files.length);
        try {
            return Files.readAllLines(files[0].toPath(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // The checked IOException becomes an AssertionError, which lets log() be called inside
            // BooleanSupplier lambdas, because those cannot throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** The car screen records every MIB update to a file, one JSON line each, until stopped. */
    @Test
    public void monitorScreenRecordsEveryMibUpdateToAFile() throws Exception {
        // Sets the server address property to a loopback address before the activity is built.
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:9");
        // With storage already granted, the start click goes straight to the service instead of
        // asking for the permission, unlike the second test.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CarActivity car = Robolectric.buildActivity(CarActivity.class, CarActivity.createCarActivityAddonScreenIntent(
                App.getInstance(), MonitorScreen.class.getName(), null)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View indicator = car.findViewById(R.id.service_status_indicator);
        assertEquals(View.INVISIBLE, indicator.getVisibility());

        car.findViewById(R.id.btnStart).performClick();
        // The service is looked up through AppServices; a non-null controller shows that the click
        // started it.
        AppServices services = AppServices.install(App.getInstance()).run();
        assertNotNull("monitor service started", services.controller(MonitorService.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, indicator.getVisibility());

        // Three different data types; the loop below compares row i with updates[i], so the rows
        // must be in this publishing order.
        DataObject[] updates = {
                new VehicleID("TMBMONITOR0000001"),
                new VehicleSpeed(48, SpeedUnit.kmh, SpeedState.valid),
                new TotalDistance(DistanceUnit.km, 1200)
        };
        for (DataObject update : updates) {
            unit(update);
        }
        waitFor("three rows in the file", () -> log().size() == 3);
        Gson gson = new Gson();
        List<String> rows = log();
        for (int i = 0; i < updates.length; i++) {
            // Each row is parsed back into a DataObject; isEquals compares the values, and the
            // update timestamp is asserted separately on the next line.
            DataObject recorded = DataObject.getFromJson(gson, JsonParser.parseString(rows.get(i)).getAsJsonObject(), App.getInstance());
            assertTrue(rows.get(i), updates[i].isEquals(recorded, false));
            assertEquals(updates[i].getUpdatedAtTimestamp(), recorded.getUpdatedAtTimestamp());
        }
        ViewGroup shown = car.findViewById(R.id.content_container);
        // The screen lists the same three updates as child views of its content container.
        waitFor("rows shown", () -> shown.getChildCount() == 3);

        // left and opened again while it records, the screen finds the service running
        car.findViewById(R.id.btn_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast count is saved so the reopen can be shown to add exactly one toast, "Service
        // started", although start is not clicked again.
        int toasts = ShadowToast.shownToastCount();
        // Reopens the screen through the addon manager; the indicator is looked up again instead
        // of reusing the earlier reference.
        App.getInstance().getAddonManager().startScreen(new Intent().setComponent(new ComponentName(App.getInstance(), MonitorScreen.class)));
        shadowOf(Looper.getMainLooper()).idle();
        indicator = car.findViewById(R.id.service_status_indicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Service started", ShadowToast.getTextOfLatestToast());

        car.findViewById(R.id.btnStop).performClick();
        // services.run() is called again before the lookup; a null controller shows that stop
        // removed the service.
        assertNull("monitor service stopped", services.run().controller(MonitorService.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, indicator.getVisibility());
        assertEquals("Service stopped", ShadowToast.getTextOfLatestToast());
        // the classes never delivered close the file
        String notDelivered = "###### NOT DELIVERED (" + (MibHelper.sClasses.length - updates.length) + ") ######";
        waitFor("report at the end", () -> log().contains(notDelivered));
        // The rows take indexes 0 to 2, so an index above 3 puts at least one other line between
        // them and the report at the end.
        assertTrue(log().indexOf(notDelivered) > 3);
    }

    /** Start without the storage permission asks for it, and granting it starts the recording. */
    @Test
    @Config(application = cz.beldavik.oneapp.Application.class)
    public void grantingTheAskedPermissionStartsTheRecording() throws Exception {
        // Runs on the program's own Application and grants no permission, so the start click has
        // to request one.
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:9");
        CarActivity car = Robolectric.buildActivity(CarActivity.class, CarActivity.createCarActivityAddonScreenIntent(
                App.getInstance(), MonitorScreen.class.getName(), null)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        car.findViewById(R.id.btnStart).performClick();
        // The request made by the click is read back, granted, and its result delivered to the
        // activity with the same request code and a granted result.
        ShadowActivity.PermissionsRequest asked = shadowOf(car).getLastRequestedPermission();
        shadowOf(App.getInstance()).grantPermissions(asked.requestedPermissions);
        car.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});

        // The service start is found among the started service intents by matching the component
        // class name.
        assertTrue(shadowOf(App.getInstance()).getAllStartedServices().stream()
                .anyMatch(intent -> MonitorService.class.getName().equals(intent.getComponent().getClassName())));
    }
}
