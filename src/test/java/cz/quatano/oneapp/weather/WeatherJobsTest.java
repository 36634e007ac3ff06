package cz.quatano.oneapp.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.GpsInformation;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.Weather;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.android.oneapp.lib.mib.MibClientStateBus;
import cz.quatano.android.oneapp.lib.mib.MibDataBus;
import cz.quatano.android.oneapp.scroll.pager.VerticalPagerBundle;
import cz.quatano.oneapp.weather.car.db.DbProvider;
import cz.quatano.oneapp.weather.car.db.WeatherCache;
import cz.quatano.oneapp.weather.car.screen.overview.ScreenOverview;
import cz.quatano.oneapp.weather.car.view.WeatherAppCard;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import replacements.Servers;

/**
 * Jobs 49 to 52 of the weather addon, from the program's start: the forecasts come from the
 * weather service's replacement (weather.json: Prague, Munich, Vienna).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WeatherTestApp.class)
public class WeatherJobsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServers() throws Exception {
        Servers.start();
    }

    @Before
    public void setUp() {
        App.getInstance().getAuthorizationManager().getAppSettings().setUnit(AppUnitEnum.METRIC);
        App.getInstance().getAuthorizationManager().getAppSettings().setTemperature(AppTemperatureUnit.CELSIUS);
    }

    /** The MIB buses outlive an application: the next test starts with the car away. */
    @After
    public void carLeaves() {
        MibClientStateBus.getInstance().notify(new ClientState(ClientState.State.DISCONNECTED));
        MibDataBus.getInstance().clearBuffer();
    }

    /** The fake MIB: the unit connects and sends its values. */
    private static void mib(DataObject... values) {
        MibClientStateBus.getInstance().notify(new ClientState(ClientState.State.CONNECTED));
        idle();
        for (DataObject value : values) {
            MibDataBus.getInstance().notify(new Pair<Class<? extends DataObject>, DataObject>(value.getClass(), value));
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** The car stands in Prague: its position reaches the weather feed, which fetches the forecast. */
    private static void carInPrague() throws Exception {
        mib(new GpsInformation(50.088, 14.421, 0, 0, System.currentTimeMillis(), 200, 5));
        waitFor("the forecast of the car's position",
                () -> MibDataBus.getInstance().getLastSignalData(Weather.class) != null);
    }

    /** A place saved earlier, its forecast not fetched yet. */
    private void savedPlace(String city, String country, double lat, double lon, int position) {
        assertNotNull(mContext.getContentResolver().insert(DbProvider.WEATHER_URI,
                new WeatherCache(lat, lon, city, country, false, null, position, null).toContentValues()));
    }

    private WeatherCache storedPlace(String city) {
        try (Cursor cursor = mContext.getContentResolver().query(DbProvider.WEATHER_URI, null, "location = ?",
                new String[] {city}, null)) {
            return cursor != null && cursor.moveToFirst() ? WeatherCache.from(cursor) : null;
        }
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            if (fragment != null && fragment.isAdded()) {
                T found = find(fragment.getChildFragmentManager(), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Car mode with the weather screen opened from the launcher. */
    private ScreenOverview weatherScreen(CarActivity car) throws Exception {
        App.getInstance().getAddonManager().startScreen(new Intent().setComponent(new ComponentName(mContext, ScreenOverview.class)));
        idle();
        ScreenOverview[] screen = new ScreenOverview[1];
        waitFor("the weather screen", () -> {
            screen[0] = find(car.getSupportFragmentManager(), ScreenOverview.class);
            return screen[0] != null && screen[0].getView() != null;
        });
        return screen[0];
    }

    /** The page of the weather pager at the given index, once its place is bound. */
    private static View page(ScreenOverview screen, int index, String place) throws Exception {
        VerticalPagerBundle pager = screen.getView().findViewById(R.id.location_pager);
        pager.setCurrentItem(index);
        for (int k = 0; k < 20; k++) { idle(); Thread.sleep(100); }
        System.out.println("DBG adapter=" + pager.getAdapter() + " count=" + (pager.getAdapter() == null ? -1 : pager.getAdapter().getCount())
            + " data=" + screen.getView().findViewById(R.id.weather_data).getVisibility() + " nodata=" + screen.getView().findViewById(R.id.noWeatherDataLayout).getVisibility()
            + " noconn=" + screen.getView().findViewById(R.id.weather_no_connection).getVisibility());
        for (String f : new String[]{"currentWeatherWrapper","lastWeather","addresses"}) { java.lang.reflect.Field fl = ScreenOverview.class.getDeclaredField(f); fl.setAccessible(true); System.out.println("DBG " + f + "=" + fl.get(screen)); }
        for (Fragment fragment : screen.getChildFragmentManager().getFragments()) {
            View view = fragment.getView();
            View detail = view == null ? null : view.findViewById(R.id.weather_detail);
            System.out.println("DBG frag " + fragment + " view=" + view + " detail=" + detail + (detail == null ? "" : " vis=" + detail.getVisibility() + " loc=" + text(detail, R.id.weather_location)));
        }
        View[] found = new View[1];
        waitFor("the page of " + place, () -> {
            for (Fragment fragment : screen.getChildFragmentManager().getFragments()) {
                View view = fragment.getView();
                View detail = view == null ? null : view.findViewById(R.id.weather_detail);
                if (detail != null && detail.getVisibility() == View.VISIBLE
                        && place.equals(text(detail, R.id.weather_location))) {
                    found[0] = detail;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void job49ForecastAtCarPositionAndSavedPlaces() throws Exception {
        savedPlace("Munich", "Germany", 48.137, 11.575, 0);
        CarActivity car = Robolectric.buildActivity(CarActivity.class).setup().get();
        idle();
        carInPrague();

        // the home card shows today's temperature at the car's position
        WeatherAppCard card = find(car.getWindow().getDecorView(), WeatherAppCard.class);
        assertNotNull(card);
        waitFor("the temperature on the home card", () -> text(card, R.id.text).contains("18"));
        assertEquals("Prague", text(card, R.id.text2));

        // the weather screen: the car's position first, then the saved place
        ScreenOverview screen = weatherScreen(car);
        View here = page(screen, 0, "Prague");
        assertEquals("18°", text(here, R.id.weather_temperature));
        assertEquals(View.VISIBLE, here.findViewById(R.id.imageCurrentLocation).getVisibility());
        assertEquals("15°", text(here, R.id.tomorrowTemperature));

        View munich = page(screen, 1, "Munich");
        assertEquals("3°", text(munich, R.id.weather_temperature));
        assertEquals("1°", text(munich, R.id.tomorrowTemperature));
        // the fetched forecast is kept for the place
        waitFor("the stored forecast of Munich", () -> storedPlace("Munich").isValid());
        assertEquals(3, storedPlace("Munich").getTemperature());
    }
}
