/*
 * Drives the weather addon end to end in car mode. Tests insert saved places through the content
 * provider, start CarActivity, publish a connected client state and GPS or temperature values on
 * the MIB buses, then poll views, fragments and the database until the expected forecast shows.
 * The replacement servers start once for the class, and settings are reset to metric and Celsius
 * before each test. After each test every car activity from carMode is torn down and the data bus
 * buffer cleared. The finders walk view trees and fragment managers depth first, and waitFor polls
 * for up to 15 seconds, idling the main looper before each check.
 */
package cz.quatano.oneapp.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.OutsideTemperature;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.Forecast;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.GpsInformation;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.Temperature;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.Weather;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.WeatherInfo;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TemperatureState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.WeatherState;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.android.oneapp.lib.data.db.car.UserWidgetPageEntry;
import cz.quatano.android.oneapp.lib.mib.MibClientStateBus;
import cz.quatano.android.oneapp.lib.mib.MibDataBus;
import cz.quatano.android.oneapp.lib.server.ServerTestSupport;
import cz.quatano.android.oneapp.scroll.pager.VerticalPagerBundle;
import cz.quatano.misc.http.ServerAddress;
import cz.quatano.oneapp.weather.car.db.DbProvider;
import cz.quatano.oneapp.weather.car.db.WeatherCache;
import cz.quatano.oneapp.weather.car.model.WeatherCacheWrapper;
import cz.quatano.oneapp.weather.car.screen.edit.WeatherEditLocationsDialog;
import cz.quatano.oneapp.weather.car.screen.edit.adapter.EditLocationsAdapter;
import cz.quatano.oneapp.weather.car.screen.edit.page.EditLocationPage;
import cz.quatano.oneapp.weather.car.screen.overview.ScreenOverview;
import cz.quatano.oneapp.weather.car.view.WeatherAppCard;
import cz.quatano.oneapp.weather.car.view.WeatherQuickView;
import cz.quatano.oneapp.weather.sync.WeatherSyncJob;
import cz.quatano.oneapp.weather.sync.WeatherSyncUtils;
import cz.quatano.oneapp.weather.widget.WeatherBigWidget;
import cz.quatano.oneapp.weather.widget.WeatherSmallWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import phone.GeocoderStandIn;
import replacements.Servers;

/**
 * The weather addon, from the program's start: the forecasts come from the
 * weather service's replacement (weather.json: Prague, Munich, Vienna).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WeatherTestApp.class, shadows = GeocoderStandIn.class)
public class WeatherJobsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Every controller built by carMode, so that carLeaves can pause, stop and destroy each of
     * them after the test.
     */
    private final List<ActivityController<CarActivity>> mCars = new ArrayList<>();

    @BeforeClass
    public static void startServers() throws Exception {
        Servers.start();
    }

    @Before
    public void setUp() {
        // Expected strings such as "18 °C" and "3°" depend on these units, so each test starts
        // from metric and Celsius.
        App.getInstance().getAuthorizationManager().getAppSettings().setUnit(AppUnitEnum.METRIC);
        App.getInstance().getAuthorizationManager().getAppSettings().setTemperature(AppTemperatureUnit.CELSIUS);
    }

    /**
     * The MIB buses outlive an application: the next test starts without this test's car values
     * (the buffer is cleared directly; each test connects the car again).
     */
    @After
    public void carLeaves() throws Exception {
        // car mode is left, so its screens stop listening to the buses
        for (ActivityController<CarActivity> car : mCars) {
            car.pause().stop().destroy();
        }
        // Settling before and after the clear lets queued work from the closed screens run first,
        // and anything the clear triggers run before the next test.
        settle();
        MibDataBus.getInstance().clearBuffer();
        settle();
        ServerTestSupport.awaitTelemetry();
    }

    /**
     * Ten rounds of idling the main looper with 30 ms of real sleep in between, about 300 ms in
     * all.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            idle();
            Thread.sleep(30);
        }
    }

    /** The fake MIB: the unit connects and sends its values. */
    private static void mib(DataObject... values) {
        // CONNECTED is sent first and the looper idled, so listeners handle the connection before
        // any value arrives; each value is then published keyed by its runtime class.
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
        // A 15 s real-time deadline; each round idles the main looper before checking, and an
        // exception thrown by the condition ends the wait at once instead of being retried.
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
        // Position 50.088, 14.421; the helper returns once a Weather value is on the data bus,
        // which is the forecast for that position.
        mib(new GpsInformation(50.088, 14.421, 0, 0, System.currentTimeMillis(), 200, 5));
        waitFor("the forecast of the car's position",
                () -> MibDataBus.getInstance().getLastSignalData(Weather.class) != null);
    }

    /** A place saved earlier, its forecast not fetched yet. */
    private void savedPlace(String city, String country, double lat, double lon, int position) {
        // Inserted with a null forecast at the given list position; the insert must return a URI.
        assertNotNull(mContext.getContentResolver().insert(DbProvider.WEATHER_URI,
                new WeatherCache(lat, lon, city, country, false, null, position, null).toContentValues()));
    }

    private WeatherCache storedPlace(String city) {
        // Finds a place by its location column and returns null when no row matches;
        // try-with-resources closes the cursor.
        try (Cursor cursor = mContext.getContentResolver().query(DbProvider.WEATHER_URI, null, "location = ?",
                new String[] {city}, null)) {
            return cursor != null && cursor.moveToFirst() ? WeatherCache.from(cursor) : null;
        }
    }

    /**
     * Depth-first search in child order, root included, returning the first view of the type or
     * null.
     */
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

    /**
     * The same search over fragments, going into the child fragment manager only of fragments that
     * are non-null and added.
     */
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

    /**
     * The id must name a TextView in the view's subtree, or the cast fails.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Car mode, started as the platform starts it. */
    private CarActivity carMode(Intent intent) {
        // A null intent builds the activity with its default intent. The controller is recorded
        // before setup, so carLeaves tears it down even when setup throws.
        ActivityController<CarActivity> car = intent == null ? Robolectric.buildActivity(CarActivity.class)
                : Robolectric.buildActivity(CarActivity.class, intent);
        mCars.add(car);
        car.setup();
        idle();
        return car.get();
    }

    /** Car mode with the weather screen opened from the launcher. */
    private ScreenOverview weatherScreen(CarActivity car) throws Exception {
        // Starts the screen through the addon manager, then waits until the fragment is found
        // anywhere in the fragment tree and has a view.
        App.getInstance().getAddonManager().startScreen(new Intent().setComponent(new ComponentName(mContext, ScreenOverview.class)));
        idle();
        // The one-element array carries the found fragment out of the lambda, which may only
        // capture effectively final locals.
        ScreenOverview[] screen = new ScreenOverview[1];
        waitFor("the weather screen", () -> {
            screen[0] = find(car.getSupportFragmentManager(), ScreenOverview.class);
            return screen[0] != null && screen[0].getView() != null;
        });
        return screen[0];
    }

    /** The page of the weather pager at the given index (-1: the last), once its place is bound. */
    private static View page(ScreenOverview screen, int index, String place) throws Exception {
        // Each check moves the pager to the wanted page if it is elsewhere (index -1 becomes count
        // - 1, so 3 pages give 2). It then looks among the screen's child fragments for a visible
        // weather detail whose location text equals the place.
        VerticalPagerBundle pager = screen.getView().findViewById(R.id.location_pager);
        View[] found = new View[1];
        waitFor("the page of " + place, () -> {
            int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
            if (count > 0 && pager.getCurrentItem() != (index < 0 ? count - 1 : index)) {
                pager.setCurrentItem(index < 0 ? count - 1 : index);
            }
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
    public void forecastAtCarPositionAndSavedPlaces() throws Exception {
        // Munich is saved at position 0, but the car's position takes page 0, so Munich appears on
        // page 1.
        savedPlace("Munich", "Germany", 48.137, 11.575, 0);
        CarActivity car = carMode(null);
        carInPrague();

        // the home card shows today's temperature at the car's position
        WeatherAppCard[] cards = new WeatherAppCard[1];
        waitFor("the weather card on the launcher", () -> {
            // The card is searched across the activity's whole decor view.
            cards[0] = find(car.getWindow().getDecorView(), WeatherAppCard.class);
            return cards[0] != null;
        });
        WeatherAppCard card = cards[0];
        // The text is polled because the card fills in only after the forecast arrives; "18" is
        // Prague's temperature in the replacement data.
        waitFor("the temperature on the home card", () -> text(card, R.id.text).contains("18"));
        assertEquals("Prague", text(card, R.id.text2));

        // the weather screen: the car's position first, then the saved place
        ScreenOverview screen = weatherScreen(car);
        View here = page(screen, 0, "Prague");
        assertEquals("18°", text(here, R.id.weather_temperature));
        // The current-location marker shows on the car's page.
        assertEquals(View.VISIBLE, here.findViewById(R.id.imageCurrentLocation).getVisibility());
        assertEquals("15°", text(here, R.id.tomorrowTemperature));

        View munich = page(screen, 1, "Munich");
        assertEquals("3°", text(munich, R.id.weather_temperature));
        assertEquals("1°", text(munich, R.id.tomorrowTemperature));
        // the fetched forecast is kept for the place
        waitFor("the stored forecast of Munich", () -> storedPlace("Munich").isValid());
        // After storing, the cached temperature equals what the Munich page shows, 3.
        assertEquals(3, storedPlace("Munich").getTemperature());
    }

    /** The rows of the edit dialog's first page: "address|delete shown|arrow shown" each, for the visible rows. */
    private static String rows(WeatherEditLocationsDialog dialog) {
        // Reads every second child, indexes 0, 2, 4, of the container of each visible edit page
        // and keeps visible rows only. "|here" marks a visible current-location image, so Prague
        // at the car's position plus a saved Munich gives "Prague, Czechia|here;Munich,
        // Germany|delete;".
        StringBuilder rows = new StringBuilder();
        for (Fragment fragment : dialog.getChildFragmentManager().getFragments()) {
            if (fragment instanceof EditLocationPage && fragment.getView() != null
                    && ((EditLocationPage) fragment).getUserVisibleHint()) {
                ViewGroup container = fragment.getView().findViewById(R.id.container);
                for (int i = 0; i < container.getChildCount(); i += 2) {
                    View row = container.getChildAt(i);
                    if (row.getVisibility() == View.VISIBLE) {
                        rows.append(text(row, R.id.address))
                                .append(row.findViewById(R.id.deleteButton).getVisibility() == View.VISIBLE ? "|delete" : "")
                                .append(row.findViewById(R.id.imageCurrentLocation).getVisibility() == View.VISIBLE ? "|here" : "")
                                .append(';');
                    }
                }
            }
        }
        return rows.toString();
    }

    private View row(WeatherEditLocationsDialog dialog, String address) {
        // The same walk over every edit page, visible or not, returning the first visible row with
        // the address, or null.
        for (Fragment fragment : dialog.getChildFragmentManager().getFragments()) {
            if (fragment instanceof EditLocationPage && fragment.getView() != null) {
                ViewGroup container = fragment.getView().findViewById(R.id.container);
                for (int i = 0; i < container.getChildCount(); i += 2) {
                    View row = container.getChildAt(i);
                    if (row.getVisibility() == View.VISIBLE && address.equals(text(row, R.id.address))) {
                        return row;
                    }
                }
            }
        }
        return null;
    }

    /** The saved places in their order: "city@position" each. */
    private String storedPlaces() {
        StringBuilder places = new StringBuilder();
        // Rows whose route column is not "1", ordered by position, so the string lists the saved
        // places in order, for example "Munich@0;Vienna@1;".
        try (Cursor cursor = mContext.getContentResolver().query(DbProvider.WEATHER_URI, null, "route <> ?",
                new String[] {"1"}, "position")) {
            while (cursor.moveToNext()) {
                WeatherCache place = WeatherCache.from(cursor);
                places.append(place.getLocation()).append('@').append(place.getPosition()).append(';');
            }
        }
        return places.toString();
    }

    @Test
    public void placesAreAddedAndDeleted() throws Exception {
        // Munich is saved at position 1, after the car's position.
        savedPlace("Munich", "Germany", 48.137, 11.575, 1);
        CarActivity car = carMode(null);
        carInPrague();
        ScreenOverview screen = weatherScreen(car);
        page(screen, 0, "Prague");

        // the edit button opens the list of places: the car's position first, without delete
        screen.getView().findViewById(R.id.location_add).performClick();
        WeatherEditLocationsDialog[] opened = new WeatherEditLocationsDialog[1];
        waitFor("the place list", () -> {
            opened[0] = find(car.getSupportFragmentManager(), WeatherEditLocationsDialog.class);
            return opened[0] != null && rows(opened[0]).length() > 0;
        });
        WeatherEditLocationsDialog dialog = opened[0];
        // The car's row has the marker and no delete button; the saved place has delete.
        assertEquals("Prague, Czechia|here;Munich, Germany|delete;", rows(dialog));

        // a new place by its name: the search offers it, a tap saves it with its forecast
        dialog.getView().findViewById(R.id.addLocationButton).performClick();
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.addNewLocationLayout).getVisibility());
        ((EditText) dialog.getView().findViewById(R.id.city_name)).setText("Vie");
        ViewGroup results = dialog.getView().findViewById(R.id.results_layout);
        // "Vie" is enough for the search, and its first result is "Vienna, Austria".
        waitFor("the search result", () -> results.getChildCount() > 0);
        assertEquals("Vienna, Austria", ((TextView) results.getChildAt(0)).getText().toString());
        results.getChildAt(0).performClick();
        // Waits for both the stored row and the list layout coming back, since the search layout
        // closes after the tap.
        waitFor("the new place saved and the list back", () -> storedPlace("Vienna") != null
                && dialog.getView().findViewById(R.id.editLocationsLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.addNewLocationLayout).getVisibility());
        // 24 and the time zone come from the forecast fetched and stored with the place.
        assertEquals(24, storedPlace("Vienna").getTemperature());
        assertEquals("Europe/Vienna", storedPlace("Vienna").getTimeZone());

        // a place is deleted; the ones after it move up
        row(dialog, "Munich, Germany").findViewById(R.id.deleteButton).performClick();
        // After Munich is deleted, Vienna is the only saved place and stands at position 1.
        waitFor("the list without Munich", () -> rows(dialog).equals("Prague, Czechia|here;Vienna, Austria|delete;"));
        assertEquals("Vienna@1;", storedPlaces());

        // back on the weather screen: the car's position and Vienna
        dialog.getView().findViewById(R.id.closeButton).performClick();
        page(screen, 1, "Vienna");
        VerticalPagerBundle pager = screen.getView().findViewById(R.id.location_pager);
        // Two pages remain: the car's position and Vienna.
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void placesListedAndLastOneDeletedWithoutCarPosition() throws Exception {
        // added while the car's position stood first in the list
        savedPlace("Munich", "Germany", 48.137, 11.575, 1);
        // No position is sent in this test, so there is no car row.
        CarActivity car = carMode(null);

        // without the car's position the dialog opens on the search; closing it shows the places
        Application.getInstance().showFullscreenDialog(WeatherEditLocationsDialog.class, null, null);
        WeatherEditLocationsDialog[] opened = new WeatherEditLocationsDialog[1];
        waitFor("the search", () -> {
            opened[0] = find(car.getSupportFragmentManager(), WeatherEditLocationsDialog.class);
            return opened[0] != null && opened[0].getView() != null;
        });
        opened[0].getView().findViewById(R.id.close).performClick();
        // Munich keeps its stored position 1 but is the only row, and it has delete.
        waitFor("the place list", () -> rows(opened[0]).equals("Munich, Germany|delete;"));

        row(opened[0], "Munich, Germany").findViewById(R.id.deleteButton).performClick();
        // Deleting the last place leaves no rows in the dialog and no stored places.
        waitFor("the empty list", () -> rows(opened[0]).isEmpty());
        assertEquals("", storedPlaces());
    }

    /** The user puts a big widget on the left half of the first widget page and small ones on the right half. */
    private void firstPage(String big, String... small) {
        // Fills the row of the page at position 0: big widget 1 gets the given class name, small
        // widgets 1 to 4 and big widget 2 are cleared, and small widgets 5 to 8 take the given
        // names in order, null after the last one. The update must change exactly one row.
        ContentValues values = new ContentValues();
        values.put(UserWidgetPageEntry.BIG_WIDGET_1, big);
        values.putNull(UserWidgetPageEntry.SMALL_WIDGET_1);
        values.putNull(UserWidgetPageEntry.SMALL_WIDGET_2);
        values.putNull(UserWidgetPageEntry.SMALL_WIDGET_3);
        values.putNull(UserWidgetPageEntry.SMALL_WIDGET_4);
        values.putNull(UserWidgetPageEntry.BIG_WIDGET_2);
        String[] right = {UserWidgetPageEntry.SMALL_WIDGET_5, UserWidgetPageEntry.SMALL_WIDGET_6,
                UserWidgetPageEntry.SMALL_WIDGET_7, UserWidgetPageEntry.SMALL_WIDGET_8};
        for (int i = 0; i < right.length; i++) {
            values.put(right[i], i < small.length ? small[i] : null);
        }
        assertEquals(1, mContext.getContentResolver().update(UserWidgetPageEntry.CONTENT_URI, values,
                UserWidgetPageEntry.POSITION + " = ?", new String[] {"0"}));
    }

    /** The widget of the given class shown in car mode. */
    private static <T extends View> T shown(CarActivity car, Class<T> type) throws Exception {
        // Waits until the widget is found and also attached to a window, not merely created.
        Object[] found = new Object[1];
        waitFor(type.getSimpleName() + " on the widget page", () -> {
            found[0] = find(car.getWindow().getDecorView(), type);
            return found[0] != null && ((View) found[0]).isAttachedToWindow();
        });
        return type.cast(found[0]);
    }

    @Test
    public void widgetsShowForecastOrCarTemperature() throws Exception {
        // One big and one small weather widget on the first page; car mode opens through the
        // widget intent of the big one.
        firstPage(WeatherBigWidget.class.getName(), WeatherSmallWidget.class.getName());
        CarActivity car = carMode(CarActivity.createCarActivityWidgetIntent(mContext, WeatherBigWidget.class.getName()));
        WeatherBigWidget big = shown(car, WeatherBigWidget.class);
        WeatherSmallWidget small = shown(car, WeatherSmallWidget.class);

        // today's forecast at the car's position, with its icon
        carInPrague();
        // Both widgets must show the forecast together, in the Celsius format set in setUp.
        waitFor("the forecast on the widgets", () -> text(big, R.id.txt_temperature).equals("18 °C")
                && text(small, R.id.txt_value).equals("18 °C"));
        assertEquals(View.VISIBLE, big.findViewById(R.id.img_weather).getVisibility());

        // the car's own sensor wins over the forecast
        mib(new OutsideTemperature(-4, TemperatureUnit.C, TemperatureState.valid));
        // -4 from the outside temperature sensor replaces 18 on both widgets.
        waitFor("the car's temperature on the widgets", () -> text(big, R.id.txt_temperature).equals("-4 °C")
                && text(small, R.id.txt_value).equals("-4 °C"));
    }

    @Test
    public void savedPlacesComeBackWithFreshForecasts() throws Exception {
        // Signs in a user so that the sync job can store the places.
        ServerTestSupport.signIn("weather-sync");
        savedPlace("Munich", "Germany", 48.137, 11.575, 0);
        savedPlace("Vienna", "Austria", 48.208, 16.373, 1);
        // the places changed here: the next sync keeps them in the user's store
        WeatherSyncUtils.setLastUpdate(mContext, System.currentTimeMillis(), false);
        // The sync must succeed and leave a remote id for the places.
        assertTrue(new WeatherSyncJob().forceSynchronize(Application.getInstance(), true).isSuccessful());
        assertNotNull(WeatherSyncUtils.getRemoteId(mContext));

        // the app's data is cleared; the places come back from the store, each with its forecast
        mContext.getContentResolver().delete(DbProvider.WEATHER_URI, null, null);
        // The local rows and the sync preferences are both cleared, so after signing in again only
        // the store can bring the places back.
        ServerTestSupport.clearDataAndRestart();
        WeatherSyncUtils.getPreferences(mContext).edit().clear().commit();
        ServerTestSupport.signIn("weather-sync");
        assertTrue(new WeatherSyncJob().forceSynchronize(Application.getInstance(), true).isSuccessful());

        // Positions come back as saved, 0 and 1, and each place carries its forecast.
        assertEquals("Munich@0;Vienna@1;", storedPlaces());
        WeatherCache vienna = storedPlace("Vienna");
        assertTrue(vienna.isValid());
        assertEquals(24, vienna.getTemperature());
        assertEquals(22, vienna.getTemperatureTomorrow());
        assertEquals("Austria", vienna.getCountry());
        assertEquals(3, storedPlace("Munich").getTemperature());
    }

    @Test
    public void placeShowsItsLastForecastWhenTheServiceIsDown() throws Exception {
        // A Vienna place at position 0 whose stored forecast has 7 as its first temperature value,
        // the value the page is expected to show.
        WeatherCache vienna = new WeatherCache(48.208, 16.373, "Vienna", "Austria", false,
                new Weather(new Forecast[] {new Forecast(new Temperature(7, 9, 2, 3, 6, 2),
                        new WeatherInfo[] {new WeatherInfo(500, WeatherState.Rain, "rain")}, 1010, 80, 3, 200, 90, 0, 2)}, null),
                0, "Europe/Vienna");
        ContentValues values = vienna.toContentValues();
        // fetched yesterday: too old to be shown without asking again
        values.put(WeatherCache.COLUMN_UPDATED, System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
        // Inserted directly through the provider, with the old update time.
        mContext.getContentResolver().insert(DbProvider.WEATHER_URI, values);

        // The server address is moved away from the replacement servers while the screen loads,
        // and the finally block restarts them for later tests.
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:9");
        try {
            CarActivity car = carMode(null);
            ScreenOverview screen = weatherScreen(car);
            // Index -1 picks the last page, where Vienna, the only saved place, appears.
            View page = page(screen, -1, "Vienna");
            assertEquals("7°", text(page, R.id.weather_temperature));
            // The stored temperature stays at 7 after the screen has loaded.
            assertEquals(7, storedPlace("Vienna").getTemperature());
        } finally {
            Servers.start();
        }
    }

    /** Through the program's own Application: below-zero Celsius is converted with its sign. */
    @Test
    @Config(application = cz.beldavik.oneapp.Application.class)
    public void frostShowsInFahrenheit() {
        // Sets Fahrenheit through the program's own Application, which this test is configured
        // with.
        App.getInstance().getAuthorizationManager().getAppSettings().setTemperature(AppTemperatureUnit.FAHRENHEIT);
        WeatherQuickView view = new WeatherQuickView(mContext);
        // the car's -10 °C is 14 °F, above zero
        view.setOutsideTemperature(new OutsideTemperature(-10, TemperatureUnit.C, TemperatureState.valid));
        // -10 × 9/5 + 32 = 14 °F, a positive value, so the separate negative-sign view stays GONE.
        assertEquals("14°", text(view, R.id.weather_temperature));
        assertEquals(View.GONE, view.findViewById(R.id.weather_negative).getVisibility());

        // a cached -20 °C is -4 °F
        view.bind(new WeatherCache(48.208, 16.373, "Vienna", "Austria", false,
                new Weather(new Forecast[] {new Forecast(new Temperature(-20, -18, -22, -23, -19, -21),
                        new WeatherInfo[] {new WeatherInfo(600, WeatherState.Snow, "snow")}, 1010, 80, 3, 200, 90, 0, 2)}, null),
                0, "Europe/Vienna"));
        // -20 × 9/5 + 32 = -4 °F: the text holds only "4°", and the separate negative view, now
        // VISIBLE, carries the sign.
        assertEquals("4°", text(view, R.id.weather_temperature));
        assertEquals(View.VISIBLE, view.findViewById(R.id.weather_negative).getVisibility());
    }

    @Test
    public void editPagesHoldThreePlacesEachTheLastOneFilledFromTheTop() {
        // Four places at positions 0 to 3, each without a forecast.
        List<WeatherCacheWrapper> places = new ArrayList<>();
        for (String city : new String[] {"Prague", "Munich", "Vienna", "Brno"}) {
            places.add(new WeatherCacheWrapper(new WeatherCache(0, 0, city, "", false, null, places.size(), null)));
        }
        // Three places per page, so four places need 2 pages; the second page holds Brno in its
        // first slot and two empty slots.
        EditLocationsAdapter adapter = new EditLocationsAdapter(null, places);
        assertEquals(2, adapter.getCount());
        // The page fragment's "items" argument is a fixed array of three, with null in the unused
        // slots.
        Parcelable[] last = adapter.getItem(1).getArguments().getParcelableArray("items");
        assertEquals(3, last.length);
        assertEquals("Brno", ((WeatherCacheWrapper) last[0]).getCache().getLocation());
        assertNull(last[1]);
        assertNull(last[2]);
        // An empty list gives no pages at all, not one empty page.
        assertEquals(0, new EditLocationsAdapter(null, new ArrayList<>()).getCount());
    }
}
