/*
 * Checks the static unit conversions of the enums and the loose name parsing each enum offers.
 * Consumption units fall into families around a base unit. They are tested by round trips to each
 * unit of a family and back, by known real-world figures, by zero staying zero, and by the cases
 * that must throw. Speed, distance, pressure, temperature and volume are checked against known
 * figures. DELTA allows 0.01 for values rounded to two decimals.
 */
package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class UnitConversionTest {

    private static final double DELTA = 0.01;

    @Test
    public void consumptionConvertsToEveryUnitOfItsFamilyAndBack() throws Exception {
        // Each row pairs a base unit with the units that convert to and from it, and getBaseUnit
        // must map every listed unit back to that base.
        Object[][] cases = {
                {ConsumptionUnit.l100km, new ConsumptionUnit[]{ConsumptionUnit.kml, ConsumptionUnit.mpg_UK, ConsumptionUnit.mpg_US}},
                {ConsumptionUnit.lh, new ConsumptionUnit[]{ConsumptionUnit.galh}},
                {ConsumptionUnit.kg100km, new ConsumptionUnit[]{ConsumptionUnit.kmkg, ConsumptionUnit.milbs,
                        ConsumptionUnit.m3100km, ConsumptionUnit.kmm3, ConsumptionUnit.miyd3}},
                {ConsumptionUnit.kgh, new ConsumptionUnit[]{ConsumptionUnit.lbsh, ConsumptionUnit.m3h, ConsumptionUnit.yd3h}},
                {ConsumptionUnit.kWh100km, new ConsumptionUnit[]{ConsumptionUnit.kmkWh, ConsumptionUnit.mikWh, ConsumptionUnit.kWhmi}},
        };
        // Every family is run under both gas types, because the kg and m3 units of one family need
        // a gas type to convert.
        for (EngineType gas : new EngineType[]{EngineType.gas_CNG, EngineType.gas_LPG}) {
            for (Object[] family : cases) {
                ConsumptionUnit base = (ConsumptionUnit) family[0];
                for (ConsumptionUnit unit : (ConsumptionUnit[]) family[1]) {
                    // 6.5 is an arbitrary non-zero value, since zero is tested separately.
                    double converted = ConsumptionUnit.convert(6.5, base, unit, gas);
                    assertEquals(base + " -> " + unit + " -> " + base,
                            6.5, ConsumptionUnit.convert(converted, unit, base, gas), 1e-4);
                    assertSame(base, ConsumptionUnit.getBaseUnit(unit));
                }
            }
        }
    }

    @Test
    public void consumptionGivesTheRealWorldValues() throws Exception {
        // 5 l/100km is 20 km/l; times 0.6214 mi per km and 4.546 l per UK gallon this is about
        // 56.50 mpg, and with 3.785 l per US gallon it is 47.04.
        assertEquals(56.50, ConsumptionUnit.convert(5, ConsumptionUnit.l100km, ConsumptionUnit.mpg_UK, null), DELTA);
        assertEquals(47.04, ConsumptionUnit.convert(5, ConsumptionUnit.l100km, ConsumptionUnit.mpg_US, null), DELTA);
        // 100 / 15 l/100km is 15 km/l, so the pair are reciprocals scaled by 100.
        assertEquals(15.0, ConsumptionUnit.convert(100 / 15.0, ConsumptionUnit.l100km, ConsumptionUnit.kml, null), DELTA);
        // 5 kg per 100 km is 20 km/kg, i.e. 12.43 mi per 2.205 lb
        assertEquals(5.64, ConsumptionUnit.convert(5, ConsumptionUnit.kg100km, ConsumptionUnit.milbs, null), DELTA);
        // 6.54 kg of CNG per 100 km is 10 m3 per 100 km, i.e. 10 km/m3 = 4.75 mi/yd3
        assertEquals(10.0, ConsumptionUnit.convert(6.54, ConsumptionUnit.kg100km, ConsumptionUnit.m3100km, EngineType.gas_CNG), DELTA);
        assertEquals(4.75, ConsumptionUnit.convert(6.54, ConsumptionUnit.kg100km, ConsumptionUnit.miyd3, EngineType.gas_CNG), DELTA);
        // 10 kWh per 100 km: 10 km/kWh = 6.21 mi/kWh, 0.161 kWh/mi
        assertEquals(6.21, ConsumptionUnit.convert(10, ConsumptionUnit.kWh100km, ConsumptionUnit.mikWh, null), DELTA);
        assertEquals(0.161, ConsumptionUnit.convert(10, ConsumptionUnit.kWh100km, ConsumptionUnit.kWhmi, null), 0.001);
        // 10 l/h divided by 3.785 l per US gallon is 2.64, so galh uses US gallons here.
        assertEquals(2.64, ConsumptionUnit.convert(10, ConsumptionUnit.lh, ConsumptionUnit.galh, null), DELTA);
        // 4.5359237 kg is exactly 10 lb.
        assertEquals(10.0, ConsumptionUnit.convert(4.5359237, ConsumptionUnit.kgh, ConsumptionUnit.lbsh, null), DELTA);
    }

    @Test
    public void consumptionZeroIsUnknownAndStaysZero() throws Exception {
        // Zero is not inverted: going from kml to l100km would divide by zero, yet the result is
        // 0.
        assertEquals(0, ConsumptionUnit.convert(0, ConsumptionUnit.kml, ConsumptionUnit.l100km, null), 0);
        assertEquals(0, ConsumptionUnit.convert(0, ConsumptionUnit.l100km, ConsumptionUnit.kml, null), 0);
    }

    @Test
    public void consumptionRefusesOtherFamiliesAndGasVolumesWithoutGasType() {
        // Each row holds the from unit, the to unit and the engine type, and every row must throw.
        // Petrol is not a gas type, so kg to m3 is refused.
        Object[][] refused = {
                {ConsumptionUnit.l100km, ConsumptionUnit.kg100km, null},
                {ConsumptionUnit.lh, ConsumptionUnit.l100km, null},
                {ConsumptionUnit.kg100km, ConsumptionUnit.m3100km, EngineType.petrol},
                {ConsumptionUnit.m3h, ConsumptionUnit.kgh, null},
                {ConsumptionUnit.l100km, ConsumptionUnit.unknown, null},
                {ConsumptionUnit.noData, ConsumptionUnit.l100km, null},
        };
        for (Object[] c : refused) {
            try {
                ConsumptionUnit.convert(5, (ConsumptionUnit) c[0], (ConsumptionUnit) c[1], (EngineType) c[2]);
                // fail throws an AssertionError, which is an Error and not an Exception, so the
                // catch below does not swallow it.
                fail(c[0] + " -> " + c[1] + " must throw");
            } catch (Exception expected) {
                // refused
            }
        }
    }

    @Test
    public void unitNamesParseLooselyWithFallback() {
        // Parsing ignores case and accepts a dash for the underscore; unknown or null names give
        // unknown.
        assertSame(ConsumptionUnit.mpg_UK, ConsumptionUnit.parseUnit("MPG-uk"));
        assertSame(ConsumptionUnit.unknown, ConsumptionUnit.parseUnit("furlongs"));
        assertSame(ConsumptionUnit.unknown, ConsumptionUnit.parseUnit(null));
        // For unknown text SpeedUnit falls back to kmh, not to a no-data value.
        assertSame(SpeedUnit.kmh, SpeedUnit.parseSpeed("nonsense"));
        assertSame(DistanceUnit.mi, DistanceUnit.parseDistance("MI"));
        assertSame(PressureUnit.noData, PressureUnit.parseUnit(""));
        assertSame(TemperatureUnit2.fahrenheit, TemperatureUnit2.parseUnit("Fahrenheit"));
        assertSame(UnitVolumeEnum.gal_US, UnitVolumeEnum.getUnit("gal_us"));
    }

    @Test
    public void speedDistancePressureTemperatureAndVolumeConvert() throws Exception {
        // 100 km/h times 0.6214 mi per km is 62.14 mph, and 72 km/h divided by 3.6 is 20 m/s.
        assertEquals(62.14, SpeedUnit.convert(100, SpeedUnit.kmh, SpeedUnit.mph), DELTA);
        assertEquals(20.0, SpeedUnit.convert(72, SpeedUnit.kmh, SpeedUnit.mps), DELTA);
        assertEquals(62.14, DistanceUnit.convert(100, DistanceUnit.km, DistanceUnit.mi), DELTA);
        assertEquals(160.93, DistanceUnit.convert(100, DistanceUnit.mi, DistanceUnit.km), DELTA);
        // At 14.504 psi per bar, 2 bar is 29.01 psi, and 200 kPa is 2 bar.
        assertEquals(29.01, PressureUnit.convert(2, PressureUnit.bar, PressureUnit.psi), DELTA);
        assertEquals(2.0, PressureUnit.convert(200, PressureUnit.kpa, PressureUnit.bar), DELTA);
        // 100 °C times 9/5 plus 32 is 212 °F.
        assertEquals(212.0, TemperatureUnit2.convert(100, TemperatureUnit2.celsius, TemperatureUnit2.fahrenheit), DELTA);
        // 50 l over 3.785 l per US gallon is 13.21, and 50 lb times 0.4536 is 22.68 kg.
        assertEquals(13.21, UnitVolumeEnum.convert(50, UnitVolumeEnum.liter, UnitVolumeEnum.gal_US), DELTA);
        assertEquals(22.68, UnitVolumeEnum.convert(50, UnitVolumeEnum.pounds, UnitVolumeEnum.kg), DELTA);
    }

    @Test
    public void gallonsFromTheCarBecomeLitresOrOtherGallons() throws Exception {
        assertEquals(37.85, UnitVolumeEnum.convert(10, UnitVolumeEnum.gal_US, UnitVolumeEnum.liter), DELTA);
        // 10 UK gallons is 45.46 l, which is 12.01 US gallons.
        assertEquals(12.01, UnitVolumeEnum.convert(10, UnitVolumeEnum.gal_UK, UnitVolumeEnum.gal_US), DELTA);
    }

    @Test
    public void odometerInMilesBecomesKilometresByTheInternationalMile() throws Exception {
        // The international mile is 1.609344 km, so 100000 mi is 160934.4 km, and the reverse
        // gives 100000.
        assertEquals(160934.4, DistanceUnit.convert(100000, DistanceUnit.mi, DistanceUnit.km), DELTA);
        assertEquals(100000, DistanceUnit.convert(160934.4, DistanceUnit.km, DistanceUnit.mi), DELTA);
    }

    @Test
    public void speedsCompareAcrossUnits() {
        // compare converts before checking equality, so 72 km/h matches 20 m/s but not 21.
        assertTrue(SpeedUnit.compare(72, SpeedUnit.kmh, 20, SpeedUnit.mps));
        assertFalse(SpeedUnit.compare(72, SpeedUnit.kmh, 21, SpeedUnit.mps));
    }
}
