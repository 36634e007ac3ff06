/*
 * Inserts telemetry rows for one car, runs the sending runnable and compares the local row count
 * with the count the server replacement holds for the signed-in user and VIN. The history is then
 * read through the addon manager's server data client for a test addon. A second test turns a
 * vehicle state with one warning entry into metrics and checks the error mask value.
 */
package cz.quatano.android.oneapp.lib.utils.telemetry;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import cz.quatano.android.oneapp.addonlib.mib.data.CarVehicleState;
import cz.quatano.android.oneapp.addonlib.tools.server.skoda.model.CarTelemetryMetric;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.LibTestApp;
import cz.quatano.android.oneapp.lib.server.ServerTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import replacements.CarTelemetryReplacement;
import replacements.SignInReplacement;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/**
 * Car telemetry: stored samples are uploaded per car once enough are waiting, and their
 * history is read back through an addon's server data client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LibTestApp.class)
public class TelemetryApiSendingRunnableTest {

    private static final String VIN = "TMBJJ7NE8J0000001";

    @BeforeClass
    public static void startServers() throws Exception {
        ServerTestSupport.startServers();
    }

    /**
     * Writes count rows for the one VIN, with timestamps firstTimestamp, firstTimestamp + 1 and so
     * on, and values 0, 1.5, 3.0 and so on.
     */
    private static void store(ContentResolver resolver, int count, String metric, long firstTimestamp) {
        for (int i = 0; i < count; i++) {
            ContentValues values = new ContentValues();
            values.put(TelemetryDbEntry.METRIC, metric);
            values.put(TelemetryDbEntry.TIMESTAMP, firstTimestamp + i);
            values.put(TelemetryDbEntry.VALUE, i * 1.5);
            values.put(TelemetryDbEntry.CAR_ID, VIN);
            resolver.insert(TelemetryDbEntry.CONTENT_URI, values);
        }
    }

    private static int stored(ContentResolver resolver) {
        try (Cursor cursor = resolver.query(TelemetryDbEntry.CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void uploadsOnceEnoughAreWaitingAndReadsHistoryBack() throws Exception {
        // Signing in gives the upload a user, and the server replacement keys its counts by that
        // user's id.
        ServerTestSupport.signIn("olga");
        String userId = SignInReplacement.userIdOf("olga");
        ContentResolver resolver = App.getInstance().getContentResolver();

        // below the sending limit nothing is sent
        store(resolver, 60, "speed", 1000);
        new TelemetryApiSendingRunnable().run();
        // All 60 rows stay local and none reach the server, so the limit lies above 60.
        assertEquals(60, stored(resolver));
        assertEquals(0, CarTelemetryReplacement.count(userId, VIN));

        // at the limit everything goes and the sent rows are deleted
        store(resolver, 40, "rpm", 2000);
        new TelemetryApiSendingRunnable().run();
        assertEquals(0, stored(resolver));
        // The 40 new rows bring the waiting total to 100, enough for every row of both metrics to
        // be uploaded and the table emptied.
        assertEquals(100, CarTelemetryReplacement.count(userId, VIN));

        // the history of one metric in a time range
        CarTelemetryMetric[] history = App.getInstance().getAddonManager()
                .getServerDataClient("cz.quatano.android.oneapp.test.addon")
                .getCarTelemetryHistory(VIN, 1010, 1019, "speed");
        // Timestamps 1010 to 1019 match ten speed rows, so both ends of the range are included.
        assertEquals(10, history.length);
        assertEquals("speed", history[0].metric);
        assertEquals(1010, history[0].timestamp);
        // The first row is i = 10 of the speed batch: timestamp 1000 + 10 and value 10 * 1.5 =
        // 15.0.
        assertEquals(15.0, history[0].value, 0.0001);
    }

    /** A car warning sets only its own bit of the reported error mask. */
    @Test
    public void aWarningReportsOnlyItsOwnErrorBit() {
        CarTelemetryMetric[] metrics = TelemetryMetricConvert.getCarTelemetryMetics(
                new CarVehicleState(Collections.singletonList(new CarVehicleState.Entry(42241, null))));
        // A single entry with a null value still yields a vehicle error metric first in the array;
        // 1.0 is a mask with only its lowest bit set.
        assertEquals("vehicle.config.vehicleError", metrics[0].metric);
        assertEquals(1.0, metrics[0].value, 0.0);
    }
}
