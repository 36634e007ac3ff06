/*
 * Checks that the drive-time computer counts engine time from the first to the last engine sample
 * and splits it into time at speed 0 and time above it. Samples go in order through a helper that
 * sleeps before each one, so every interval is non-zero and each expected time is a difference of
 * sample timestamps.
 */
package cz.quatano.android.oneapp.addonlib.mib.computer.predefined;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DriveTimeComputerTest {

    @Test
    public void engineTimeSplitsIntoStandingStillAndMoving() throws Exception {
        DriveTimeComputer computer = new DriveTimeComputer(RuntimeEnvironment.getApplication(),
                Looper.getMainLooper(), "drive_time_test", "engine", "still", "motion");
        computer.registerMib(new NoMibClient());

        // Still time is measured from this sample, so the span before the first vehicle speed
        // counts as standing still.
        EngineSpeed start = feed(computer, new EngineSpeed(800));
        feed(computer, new VehicleSpeed(0, SpeedUnit.kmh, SpeedState.valid));
        // The first non-zero speed ends still time and starts motion time.
        VehicleSpeed moving = feed(computer, new VehicleSpeed(50, SpeedUnit.kmh, SpeedState.valid));
        EngineSpeed end = feed(computer, new EngineSpeed(800));

        // Engine time equals still time plus motion time here, so the two parts cover the whole
        // span with no gap or overlap.
        assertEquals(end.getUpdatedAtTimestamp() - start.getUpdatedAtTimestamp(), (long) computer.getEngineTime());
        assertEquals(moving.getUpdatedAtTimestamp() - start.getUpdatedAtTimestamp(), (long) computer.getStillTime());
        assertEquals(end.getUpdatedAtTimestamp() - moving.getUpdatedAtTimestamp(), (long) computer.getMotionTime());
    }

    private static <D extends DataObject> D feed(DriveTimeComputer computer, D data) throws InterruptedException {
        // Samples need distinct timestamps to span an interval.
        Thread.sleep(15);
        computer.onDataUpdate(data);
        return data;
    }
}
