/*
 * Checks that the distance computer integrates speed over time, and that a new computer opened on
 * the same file name reads the persisted state back. Each speed is held from its own sample until
 * the next one, so a sample adds distance only once a later sample arrives, and the feed helper
 * sleeps before each sample to give it a later timestamp. The save test also shows that the stored
 * last speed is shared: an average-speed computer opened on the same name reads it.
 */
package cz.quatano.android.oneapp.addonlib.mib.computer.predefined;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Looper;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DistanceComputerTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void distanceAddsEachSpeedOverTheTimeItHeld() throws Exception {
        DistanceComputer computer = new DistanceComputer(mContext, Looper.getMainLooper(), "distance_test", "distance");
        computer.registerMib(new NoMibClient());
        // Three samples give two intervals, and the final 0 km/h sample only closes the second
        // one.
        VehicleSpeed first = feed(computer, new VehicleSpeed(72, SpeedUnit.kmh, SpeedState.valid));
        VehicleSpeed second = feed(computer, new VehicleSpeed(36, SpeedUnit.kmh, SpeedState.valid));
        VehicleSpeed third = feed(computer, new VehicleSpeed(0, SpeedUnit.kmh, SpeedState.valid));

        // km/s times ms gives metres: 20 m/s, then 10 m/s
        double expected = 0.02 * (second.getUpdatedAtTimestamp() - first.getUpdatedAtTimestamp())
                + 0.01 * (third.getUpdatedAtTimestamp() - second.getUpdatedAtTimestamp());
        // Worked: with two 15 ms gaps the sum is 0.02 * 15 + 0.01 * 15 = 0.45 m.
        assertEquals(expected, computer.getDistance(), 1e-9);
    }

    @Test
    public void savedComputerComesBackWithItsSumAndLastData() throws Exception {
        DistanceComputer computer = new DistanceComputer(mContext, Looper.getMainLooper(), "distance_saved", "distance");
        // Before any sample is stored, the distance is null rather than zero.
        assertNull(computer.getDistance());
        computer.registerMib(new NoMibClient());
        feed(computer, new VehicleSpeed(72, SpeedUnit.kmh, SpeedState.valid));
        // Two samples are needed so that one 72 km/h interval exists to be summed.
        feed(computer, new VehicleSpeed(72, SpeedUnit.kmh, SpeedState.valid));
        computer.savePersistent();
        // Idling the main looper runs any work that savePersistent posted to it, so the write is
        // done before the file is read back.
        ShadowLooper.idleMainLooper();

        // Opened with null keys only to read back the stored last speed.
        AvgSpeedComputer sameFile = new AvgSpeedComputer(mContext, Looper.getMainLooper(), "distance_saved", null, null, null);
        DistanceComputer reloaded = new DistanceComputer(mContext, Looper.getMainLooper(), "distance_saved", "distance");

        assertEquals(computer.getDistance(), reloaded.getDistance());
        // Reading 72 km/h back as 0.02 km/s shows that the last data object was restored, not only
        // the sum.
        assertEquals(0.02, sameFile.getLastKnownSpeed(), 1e-9);
    }

    private static <D extends DataObject> D feed(DistanceComputer computer, D data) throws InterruptedException {
        // Samples need distinct timestamps to span an interval.
        Thread.sleep(15);
        computer.onDataUpdate(data);
        return data;
    }
}
