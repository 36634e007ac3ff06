/*
 * Covers four areas of the data objects. First, a JSON round trip that stores the class name under
 * a class key and rebuilds the right subclass, returning null when it cannot. Second, speed
 * comparison with and without unit conversion. Third, loose parsing of the text fields of service
 * data. Fourth, the static unit conversions for acceleration and power.
 */
package cz.quatano.android.oneapp.addonlib.mib.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TimeState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataObjectTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final Gson mGson = new Gson();

    @Test
    public void dataObjectSurvivesJsonWithItsClass() {
        JsonObject json = new VehicleSpeed(72, SpeedUnit.kmh, SpeedState.valid).getAsJson(mGson);

        // getFromJson reads the class key to choose the subclass to deserialize into.
        DataObject back = DataObject.getFromJson(mGson, json, mContext);

        assertEquals(VehicleSpeed.class.getName(), json.get("class").getAsString());
        VehicleSpeed speed = (VehicleSpeed) back;
        assertEquals(72, speed.getSpeed(), 0);
        assertEquals(SpeedUnit.kmh, speed.getUnit());
        assertEquals(SpeedState.valid, speed.getState());
    }

    @Test
    public void jsonWithoutALoadableDataObjectClassGivesNull() {
        JsonObject noClass = new JsonObject();
        JsonObject notData = new JsonObject();
        notData.addProperty("class", String.class.getName());
        JsonObject unknown = new JsonObject();
        unknown.addProperty("class", "cz.example.Missing");

        // Null is returned for a missing class key, a class that is not a DataObject, a class name
        // that cannot be loaded and a null object.
        assertNull(DataObject.getFromJson(mGson, noClass, mContext));
        assertNull(DataObject.getFromJson(mGson, notData, mContext));
        assertNull(DataObject.getFromJson(mGson, unknown, mContext));
        assertNull(DataObject.getFromJson(mGson, null, mContext));
    }

    @Test
    public void speedsAreEqualAcrossUnitsUnlessOnlyTheNumberCounts() {
        VehicleSpeed kmh = new VehicleSpeed(72, SpeedUnit.kmh, SpeedState.valid);
        VehicleSpeed mps = new VehicleSpeed(20, SpeedUnit.mps, SpeedState.valid);
        VehicleSpeed invalid = new VehicleSpeed(72, SpeedUnit.kmh, SpeedState.invalid);

        // With false the speeds are compared after conversion, so 72 km/h equals 20 m/s. With true
        // only the number and the state count, so 72 km/h equals 72 mph.
        assertTrue(kmh.isEquals(mps, false));
        assertFalse(kmh.isEquals(mps, true));
        assertTrue(kmh.isEquals(new VehicleSpeed(72, SpeedUnit.mph, SpeedState.valid), true));
        // The state takes part in the comparison even when units are converted.
        assertFalse(kmh.isEquals(invalid, false));
        // A different data class with the same number is not equal.
        assertFalse(kmh.isEquals(new EngineSpeed(72), false));
    }

    @Test
    public void serviceDataParsesWireTextAndFallsBackToNoData() {
        // Unit and states arrive as text, and neither case nor a dash versus an underscore changes
        // the parsed value.
        ServiceOil oil = new ServiceOil("mi", -120, 14, "service_ago", "SERVICE-IN");
        // Unknown or null text falls back to noData for the unit and for both states.
        ServiceOil garbled = new ServiceOil("parsec", 0, 0, null, "soon");

        assertEquals(DistanceUnit.mi, oil.getDistanceUnit());
        assertEquals(TimeState.service_ago, oil.getTimeState());
        assertEquals(DistanceState.service_in, oil.getDistanceState());
        assertEquals(DistanceUnit.noData, garbled.getDistanceUnit());
        assertEquals(TimeState.noData, garbled.getTimeState());
        assertEquals(DistanceState.noData, garbled.getDistanceState());
        assertTrue(oil.isEquals(new ServiceOil("MI", -120, 14, "service-ago", "service_in"), true));
    }

    @Test
    public void accelerationAndPowerConvertBetweenUnits() {
        // 1 g is about 9.807 m/s², and converting back to g returns 1 within 1e-12.
        assertEquals(9.807, LateralAcceleration.convertToMs2(1), 0.001);
        assertEquals(1, LongitudinalAcceleration.convertToG(LateralAcceleration.convertToMs2(1)), 1e-12);
        // Uses the factor from kW to hp: 100 comes out near 134.1.
        assertEquals(134.1, CurrentOutputPower.convertToHp(100), 0.1);
    }
}
