/*
 * Checks through Robolectric that the average-speed computer keeps a time-weighted mean speed, a
 * maximum and the time of that maximum, and writes them into ContentValues under the keys given to
 * its constructor. Each test gets a fresh computer from setUp, registers a client stub and feeds
 * engine-speed and vehicle-speed samples through a helper that sleeps before each one, so
 * consecutive samples get distinct update timestamps. Expected values are recomputed from those
 * timestamps, so the assertions hold whatever the real sleep lengths turn out to be.
 */
package cz.quatano.android.oneapp.addonlib.mib.computer.predefined;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AvgSpeedComputerTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt by setUp before each test.
     */
    private AvgSpeedComputer mComputer;

    @Before
    public void setUp() {
        // The test thread is the main looper's thread, so the computer works inline.
        mComputer = new AvgSpeedComputer(mContext, Looper.getMainLooper(), "avg_speed_test", "avg", "max", "maxTime");
    }

    @Test
    public void averageIsWeightedByTimeWhileTheEngineRuns() throws Exception {
        // Registering comes first, because the second test shows that samples fed before
        // registerMib leave the average null.
        mComputer.registerMib(new NoMibClient());
        // An engine speed above zero comes before the vehicle speeds, because the second test
        // shows that speeds fed with the engine at 0 do not count.
        feed(new EngineSpeed(900));
        VehicleSpeed fast = feed(new VehicleSpeed(72, SpeedUnit.kmh, SpeedState.valid));
        VehicleSpeed slow = feed(new VehicleSpeed(20, SpeedUnit.mph, SpeedState.valid));
        // The closing engine sample supplies the timestamp that ends the interval of the 20 mph
        // speed in the expected formula.
        EngineSpeed last = feed(new EngineSpeed(900));

        // 72 km/h = 0.02 km/s held from "fast" to "slow"; 20 mph = 0.00894 km/s from "slow" to "last"
        long fastTime = slow.getUpdatedAtTimestamp() - fast.getUpdatedAtTimestamp();
        long slowTime = last.getUpdatedAtTimestamp() - slow.getUpdatedAtTimestamp();
        // Speeds are compared in km/s: 20 mph converts to about 8.94 m/s, and dividing by 1000
        // gives about 0.00894 km/s.
        double slowSpeed = SpeedUnit.convert(20, SpeedUnit.mph, SpeedUnit.mps) / 1000;
        // Worked: if fastTime and slowTime were both 15 ms, the mean would be (0.02 + 0.00894) /
        // 2, about 0.01447 km/s.
        assertEquals((0.02 * fastTime + slowSpeed * slowTime) / (fastTime + slowTime), mComputer.getAverageSpeed(), 1e-9);
        // The maximum is the 72 km/h sample in km/s, and the maximum time is that sample's own
        // update timestamp.
        assertEquals(0.02, mComputer.getMax(), 1e-9);
        assertEquals(fast.getUpdatedAtTimestamp(), (long) mComputer.getMaxTime());

        ContentValues values = new ContentValues();
        // fillIn writes the values under the keys passed to the constructor, here avg and maxTime.
        mComputer.fillIn(values);
        assertEquals(mComputer.getAverageSpeed(), values.getAsDouble("avg"));
        assertEquals(mComputer.getMaxTime(), values.getAsLong("maxTime"));
    }

    @Test
    public void nothingCountsWithTheEngineOffOrBeforeRegistration() throws Exception {
        // Before registerMib, even a running engine and two speeds leave the average unset.
        feed(new EngineSpeed(900));
        feed(new VehicleSpeed(50, SpeedUnit.kmh, SpeedState.valid));
        feed(new VehicleSpeed(60, SpeedUnit.kmh, SpeedState.valid));
        assertNull(mComputer.getAverageSpeed());

        mComputer.registerMib(new NoMibClient());
        // Engine speed 0 means the following speeds must add neither to the average nor to the
        // maximum.
        feed(new EngineSpeed(0));
        feed(new VehicleSpeed(50, SpeedUnit.kmh, SpeedState.valid));
        feed(new VehicleSpeed(60, SpeedUnit.kmh, SpeedState.valid));

        assertNull(mComputer.getAverageSpeed());
        assertNull(mComputer.getMax());
        // The last speed is still tracked: 60 km/h is 60 / 3600, about 0.01667 km/s.
        assertEquals(60 / 3600.0, mComputer.getLastKnownSpeed(), 1e-4);
    }

    @Test
    public void resetDropsTheAverageAndClearAlsoTheMaximum() throws Exception {
        mComputer.registerMib(new NoMibClient());
        feed(new EngineSpeed(900));
        feed(new VehicleSpeed(72, SpeedUnit.kmh, SpeedState.valid));
        feed(new EngineSpeed(900));

        // reset clears only the average, and the 0.02 km/s maximum from 72 km/h stays until clear.
        mComputer.reset();
        assertNull(mComputer.getAverageSpeed());
        assertEquals(0.02, mComputer.getMax(), 1e-9);

        mComputer.clear();
        assertNull(mComputer.getMax());
    }

    /**
     * Generic, so the caller gets back the exact sample object and can read its update timestamp.
     */
    private <D extends DataObject> D feed(D data) throws InterruptedException {
        // Samples need distinct timestamps to span an interval.
        Thread.sleep(15);
        mComputer.onDataUpdate(data);
        return data;
    }
}
