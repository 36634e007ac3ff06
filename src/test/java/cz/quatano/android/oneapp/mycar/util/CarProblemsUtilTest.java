/*
 * Checks, under Robolectric so that string resources resolve, how CarProblemsUtil turns a
 * vehicle-state entry into a problem model. The title comes from the id's own string, filled with
 * the entry's value, or else from the generic string with the id in hex. The points come from the
 * error mark and the car model. The tests also check which entries getCarProblems keeps, the point
 * lists for each mark, and the engine text built from the primary and secondary engine types and
 * the power. Every point is checked against a 2407 by 1283 picture.
 */
package cz.quatano.android.oneapp.mycar.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cz.quatano.android.oneapp.addonlib.mib.data.CarVehicleState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.EngineType;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SkodaModelEnum;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.mycar.model.CarPointModel;
import cz.quatano.android.oneapp.mycar.model.CarProblemsModel;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A MIB warning id becomes a text and points on the car picture, and only
 * known ids are kept as problems.
 */
@RunWith(RobolectricTestRunner.class)
public class CarProblemsUtilTest {

    /**
     * Application context from Robolectric; every expected text is resolved through it, so the
     * tests compare against the current resources rather than fixed strings.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    private CarProblemsModel problem(long warnId, String dynamicValue, SkodaModelEnum model) {
        // Only the entry, the model and the context vary; the other arguments stay the same for
        // every case built with this helper.
        return CarProblemsUtil.getCarProblemsModel(new CarVehicleState.Entry(warnId, dynamicValue), model,
                mContext, null, null, null, "Octavia", null);
    }

    @Test
    public void warningIdGivesItsTextAndPoints() {
        // front wheel warning: service flag and one point on the Kodiaq picture
        CarProblemsModel wheel = problem(0xA102, null, SkodaModelEnum.KODIAQ);
        assertEquals(mContext.getString(R.string.mycar_error_title_a102), wheel.title);
        assertTrue(wheel.serviceCheck);
        // A warning with a text and a point is never in the OK state.
        assertFalse(wheel.isInOKstate);
        assertEquals(1, wheel.carPointModelList.size());
        // 1115, 937 on the Kodiaq picture; assertPoint also checks the fractions, 1115 / 2407 ≈
        // 0.4632 and 937 / 1283 ≈ 0.7303.
        assertPoint(wheel.carPointModelList.get(0), 1115, 937);

        // same mark, other model: the model's own coordinates
        CarProblemsModel tank = problem(0xA113, null, SkodaModelEnum.SUPERB_COMBI);
        assertFalse(tank.serviceCheck);
        assertPoint(tank.carPointModelList.get(0), 1850, 471);

        // a text with the value the car sends
        CarProblemsModel valued = problem(0xA222, "12", SkodaModelEnum.KODIAQ);
        assertEquals(mContext.getString(R.string.mycar_error_title_a222, "12"), valued.title);
        // A null value is formatted as an empty string, so the title keeps its wording without the
        // number.
        assertEquals(mContext.getString(R.string.mycar_error_title_a222, ""),
                problem(0xA222, null, SkodaModelEnum.KODIAQ).title);

        // a title-only warning and an unknown car: no points
        assertTrue(problem(0xA101, null, SkodaModelEnum.KODIAQ).carPointModelList.isEmpty());
        // Without a model the mark has no coordinates, so even a mark that has a point on the
        // Kodiaq gives none.
        assertTrue(problem(0xA102, null, null).carPointModelList.isEmpty());

        // an id with no text of its own: the generic text with the id in hexadecimal
        assertEquals(mContext.getString(R.string.mycar_error_title_unknown, "abcd"),
                problem(0xABCD, null, SkodaModelEnum.KODIAQ).title);
    }

    @Test
    public void everyAcceptedIdHasItsOwnText() {
        int accepted = 0;
        // Walks all 131072 ids from 0 to 0x1FFFF, each with the value "1".
        for (long id = 0; id <= 0x1FFFF; id++) {
            CarVehicleState.Entry entry = new CarVehicleState.Entry(id, "1");
            if (!CarProblemsUtil.isAcceptedEntry(entry)) {
                continue;
            }
            accepted++;
            // Long.toString(id, 16) gives lower-case hex without a prefix, 0xABCD as "abcd", the
            // same form as the generic title in the first test.
            String generic = mContext.getString(R.string.mycar_error_title_unknown, Long.toString(id, 16));
            assertNotEquals("id 0x" + Long.toHexString(id), generic,
                    CarProblemsUtil.getCarProblemsModel(entry, null, mContext, null, null, null, null, null).title);
        }
        // The count pins the accepted set: any change to which ids are accepted changes it and
        // fails here.
        assertEquals(485, accepted);
    }

    @Test
    public void onlyKnownWarningsAreProblems() {
        CarVehicleState.Entry known = new CarVehicleState.Entry(0xA101, null);
        CarVehicleState.Entry unknown = new CarVehicleState.Entry(0xABCD, null);
        CarVehicleState.Entry zero = new CarVehicleState.Entry(0, null);
        CarVehicleState.Entry wide = new CarVehicleState.Entry(0x1A101, null);

        List<CarVehicleState.Entry> problems = CarProblemsUtil.getCarProblems(
                new CarVehicleState(Arrays.asList(unknown, known, zero, wide)));
        // Unknown and zero entries are dropped; the kept ones stay in input order, and 0x1A101,
        // above 16 bits, is kept too.
        assertEquals(Arrays.asList(known, wide), problems);

        // A missing state and a state without a list both give an empty list rather than null.
        assertTrue(CarProblemsUtil.getCarProblems(null).isEmpty());
        assertTrue(CarProblemsUtil.getCarProblems(new CarVehicleState(null)).isEmpty());
    }

    @Test
    public void pointsFollowTheMarkAndTheModel() {
        // brakes show both wheels
        List<CarPointModel> brakes = CarProblemsUtil.getCarPointModelListFor(CarProblemsUtil.ErrorMark.BRAKES,
                SkodaModelEnum.OCTAVIA);
        // For the Octavia, BRAKES gives two points in this order: 1108, 922 first, then 2028, 703.
        assertEquals(2, brakes.size());
        assertPoint(brakes.get(0), 1108, 922);
        assertPoint(brakes.get(1), 2028, 703);

        // engine bottom shares the engine point
        assertPoint(CarProblemsUtil.getCarPointModelListFor(CarProblemsUtil.ErrorMark.ENGINE_BOTTOM,
                SkodaModelEnum.SUPERB).get(0), 616, 552);

        // NO_PROBLEM has no place on the picture.
        assertTrue(CarProblemsUtil.getCarPointModelListFor(CarProblemsUtil.ErrorMark.NO_PROBLEM,
                SkodaModelEnum.OCTAVIA).isEmpty());
    }

    @Test
    public void engineTextPrefersPrimaryAndAddsPower() {
        // The primary type is used when present, and petrol_diesel gives the diesel text; the
        // power follows after one space, formatted by the kW string.
        assertEquals(mContext.getString(R.string.mycar_engine_diesel) + " "
                        + mContext.getString(R.string.mycar_engine_output_power_kw, 110.0),
                CarProblemsUtil.createEngineText(110.0, EngineType.petrol_diesel, EngineType.electric, mContext));
        // A null primary falls back to the secondary type, and a null power adds nothing.
        assertEquals(mContext.getString(R.string.mycar_engine_cng),
                CarProblemsUtil.createEngineText((Double) null, null, EngineType.gas_CNG, mContext));
        // no type or one without a text: the unknown-engine text
        assertEquals(mContext.getString(R.string.mycar_engine_unknown),
                CarProblemsUtil.createEngineText((Double) null, EngineType.not_installed, null, mContext));
        // The overload without power gives null for noData instead of the unknown-engine text.
        assertNull(CarProblemsUtil.createEngineText(EngineType.noData, null, mContext));
    }

    /**
     * Checks the pixel position and its fraction of a 2407 by 1283 picture, to within 1e-6.
     */
    private static void assertPoint(CarPointModel point, int x, int y) {
        assertEquals(x, point.origXPosition);
        assertEquals(y, point.origYPosition);
        assertEquals((float) x / 2407, point.xPercentPosition, 1e-6);
        assertEquals((float) y / 1283, point.yPercentPosition, 1e-6);
    }
}
