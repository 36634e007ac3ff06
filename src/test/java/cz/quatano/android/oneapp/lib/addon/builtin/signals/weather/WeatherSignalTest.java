/*
 * Calls WeatherSignal.getWeather for a position and blocks the test thread on a latch until the
 * listener reports success or failure. The first test checks the parsed three-day forecast. The
 * second checks that a refused request reaches onFailure.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.signals.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.additional.Weather;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.WeatherState;
import cz.quatano.android.oneapp.lib.addon.builtin.BuiltinAddonsTestApp;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The weather feed fetches the 3-day forecast of a position from the weather service (its
 * replacement here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuiltinAddonsTestApp.class)
public class WeatherSignalTest {

    @Test
    public void forecastOfPositionIsFetched() throws Exception {
        // Both callbacks count down, so the wait ends whichever one fires. The AtomicReference
        // carries the result over from the callback's thread.
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Weather> result = new AtomicReference<>();

        WeatherSignal.getWeather(50.08, 14.43, new WeatherSignal.Listener() {
            @Override
            public void onSuccess(@NonNull Weather weather) {
                result.set(weather);
                done.countDown();
            }

            @Override
            public void onFailure() {
                done.countDown();
            }
        });

        // False here means neither callback arrived within 30 seconds.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        Weather weather = result.get();
        // Null means onFailure ran, since only onSuccess sets the result.
        assertNotNull("forecast parsed", weather);
        // The expected place, temperatures and state are those of the forecast the service returns
        // for this position.
        assertEquals("Prague", weather.getLocation());
        assertEquals(18.4, weather.getToday().getTemperature().getAverage(), 0.001);
        assertEquals(WeatherState.Rain, weather.getTomorrow().getWeather()[0].getState());
        assertEquals(21.4, weather.getTheDayAfterTomorrow().getTemperature().getMax(), 0.001);
    }

    @Test
    public void serviceErrorIsAFailure() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // Starts false, so a success callback leaves it false and the last assert fails.
        AtomicReference<Boolean> failed = new AtomicReference<>(false);

        // a latitude out of range is refused by the service
        WeatherSignal.getWeather(95.0, 14.43, new WeatherSignal.Listener() {
            @Override
            public void onSuccess(@NonNull Weather weather) {
                done.countDown();
            }

            @Override
            public void onFailure() {
                failed.set(true);
                done.countDown();
            }
        });

        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertTrue(failed.get());
    }
}
