/*
 * Checks CarStatusUtil.createCarGaugeModel, which builds the service gauge from the distance and
 * days left and their states. The scale runs from 0 to the maximum for the unit set in the app
 * settings. A value of -0.1 sits below the scale for an overdue or missing distance. The red alert
 * comes on below 5000 km or 90 days, when either is overdue, or when the distance has no data. The
 * unit is global, so setUp resets it before each test.
 */
package cz.quatano.android.oneapp.mycar.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TimeState;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.mycar.model.CarGaugeModel;
import cz.quatano.misc.http.ServerAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * When the service inspection or the oil change is due, from the
 * distance and the days left that the car reports.
 */
@RunWith(RobolectricTestRunner.class)
public class CarStatusUtilTest {

    @Before
    public void setUp() {
        // Set before App.getInstance on the next line, so the app starts with a local server
        // address.
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:9");
        // These are shared app settings, and the imperial test changes the unit, so every test
        // starts from metric here.
        App.getInstance().getAuthorizationManager().getAppSettings().setUnit(AppUnitEnum.METRIC);
    }

    private static CarGaugeModel gauge(Double km, DistanceState distanceState, Double days, TimeState timeState) {
        return CarStatusUtil.createCarGaugeModel(km, distanceState, days, timeState);
    }

    @Test
    public void dueWhenFewKilometresOrDaysAreLeft() {
        // 12000 km and 200 days, both ahead: not due, and the needle at 12000 on a 0 to 30000
        // metric scale.
        CarGaugeModel fine = gauge(12000.0, DistanceState.service_in, 200.0, TimeState.service_in);
        assertFalse(fine.isRedAlert());
        assertEquals(12000f, fine.getActualValue(), 0f);
        assertEquals(0f, fine.getMinBound(), 0f);
        assertEquals(30000f, fine.getMaxBound(), 0f);
        assertEquals(AppUnitEnum.METRIC, fine.getUnits());

        // the 5000 km and 90 days limits
        assertFalse(gauge(5000.0, DistanceState.service_in, 90.0, TimeState.service_in).isRedAlert());
        // The limits are strict: 5000 km and 90 days pass, and one less of either is due.
        assertTrue(gauge(4999.0, DistanceState.service_in, 200.0, TimeState.service_in).isRedAlert());
        assertTrue(gauge(12000.0, DistanceState.service_in, 89.0, TimeState.service_in).isRedAlert());
        // overdue by time
        assertTrue(gauge(12000.0, DistanceState.service_in, 200.0, TimeState.service_ago).isRedAlert());
    }

    @Test
    public void overdueOrUnknownDistanceHasNoValue() {
        // overdue by distance: below the scale and due
        CarGaugeModel overdue = gauge(1500.0, DistanceState.service_ago, 200.0, TimeState.service_in);
        assertTrue(overdue.isRedAlert());
        // Overdue distance gives -0.1, just under the 0 minimum, whatever number of kilometres is
        // reported.
        assertEquals(-0.1f, overdue.getActualValue(), 1e-6f);

        // no distance: below the scale, due only by the other inputs
        CarGaugeModel noDistance = gauge(null, DistanceState.service_in, 200.0, TimeState.service_in);
        // A null distance is not due on its own; the 200 days ahead keep the alert off.
        assertFalse(noDistance.isRedAlert());
        assertEquals(-0.1f, noDistance.getActualValue(), 1e-6f);

        // no data: the empty gauge, whatever the other values
        for (DistanceState state : new DistanceState[] {DistanceState.noData, DistanceState.not_calculated}) {
            CarGaugeModel empty = gauge(12000.0, state, 200.0, TimeState.service_in);
            // noData and not_calculated give an empty gauge at 0 that still alerts, even with
            // distance and days ahead.
            assertTrue(empty.isRedAlert());
            assertEquals(0f, empty.getActualValue(), 0f);
            assertEquals(30000f, empty.getMaxBound(), 0f);
        }
    }

    @Test
    public void imperialScaleIsTwentyThousandMiles() {
        // Changes the shared setting; setUp puts metric back for the next test.
        App.getInstance().getAuthorizationManager().getAppSettings().setUnit(AppUnitEnum.IMPERIAL);

        CarGaugeModel model = gauge(12000.0, DistanceState.service_in, 200.0, TimeState.service_in);
        // the values stay in km: 20000 mi is 32187 km
        assertEquals(32187f, model.getMaxBound(), 0f);
        // The maximum is 20000 mi in km, 20000 × 1.609344 = 32186.88, shown as 32187, while the
        // value stays at 12000 km, not converted.
        assertEquals(12000f, model.getActualValue(), 0f);
        assertEquals(AppUnitEnum.IMPERIAL, model.getUnits());
        // The metric maximum, 30000, is returned as an int, not as the float bound of the gauge.
        assertEquals(30000, CarStatusUtil.getMaxServiceCheck(AppUnitEnum.METRIC));
    }
}
