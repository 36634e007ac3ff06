package cz.quatano.android.oneapp.addon.otherwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.playfab.PlayFabSettings;

import cz.quatano.android.oneapp.addon.otherwidgets.widgets.BatteryBigWidget;
import cz.quatano.android.oneapp.addon.otherwidgets.widgets.BatterySmallWidget;
import cz.quatano.android.oneapp.addon.otherwidgets.widgets.ClockWidget;
import cz.quatano.android.oneapp.addon.otherwidgets.widgets.FuelLevelSmallWidget;
import cz.quatano.android.oneapp.addon.otherwidgets.widgets.FuelLevelWidget;
import cz.quatano.android.oneapp.addon.otherwidgets.widgets.GameSmallWidget;
import cz.quatano.android.oneapp.addon.otherwidgets.widgets.TurboPressureWidget;
import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.data.BatteryVoltage;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.RelativeChargingAirPressure;
import cz.quatano.android.oneapp.addonlib.mib.data.TankLevelPrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DefaultDriveType;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;
import cz.quatano.android.oneapp.game.GameAchievement;
import cz.quatano.android.oneapp.game.GameClientImpl;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.data.AppSettings;
import cz.quatano.android.oneapp.lib.data.db.car.UserWidgetPageEntry;
import cz.quatano.android.oneapp.lib.mib.MibClientStateBus;
import cz.quatano.android.oneapp.lib.mib.MibDataBus;
import cz.quatano.android.oneapp.lib.server.ServerTestSupport;
import cz.quatano.misc.http.ServerAddress;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import replacements.Servers;

/**
 * The widgets of the other widgets addon on the car-mode widget page, showing what
 * they compute from the car data that the fake MIB hands to the platform's MIB buses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OtherWidgetsTestApp.class)
public class OtherWidgetsJobsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:9");
        App.getInstance().getAuthorizationManager().getAppSettings().setUnit(AppUnitEnum.METRIC);
    }

    /**
     * The MIB buses outlive an application: the next test starts with the car away and the data
     * buffer cleared. The clearing runs on the bus's own thread and resubscribes the platform's MIB
     * client; it is let finish before the application goes (a disconnect during it can deadlock the
     * bus and the client, see the report).
     */
    @After
    public void carLeaves() throws Exception {
        MibClientStateBus.getInstance().notify(new ClientState(ClientState.State.CONNECTING));
        MibDataBus.getInstance().clearBuffer();
        Thread.sleep(300);
        ServerTestSupport.awaitTelemetry();
    }

    /** The fake MIB: the unit connects and sends its values, as the fake MIB addon hands them on. */
    private static void mib(DataObject... values) {
        MibClientStateBus.getInstance().notify(new ClientState(ClientState.State.CONNECTED));
        idle();
        for (DataObject value : values) {
            MibDataBus.getInstance().notify(new Pair<Class<? extends DataObject>, DataObject>(value.getClass(), value));
        }
        // the gauges animate to a new value in 200 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** The user puts a big widget on the left half of the first widget page and small ones on the right half. */
    private void firstPage(String big, String... small) {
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

    /** Car mode opened on the widget pages, as a widget intent opens it. */
    private ActivityController<CarActivity> carMode(Class<?> widget) {
        ActivityController<CarActivity> car = Robolectric.buildActivity(CarActivity.class,
                CarActivity.createCarActivityWidgetIntent(mContext, widget.getName())).setup();
        idle();
        return car;
    }

    /** The widget of the given class shown in car mode. */
    private static <T extends View> T shown(CarActivity car, Class<T> type) throws Exception {
        Object[] found = new Object[1];
        waitFor(type.getSimpleName() + " on the widget page", () -> {
            found[0] = find(car.getWindow().getDecorView(), type);
            return found[0] != null && ((View) found[0]).isAttachedToWindow();
        });
        return type.cast(found[0]);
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

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /** The widget comes to show the expected text; the car data reach it from the MIB's thread. */
    private static void shows(String expected, View widget, int id) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!expected.equals(text(widget, id)) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }
        assertEquals(expected, text(widget, id));
    }

    private static int background(View widget, int id) {
        return shadowOf(widget.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static void assertSegments(View battery, int first, int second, int third) {
        assertEquals(first, background(battery, R.id.indicator_1));
        assertEquals(second, background(battery, R.id.indicator_2));
        assertEquals(third, background(battery, R.id.indicator_3));
    }

    @Test
    public void batteryVoltageWithChargeSegments() throws Exception {
        firstPage(BatteryBigWidget.class.getName(), BatterySmallWidget.class.getName());
        CarActivity car = carMode(BatteryBigWidget.class).get();
        BatteryBigWidget big = shown(car, BatteryBigWidget.class);
        BatterySmallWidget small = shown(car, BatterySmallWidget.class);

        mib(new BatteryVoltage(12.6));
        shows("12.6V", big, R.id.txt_value);
        shows("12.6V", small, R.id.txt_value);
        assertEquals(mContext.getString(R.string.other_widget_battery), text(small, R.id.txt_caption));
        assertSegments(big, R.drawable.other_widget_battery_indicator_green,
                R.drawable.other_widget_battery_indicator_green, R.drawable.other_widget_battery_indicator_green);

        // a weak battery, then exactly the lower bound: two orange segments
        mib(new BatteryVoltage(11.9));
        shows("11.9V", big, R.id.txt_value);
        assertSegments(big, R.drawable.other_widget_battery_indicator_orange,
                R.drawable.other_widget_battery_indicator_orange, R.drawable.other_widget_battery_indicator_gray);
        mib(new BatteryVoltage(10));
        shows("10.0V", big, R.id.txt_value);
        assertSegments(big, R.drawable.other_widget_battery_indicator_orange,
                R.drawable.other_widget_battery_indicator_orange, R.drawable.other_widget_battery_indicator_gray);

        // the link to the unit is lost and the app searches again: 0 V and one red segment
        MibClientStateBus.getInstance().notify(new ClientState(ClientState.State.CONNECTING));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shows("0.0V", big, R.id.txt_value);
        shows("0.0V", small, R.id.txt_value);
        assertSegments(big, R.drawable.other_widget_battery_indicator_red,
                R.drawable.other_widget_battery_indicator_gray, R.drawable.other_widget_battery_indicator_gray);
    }

    @Test
    public void fuelLevelInPercent() throws Exception {
        firstPage(FuelLevelWidget.class.getName(), FuelLevelSmallWidget.class.getName());
        CarActivity car = carMode(FuelLevelWidget.class).get();
        FuelLevelWidget big = shown(car, FuelLevelWidget.class);
        FuelLevelSmallWidget small = shown(car, FuelLevelSmallWidget.class);

        mib(new TankLevelPrimary(PropertyState.valid, 0.42));
        shows("42%", big, R.id.txt_fuel);
        shows("42%", small, R.id.txt_value);
        assertEquals(mContext.getString(R.string.fuel), text(small, R.id.txt_caption));

        // the link to the unit is lost: an empty tank is shown
        MibClientStateBus.getInstance().notify(new ClientState(ClientState.State.CONNECTING));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shows("0%", big, R.id.txt_fuel);
        shows("0%", small, R.id.txt_value);
    }

    /** The seconds of the stopwatch time the clock widget shows. */
    private static int seconds(View clock) {
        String time = text(clock, R.id.txt_time);
        assertTrue(time, time.matches("\\d\\d:\\d\\d:\\d\\d"));
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
    }

    /** Some real time passes: the stopwatch reads the wall clock. */
    private static void passes(long millis) throws InterruptedException {
        Thread.sleep(millis);
        idle();
    }

    @Test
    public void stopwatchCountsPausesAndKeepsItsState() throws Exception {
        firstPage(ClockWidget.class.getName());
        ActivityController<CarActivity> controller = carMode(ClockWidget.class);
        ClockWidget clock = shown(controller.get(), ClockWidget.class);
        // a clock face with the start button only
        assertEquals(View.VISIBLE, clock.findViewById(R.id.img_start).getVisibility());
        assertEquals(View.GONE, clock.findViewById(R.id.txt_time).getVisibility());

        clock.findViewById(R.id.img_start).performClick();
        idle();
        assertEquals(View.VISIBLE, clock.findViewById(R.id.txt_time).getVisibility());
        assertEquals(View.GONE, clock.findViewById(R.id.img_start).getVisibility());
        assertEquals("00:00:00", text(clock, R.id.txt_time));

        // paused after a second, the time stands
        passes(1200);
        clock.findViewById(R.id.img_pause).performClick();
        idle();
        String paused = text(clock, R.id.txt_time);
        assertTrue(paused, seconds(clock) >= 1);
        passes(1200);
        assertEquals(paused, text(clock, R.id.txt_time));

        // car mode closes and opens again: the paused stopwatch is read back from its store
        controller.pause().stop().destroy();
        idle();
        CarActivity again = carMode(ClockWidget.class).get();
        ClockWidget reopened = shown(again, ClockWidget.class);
        waitFor("the paused stopwatch", () -> reopened.findViewById(R.id.txt_time).getVisibility() == View.VISIBLE);
        assertEquals(paused, text(reopened, R.id.txt_time));

        // resumed, it counts on from the paused time; stopped, the clock face returns
        reopened.findViewById(R.id.img_pause).performClick();
        passes(1200);
        reopened.findViewById(R.id.img_pause).performClick();
        idle();
        assertTrue(text(reopened, R.id.txt_time), seconds(reopened) >= seconds(clock) + 1);
        reopened.findViewById(R.id.img_stop).performClick();
        idle();
        assertEquals(View.GONE, reopened.findViewById(R.id.txt_time).getVisibility());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.img_start).getVisibility());
    }

    @Test
    public void turboPressureInPercent() throws Exception {
        firstPage(TurboPressureWidget.class.getName());
        CarActivity car = carMode(TurboPressureWidget.class).get();
        TurboPressureWidget turbo = shown(car, TurboPressureWidget.class);

        mib(new RelativeChargingAirPressure(0.64));
        shows("64%", turbo, R.id.txt_percent);

        MibClientStateBus.getInstance().notify(new ClientState(ClientState.State.CONNECTING));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shows("0%", turbo, R.id.txt_percent);
    }

    /** A user with complete settings signs in, as in the game's own tests. */
    private static void signIn() throws Exception {
        Field instance = GameClientImpl.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        PlayFabSettings.ClientSessionTicket = null;
        AppSettings settings = App.getInstance().getAuthorizationManager().getAppSettings();
        settings.setCurrency(Currency.values()[0]);
        settings.setTemperature(AppTemperatureUnit.CELSIUS);
        settings.setDefaultDriveType(DefaultDriveType.Personal);
        settings.setFirstTimeRun();
        String guid = UUID.randomUUID().toString();
        App.getInstance().getAuthorizationManager().setUserGuid(guid);
        App.getInstance().getAuthorizationManager().setApiToken("token-" + guid);
    }

    /** Through the program's own Application; turned off, the game shows "-", not the wiped points. */
    @Test
    @Config(application = cz.beldavik.oneapp.Application.class)
    public void gamePointsOnceTheGameIsOn() throws Exception {
        Servers.start();
        signIn();
        firstPage(null, GameSmallWidget.class.getName());
        CarActivity car = carMode(GameSmallWidget.class).get();
        GameSmallWidget points = shown(car, GameSmallWidget.class);
        assertEquals(mContext.getString(R.string.game_small_widget_units), text(points, R.id.txt_caption));
        // the game is off
        shows("-", points, R.id.txt_value);

        GameClientImpl game = GameClientImpl.getInstance();
        assertNotNull(game.enableGame("Driver" + UUID.randomUUID().toString().substring(0, 8)).mData);
        idle();
        assertTrue(game.addUserAchivement(GameAchievement.ACHIEVEMENT_01).mData);
        assertTrue(game.updateUserPoints().mData);
        assertNotNull(game.getUserLeaderboardItem().mData);
        idle();

        shows(String.valueOf(GameAchievement.ACHIEVEMENT_01.mPoints), points, R.id.txt_value);

        game.disableGame();
        idle();
        shows("-", points, R.id.txt_value);
    }

    /** The clock widget stays square in an exact width and a taller height limit. */
    @Test
    @Config(application = cz.beldavik.oneapp.Application.class)
    public void clockIsSquareInAnExactWidthAndATallerLimit() {
        ClockWidget clock = new ClockWidget(mContext, released -> { }, 0, false);
        clock.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        assertEquals(300, clock.getMeasuredWidth());
        assertEquals(300, clock.getMeasuredHeight());
    }
}
