/*
 * Plain JUnit tests, run without Robolectric, of manifest info objects. Screen order weight falls
 * back to Integer.MAX_VALUE when none is given. Badge listeners are told only of real changes, and
 * a listener added twice is told once. Widget availability listeners get the widget's class name
 * and new state only when it changes.
 */
package cz.quatano.android.oneapp.addonlib.manifest;

import static org.junit.Assert.assertEquals;

import cz.quatano.android.oneapp.addonlib.manifest.screen.AppModeScreenInfo;
import cz.quatano.android.oneapp.addonlib.manifest.screen.CarModeScreenInfo;
import cz.quatano.android.oneapp.addonlib.manifest.widget.SmallWidgetInfo;
import cz.quatano.android.oneapp.addonlib.screen.AppModeAddonScreen;
import cz.quatano.android.oneapp.addonlib.screen.CarModeAddonScreen;
import cz.quatano.android.oneapp.addonlib.widget.SmallWidget;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ScreenAndWidgetInfoTest {

    @Test
    public void screensWithoutWeightSortAfterWeightedOnes() {
        // The fourth argument, 10, is what getOrderWeight returns.
        AppModeScreenInfo weighted = new AppModeScreenInfo(AppModeAddonScreen.class, 1, 2, 10, null);
        AppModeScreenInfo unweighted = new AppModeScreenInfo(AppModeAddonScreen.class, 1, 2, null, null);
        CarModeScreenInfo car = new CarModeScreenInfo(CarModeAddonScreen.class, null, null, true, false,
                new String[]{"action"}, null, null);

        assertEquals(10, weighted.getOrderWeight());
        // A null weight becomes Integer.MAX_VALUE, so in ascending order unweighted screens come
        // after every weighted one.
        assertEquals(Integer.MAX_VALUE, unweighted.getOrderWeight());
        assertEquals(Integer.MAX_VALUE, car.getOrderWeight());
    }

    @Test
    public void badgeListenersHearOnlyRealChanges() {
        // Trace: the starting badge is 0, so setting 0 is not heard, 3 is heard once, the second 3
        // is not heard, and 5 comes after removal.
        AppModeScreenInfo info = new AppModeScreenInfo(AppModeAddonScreen.class, null, null, 1, null);
        List<Integer> heard = new ArrayList<>();
        ScreenInfoListener listener = new ScreenInfoListener(heard);
        info.addOnBadgeValueChangeListener(listener);
        // The same listener is added twice, yet the expected list holds a single 3, so the
        // listener is told only once.
        info.addOnBadgeValueChangeListener(listener);

        info.setBadgeValue(0);
        info.setBadgeValue(3);
        info.setBadgeValue(3);
        info.removeOnBadgeValueChangeListener(listener);
        // After removal the value still changes to 5, but nobody hears it.
        info.setBadgeValue(5);

        assertEquals(List.of(3), heard);
        assertEquals(5, info.getBadgeValue());
    }

    @Test
    public void widgetAvailabilityIsReportedByClassNameOnChangeOnly() {
        SmallWidgetInfo info = new SmallWidgetInfo(SmallWidget.class, "server-id", 7);
        List<String> heard = new ArrayList<>();
        info.addOnAvailabilityChangeListener((name, available) -> heard.add(name + "=" + available));

        // Trace: the widget starts available, so true is silent, false is heard, false again is
        // silent, and true is heard.
        info.setAvailable(true);
        info.setAvailable(false);
        info.setAvailable(false);
        info.setAvailable(true);

        assertEquals(List.of(SmallWidget.class.getName() + "=false", SmallWidget.class.getName() + "=true"), heard);
        // The server id given to the constructor is kept in mServerId, which the test reads
        // directly from the same package.
        assertEquals("server-id", info.mServerId);
    }

    /**
     * Collects every badge value it is told of into the list it was given.
     */
    private static final class ScreenInfoListener
            implements cz.quatano.android.oneapp.addonlib.manifest.screen.ScreenInfo.OnBadgeValueChangeListener {
        private final List<Integer> mHeard;

        ScreenInfoListener(List<Integer> heard) {
            mHeard = heard;
        }

        @Override
        public void onBadgeValueChange(int value) {
            mHeard.add(value);
        }
    }
}
