/*
 * Checks that the primary average-consumption computer averages consumption per distance in litres
 * per metre, and keeps the highest value and when it was seen. setUp prepares a running petrol
 * engine moving at 72 km/h, so each test only adds consumption samples. At that constant speed
 * each consumption counts for as long as it was held, which equals weighting it by distance. A
 * per-hour reading on its own gives no average.
 */
package cz.quatano.android.oneapp.addonlib.mib.computer.predefined;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import cz.quatano.android.oneapp.addonlib.mib.data.CurrentConsumptionPrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineTypes;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.ConsumptionUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.EngineType;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrimaryAvgConsumptionComputerTest {

    private PrimaryAvgConsumptionComputer mComputer;

    @Before
    public void setUp() {
        mComputer = new PrimaryAvgConsumptionComputer(RuntimeEnvironment.getApplication(), Looper.getMainLooper(),
                "consumption_test", "avg", "max", "maxTime");
        mComputer.registerMib(new NoMibClient());
        // Only the first engine is installed, and it runs on petrol.
        feed(new EngineTypes(EngineType.petrol, EngineType.not_installed));
        feed(new EngineSpeed(800));
        // The 72 km/h speed lets time turn into distance for the consumption intervals that
        // follow.
        feed(new VehicleSpeed(72, SpeedUnit.kmh, SpeedState.valid));
    }

    @Test
    public void averageIsWeightedByDistanceInTheBaseUnit() {
        // 8 l/100km and then 25 km/l (4 l/100km) over the same speed; the result is litres per metre
        CurrentConsumptionPrimary thirsty = feed(new CurrentConsumptionPrimary(8, PropertyState.valid, ConsumptionUnit.l100km));
        CurrentConsumptionPrimary frugal = feed(new CurrentConsumptionPrimary(25, PropertyState.valid, ConsumptionUnit.kml));
        EngineSpeed end = feed(new EngineSpeed(800));

        long thirstyTime = frugal.getUpdatedAtTimestamp() - thirsty.getUpdatedAtTimestamp();
        long frugalTime = end.getUpdatedAtTimestamp() - frugal.getUpdatedAtTimestamp();
        // 8 l/100km is 8 / 100000 l/m, and 25 km/l is 100 / 25 = 4 l/100km; worked, two equal
        // intervals give 6 / 100000 = 0.00006 l/m.
        double litresPerMetre = (8 * thirstyTime + 4 * frugalTime) / (100_000.0 * (thirstyTime + frugalTime));
        assertEquals(litresPerMetre, mComputer.getAverage(), 1e-12);
        // The maximum is also kept in litres per metre, so 8 l/100km shows as 0.00008.
        assertEquals(8 / 100_000.0, mComputer.getMax(), 1e-12);
        assertEquals(thirsty.getUpdatedAtTimestamp(), (long) mComputer.getMaxTime());
    }

    @Test
    public void hourlyConsumptionWhileStandingGivesNoAverageOnItsOwn() {
        // Speed drops to zero before the per-hour reading, so there is no distance to spread it
        // over.
        feed(new VehicleSpeed(0, SpeedUnit.kmh, SpeedState.valid));
        feed(new CurrentConsumptionPrimary(0.8, PropertyState.valid, ConsumptionUnit.lh));
        feed(new EngineSpeed(800));

        // The 0.8 l/h reading yields no per-distance value, so the average and the maximum both
        // stay null.
        assertNull(mComputer.getAverage());
        assertNull(mComputer.getMax());
    }

    private <D extends DataObject> D feed(D data) {
        try {
            // Samples need distinct timestamps to span an interval.
            Thread.sleep(15);
        } catch (InterruptedException e) {
            // Rethrown as an error so that feed needs no throws clause and can be called from
            // setUp.
            throw new AssertionError(e);
        }
        mComputer.onDataUpdate(data);
        return data;
    }
}
