package cz.quatano.android.oneapp.mycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.data.CarVehicleInformation;
import cz.quatano.android.oneapp.addonlib.mib.data.CarVehicleState;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentOutputPower;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentTorque;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineTypes;
import cz.quatano.android.oneapp.addonlib.mib.data.MaxOutputPower;
import cz.quatano.android.oneapp.addonlib.mib.data.ServiceInspection;
import cz.quatano.android.oneapp.addonlib.mib.data.ServiceOil;
import cz.quatano.android.oneapp.addonlib.mib.data.TotalDistance;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleID;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DefaultDriveType;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.EngineType;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.LocalSyncableItem;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.app.DrawerActivity;
import cz.quatano.android.oneapp.lib.adapter.auto.menu.AutoMenuAdapter;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.android.oneapp.lib.data.car.UserWidgetPageUtils;
import cz.quatano.android.oneapp.lib.data.db.car.UserWidgetPageEntry;
import cz.quatano.android.oneapp.lib.ui.tab2.TabView;
import cz.quatano.android.oneapp.lib.adapter.AppNavigationDrawerAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.data.AppSettings;
import cz.quatano.android.oneapp.lib.mib.AddonMibClientImpl;
import cz.quatano.android.oneapp.lib.mib.MibClientStateBus;
import cz.quatano.android.oneapp.lib.mib.MibDataBus;
import cz.quatano.android.oneapp.lib.server.ServerTestSupport;
import cz.quatano.android.oneapp.lib.service.mib.MibService;
import cz.quatano.android.oneapp.mycar.adapter.AppCarProblemsAdapter;
import cz.quatano.android.oneapp.mycar.adapter.CarStatusAdapter;
import cz.quatano.android.oneapp.mycar.db.CarGaugeSettingsEntity;
import cz.quatano.android.oneapp.mycar.db.DbProvider;
import cz.quatano.android.oneapp.mycar.handler.CarGaugeSettingsHandler;
import cz.quatano.android.oneapp.mycar.handler.GaugeSettingsHandlerModel;
import cz.quatano.android.oneapp.mycar.model.EGaugeType;
import cz.quatano.android.oneapp.mycar.model.EGaugeViewPosition;
import cz.quatano.android.oneapp.mycar.screen.app.AppMainScreen;
import cz.quatano.android.oneapp.mycar.screen.app.AppViewPagerScreen;
import cz.quatano.android.oneapp.mycar.screen.auto.CarProblemsAutoScreen;
import cz.quatano.android.oneapp.mycar.screen.auto.MaintenanceScreen;
import cz.quatano.android.oneapp.mycar.screen.auto.activity.MyCarAutoActivityService;
import cz.quatano.android.oneapp.mycar.screen.car.CarMainScreen;
import cz.quatano.android.oneapp.mycar.ui.SkodaProblemImageView;
import cz.quatano.android.oneapp.mycar.sync.CarSyncJob;
import cz.quatano.android.oneapp.mycar.sync.slave.CarProblemSlave;
import cz.quatano.android.oneapp.mycar.ui.car.MyCarAppCard;
import cz.quatano.android.oneapp.mycar.widget.WidgetAvailableObserver;
import cz.quatano.android.oneapp.mycar.widget.small.CurrentOutputPowerSmallWidget;
import cz.quatano.android.oneapp.mycar.widget.small.EngineSpeedSmallWidget;
import cz.quatano.android.oneapp.mycar.widget.small.TorqueSmallWidget;
import cz.quatano.android.oneapp.smallwidget.BaseLevelSmallWidget;
import cz.sellania.mibcm.internal.module.MibClientInternal;
import cz.sellania.mibcm.internal.module.discovery.network.BroadcastSocketManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mib.MibUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import phone.AppServices;

import replacements.SdpReplacement;
import replacements.SignInReplacement;

/**
 * The my car addon, from the program's start (the manifest's Application with all
 * its addons), with the car data that the fake MIB hands to the platform (connection state and
 * data objects on the platform's MIB buses) or that the car's unit (the MIB unit stand-in) sends
 * to the platform's MIB service, and the server replacements on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCarJobsTest {

    private static final String VIN = "TMBJJ7NS0J8000001";

    static {
        // a beacon port of this run alone, so that no other unit's beacon reaches the library
        MibUnit.useOwnBeaconPort();
    }

    private final Context mContext = RuntimeEnvironment.getApplication();
    private MibUnit mUnit;
    private ServiceController<MibService> mMibService;

    @BeforeClass
    public static void startServers() throws Exception {
        ServerTestSupport.startServers();
    }

    @Before
    public void setUp() {
        App.getInstance().getAuthorizationManager().getAppSettings().setUnit(AppUnitEnum.METRIC);
    }

    /** The MIB buses outlive an application: the next test starts with the car away. */
    @After
    public void carLeaves() throws Exception {
        if (mUnit != null) {
            unitLeaves();
        }
        MibClientStateBus.getInstance().notify(new ClientState(ClientState.State.DISCONNECTED));
        MibDataBus.getInstance().clearBuffer();
        // the listeners let go on their own threads
        Thread.sleep(500);
        idle();
        processEnds();
        ServerTestSupport.awaitTelemetry();
    }

    /**
     * What the end of the test's process would drop: the addon's observer of the connected car,
     * a process-wide one that the next test's application makes again on its own content resolver.
     */
    private static void processEnds() throws Exception {
        Field instance = WidgetAvailableObserver.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        WidgetAvailableObserver observer = (WidgetAvailableObserver) instance.get(null);
        if (observer != null) {
            AddonMibClientImpl client = AddonMibClientImpl.getInstance(App.getInstance());
            client.releaseClientStateListener(observer);
            client.releaseDataListener(observer);
            instance.set(null, null);
        }
    }

    /** The fake MIB: the unit connects and sends its values, as the fake MIB addon hands them on. */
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

    private CarEntity car() {
        return car(VIN);
    }

    private CarEntity car(String vin) {
        try (Cursor cursor = mContext.getContentResolver().query(CarEntity.CONTENT_URI, null, "vin = ?",
                new String[] {vin}, null)) {
            return cursor != null && cursor.moveToFirst() ? new CarEntity(cursor) : null;
        }
    }

    private int storedProblems() {
        try (Cursor cursor = mContext.getContentResolver().query(DbProvider.SERVICE_CAR_PROBLEMS_CONTENT_URI, null,
                "vin_code = ? AND warn_id NOT NULL", new String[] {VIN}, null)) {
            return cursor == null ? -1 : cursor.getCount();
        }
    }

    /** A Kodiaq with diesel engine, service due in 12000 km / 200 days, oil change in 3000 km / 100 days. */
    private void carWithService() throws Exception {
        mib(new VehicleID(VIN),
                new CarVehicleInformation(0, "0303020601"),
                new EngineTypes(EngineType.petrol_diesel, EngineType.not_installed),
                new MaxOutputPower(110),
                new TotalDistance(DistanceUnit.km, 45678),
                new ServiceInspection("km", 12000, 200, "service_in", "service_in"),
                new ServiceOil("km", 3000, 100, "service_in", "service_in"));
        waitFor("the car from the MIB", () -> {
            CarEntity car = car();
            return car != null && car.oilCheckDistance != null && car.serviceCheckDistance != null;
        });
    }

    /** Opens the drawer row of My cars, as a tap on it does. */
    private AppViewPagerScreen openMyCars(DrawerActivity drawer) throws Exception {
        RecyclerView list = drawer.findViewById(R.id.drawer_recycler);
        AppNavigationDrawerAdapter adapter = (AppNavigationDrawerAdapter) list.getAdapter();
        int row = -1;
        for (int i = 1; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getScreenClass() == AppMainScreen.class) {
                row = i;
            }
        }
        assertTrue("My cars in the drawer", row > 0);
        assertEquals(mContext.getString(R.string.mycar_cars), adapter.getItem(row).getScreenLabel(drawer));
        drawer.onItemClick(row);
        idle();

        Fragment shown = drawer.getSupportFragmentManager().findFragmentById(R.id.drawer_content);
        assertTrue(shown instanceof AppMainScreen);
        AppViewPagerScreen[] pager = new AppViewPagerScreen[1];
        waitFor("the car detail", () -> {
            pager[0] = (AppViewPagerScreen) shown.getChildFragmentManager().findFragmentById(R.id.activity_container);
            return pager[0] != null && pager[0].getView() != null && ((AppMainScreen) shown).getSelectedCar() != null;
        });
        return pager[0];
    }

    /** The texts a view draws. */
    private static String drawn(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        StringBuilder texts = new StringBuilder();
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.append(text).append('|');
            }
        });
        return texts.toString();
    }

    @Test
    public void carStatusShowsServiceAndOilDue() throws Exception {
        carWithService();
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        AppViewPagerScreen pager = openMyCars(drawer);

        RecyclerView rows = pager.getView().findViewById(R.id.mycar_contentView);
        waitFor("the status rows", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        assertTrue(rows.getAdapter() instanceof CarStatusAdapter);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 4000);

        // car row: distance, engine and power from the MIB data
        View carRow = rows.getChildAt(0);
        assertEquals("45,678 km/" + mContext.getString(R.string.mycar_engine_diesel) + "/"
                        + mContext.getString(R.string.mycar_engine_output_power_kw, 110.0),
                ((TextView) carRow.findViewById(R.id.txt_info)).getText().toString());
        // service and oil gauges: 12,000 km and 3,000 km left on a 0 to 30,000 km scale
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 4000);
        View gauges = rows.getChildAt(1);
        assertEquals("12,000|0 km|30,000 km|", drawn(gauges.findViewById(R.id.gauge_service_check)));
        assertEquals("3,000|0 km|30,000 km|", drawn(gauges.findViewById(R.id.gauge_oil_change)));
        // VIN row
        View vinRow = rows.getChildAt(2);
        assertEquals(VIN, ((TextView) vinRow.findViewById(R.id.txt_value)).getText().toString());
    }

    @Test
    public void warningsShowInTabAndDrawerBadge() throws Exception {
        carWithService();
        mib(new CarVehicleState(Arrays.asList(
                new CarVehicleState.Entry(0xA102, "1"),
                new CarVehicleState.Entry(0xA113, "1"),
                new CarVehicleState.Entry(0xABCD, "1"))));
        // the known warnings are kept for the car; the unknown one is dropped
        waitFor("the stored warnings", () -> storedProblems() == 2);
        waitFor("the drawer badge", () -> AddonManifest.getAppMenuScreenInfo().getBadgeValue() == 2);

        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        AppViewPagerScreen pager = openMyCars(drawer);
        android.support.design.widget.TabLayout tabs = pager.getView().findViewById(R.id.tabs);
        waitFor("the problem count in the tab", () -> "2".equals(
                ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.txt_number)).getText().toString()));

        android.support.v4.view.ViewPager viewPager = pager.getView().findViewById(R.id.viewpager);
        viewPager.setCurrentItem(1);
        idle();
        Fragment problemsTab = pager.getChildFragmentManager().getFragments().get(1);
        RecyclerView problems = problemsTab.getView().findViewById(R.id.recycler);
        waitFor("the problem rows", () -> problems.getAdapter() != null && problems.getAdapter().getItemCount() > 0);
        assertTrue(problems.getAdapter() instanceof AppCarProblemsAdapter);
        problems.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        problems.layout(0, 0, 480, 4000);
        assertEquals(2, problems.getAdapter().getItemCount());
        // each warning with its text; both have a place on the car picture
        assertEquals(mContext.getString(R.string.mycar_error_title_a102),
                ((TextView) problems.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());
        assertEquals(mContext.getString(R.string.mycar_error_title_a113),
                ((TextView) problems.getChildAt(1).findViewById(R.id.txt_title)).getText().toString());
        assertTrue(problems.getChildAt(0).findViewById(R.id.img_car) instanceof SkodaProblemImageView);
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

    private void carWithTwoWarnings() throws Exception {
        carWithService();
        mib(new CarVehicleState(Arrays.asList(
                new CarVehicleState.Entry(0xA102, "1"),
                new CarVehicleState.Entry(0xA113, "1"))));
        waitFor("the stored warnings", () -> storedProblems() == 2);
    }

    @Test
    public void carModeShowsHealthMaintenanceAndProblems() throws Exception {
        carWithTwoWarnings();
        CarActivity car = Robolectric.buildActivity(CarActivity.class).setup().get();
        idle();

        // the home card of the car launcher tells of the two warnings
        MyCarAppCard card = find(car.getWindow().getDecorView(), MyCarAppCard.class);
        assertNotNull(card);
        TextView cardTitle = card.findViewById(R.id.text);
        waitFor("the health on the home card", () -> cardTitle.getText().toString()
                .equals(mContext.getString(R.string.mycar_app_card_problems_count, 2)));
        // the launcher page disables the card while the car is away and enables it again
        card.setEnabled(false);
        card.setEnabled(true);
        assertEquals(mContext.getString(R.string.mycar_app_card_problems_count, 2), cardTitle.getText().toString());

        // My car from the launcher: the maintenance tab with both gauges
        App.getInstance().getAddonManager().startScreen(new Intent().setComponent(new ComponentName(mContext, CarMainScreen.class)));
        idle();
        CarMainScreen screen = find(car.getSupportFragmentManager(), CarMainScreen.class);
        assertNotNull(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View maintenance = screen.getView();
        String service = drawn(maintenance.findViewById(R.id.gauge_service_check));
        String oil = drawn(maintenance.findViewById(R.id.gauge_oil_change));
        assertTrue(service, service.contains("12,000"));
        assertTrue(oil, oil.contains("3,000"));

        // the problems tab title counts the warnings
        TabView tabs = find(car.getWindow().getDecorView(), TabView.class);
        String titles = drawn(tabs);
        assertTrue(titles, titles.contains(mContext.getString(R.string.mycar_tab_title_car_problems_count, "2")));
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

    /** Android Auto binds the addon's activity service, makes its car activity and shows it on the car screen. */
    private static com.google.android.apps.auto.sdk.CarActivity androidAuto() {
        Activity carScreen = Robolectric.buildActivity(Activity.class).setup().get();
        MyCarAutoActivityService service = Robolectric.setupService(MyCarAutoActivityService.class);
        com.google.android.apps.auto.sdk.CarActivity auto = service.createCarActivity();
        auto.onCreate(null);
        auto.onStart();
        auto.onResume();
        carScreen.setContentView(auto.getDecorView());
        idle();
        return auto;
    }

    private static String menuTitle(com.google.android.apps.auto.sdk.CarActivity auto, int position) throws Exception {
        Field menu = cz.quatano.android.oneapp.lib.activity.auto.AutoActivity.class.getDeclaredField("menuAdapter");
        menu.setAccessible(true);
        return ((AutoMenuAdapter) menu.get(auto)).getMenuItem(position).getTitle().toString();
    }

    @Test
    public void androidAutoCountsProblemsAndShowsMaintenance() throws Exception {
        com.google.android.apps.auto.sdk.CarActivity auto = androidAuto();
        carWithTwoWarnings();
        // the problems item counts the car's warnings
        String problems = mContext.getString(R.string.mycar_auto_car_status_menu_car_problems);
        waitFor("the problem counter", () -> menuTitle(auto, 1).equals(problems + " (2)"));
        assertEquals(mContext.getString(R.string.mycar_auto_car_status_menu_maintenance), menuTitle(auto, 0));

        // Maintenance: both gauges with what is left
        auto.getCarUiController().getMenuController().clickMenuItem(0);
        idle();
        MaintenanceScreen maintenance = find(auto.getSupportFragmentManager(), MaintenanceScreen.class);
        assertNotNull(maintenance);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String service = drawn(maintenance.getView().findViewById(R.id.gauge_service_check));
        String oil = drawn(maintenance.getView().findViewById(R.id.gauge_oil_change));
        assertTrue(service, service.contains("12,000"));
        assertTrue(oil, oil.contains("3,000"));

        // Car problems: a page for each warning
        auto.getCarUiController().getMenuController().clickMenuItem(1);
        idle();
        CarProblemsAutoScreen screen = find(auto.getSupportFragmentManager(), CarProblemsAutoScreen.class);
        assertNotNull(screen);
        RecyclerView pages = find(screen.getView(), RecyclerView.class);
        waitFor("the problem pages", () -> pages.getAdapter() != null && pages.getAdapter().getItemCount() == 2);
    }

    @Test
    public void androidAutoMaintenanceLosesTheValuesWhenTheCarLeaves() throws Exception {
        com.google.android.apps.auto.sdk.CarActivity auto = androidAuto();
        carWithService();
        auto.getCarUiController().getMenuController().clickMenuItem(0);
        idle();
        MaintenanceScreen maintenance = find(auto.getSupportFragmentManager(), MaintenanceScreen.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View gauge = maintenance.getView().findViewById(R.id.gauge_service_check);
        assertTrue(drawn(gauge).contains("12,000"));

        MibClientStateBus.getInstance().notify(new ClientState(ClientState.State.DISCONNECTED));
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String service = drawn(gauge);
        assertTrue(service, !service.contains("12,000"));
    }

    /** The user puts the two small widgets on the right half of the first widget page. */
    private void smallWidgetsOnFirstPage() {
        ContentValues values = new ContentValues();
        values.put(UserWidgetPageEntry.SMALL_WIDGET_5, TorqueSmallWidget.class.getName());
        values.put(UserWidgetPageEntry.SMALL_WIDGET_6, CurrentOutputPowerSmallWidget.class.getName());
        values.putNull(UserWidgetPageEntry.SMALL_WIDGET_7);
        values.putNull(UserWidgetPageEntry.SMALL_WIDGET_8);
        values.putNull(UserWidgetPageEntry.BIG_WIDGET_2);
        assertEquals(1, mContext.getContentResolver().update(UserWidgetPageEntry.CONTENT_URI, values,
                UserWidgetPageEntry.POSITION + " = ?", new String[] {"0"}));
    }

    private int pagesHolding(Class<?> widget) {
        String name = widget.getName();
        try (Cursor cursor = mContext.getContentResolver().query(UserWidgetPageEntry.CONTENT_URI, null,
                "small_widget_1 = ? OR small_widget_2 = ? OR small_widget_3 = ? OR small_widget_4 = ? OR "
                        + "small_widget_5 = ? OR small_widget_6 = ? OR small_widget_7 = ? OR small_widget_8 = ?",
                new String[] {name, name, name, name, name, name, name, name}, null)) {
            return cursor.getCount();
        }
    }

    /** Waits until the worker of the widget pages has done what it was asked (widgets that left). */
    private static void pageWorkDone() throws Exception {
        Method worker = UserWidgetPageUtils.class.getDeclaredMethod("getHandler");
        worker.setAccessible(true);
        CountDownLatch done = new CountDownLatch(1);
        ((Handler) worker.invoke(null)).post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void torqueAndEnginePowerWidgetsShowTheCarsValues() throws Exception {
        mib(new VehicleID(VIN), new CurrentTorque(250.6), new CurrentOutputPower(75));
        waitFor("the car with torque and output power", () -> car() != null && car().torqueAvailable
                && car().outputPowerAvailable);

        pageWorkDone();
        smallWidgetsOnFirstPage();
        CarActivity car = Robolectric.buildActivity(CarActivity.class,
                CarActivity.createCarActivityWidgetIntent(mContext, TorqueSmallWidget.class.getName())).setup().get();
        Object[] widgets = new Object[2];
        waitFor("the small widgets on the page", () -> {
            widgets[0] = find(car.getWindow().getDecorView(), TorqueSmallWidget.class);
            widgets[1] = find(car.getWindow().getDecorView(), CurrentOutputPowerSmallWidget.class);
            return widgets[0] != null && widgets[1] != null
                    && ((View) widgets[0]).isAttachedToWindow() && ((View) widgets[1]).isAttachedToWindow();
        });
        View torque = (View) widgets[0];
        View power = (View) widgets[1];
        mib(new CurrentTorque(250.6), new CurrentOutputPower(89.5));
        // whole newton metres cut, kilowatts rounded
        waitFor("the values", () -> "250".equals(text(torque)) && "90".equals(text(power)));
        assertEquals("Nm", ((TextView) torque.findViewById(R.id.txt_caption)).getText().toString());
        assertEquals(mContext.getString(R.string.mycar_kw),
                ((TextView) power.findViewById(R.id.txt_caption)).getText().toString());
    }

    @Test
    public void enginePowerWidgetStaysOnTheDefaultPageForANewCar() throws Exception {
        // a car new to the app sends its VIN, then its output power
        mib(new VehicleID(VIN));
        waitFor("the new car", () -> car() != null);
        mib(new CurrentOutputPower(75));
        waitFor("the car with output power", () -> car().outputPowerAvailable);
        pageWorkDone();
        // the default page 0 keeps its engine power widget
        assertEquals(1, pagesHolding(CurrentOutputPowerSmallWidget.class));
    }

    /** The car's unit on 127.0.0.1 and the platform's MIB service connected to it, as at a start in the car. */
    private void unitConnects(MibUnit unit) throws Exception {
        AppSettings settings = new AppSettings();
        settings.setCurrency(Currency.EUR);
        settings.setUnit(AppUnitEnum.METRIC);
        settings.setTemperature(AppTemperatureUnit.CELSIUS);
        settings.setDefaultDriveType(DefaultDriveType.Personal);
        settings.setFirstTimeRun();
        // the unit sends its beacon where the library listens, even if the library read the setting earlier
        System.setProperty(MibUnit.PROPERTY_BEACON_PORT, String.valueOf(BroadcastSocketManager.BROADCAST_PORT));
        mUnit = unit;
        mUnit.start();
        // a charger on USB makes the library listen for the beacon
        mContext.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        // the platform runs the MIB service that the start asked for
        mMibService = AppServices.install(RuntimeEnvironment.getApplication()).run().controller(MibService.class);
        waitFor("the connection", () -> MibClientStateBus.getInstance().getLastData().state == ClientState.State.CONNECTED);
    }

    /** The car is switched off: the unit goes, and the platform's MIB service with it. */
    private void unitLeaves() throws Exception {
        mUnit.sayBye();
        mUnit.close();
        mUnit = null;
        mMibService.destroy();
        idle();
        // MibClientInternal is one per process; the next connection starts with a new one
        Field field = MibClientInternal.class.getDeclaredField("mibClient");
        field.setAccessible(true);
        field.set(null, null);
        waitFor("the disconnection", () -> MibClientStateBus.getInstance().getLastData().state == ClientState.State.DISCONNECTED);
    }

    /** The car's unit sends its VIN and torque; output power it has, but no value of it yet. */
    private static MibUnit unit(String vin) {
        return new MibUnit()
                .put("vehicleIdenticationNumber", "<Txt name=\"VIN\" val=\"" + vin + "\"/>")
                .put("currentTorque", "<Abs name=\"currentTorque\" val=\"250.6\"/>")
                .put("currentOutputPower");
    }

    /** Lets the car's samples of a moment reach the widget pages. */
    private static void samplesHandled() throws Exception {
        Thread.sleep(500);
        idle();
        pageWorkDone();
    }

    @Test
    public void aWidgetLeavesThePagesOnlyForACarKnownToLackItsValue() throws Exception {
        smallWidgetsOnFirstPage();
        // a new car sends its torque first, its output power a while later: both widgets stay
        unitConnects(unit(VIN));
        waitFor("the car with torque", () -> car() != null && car().torqueAvailable);
        samplesHandled();
        assertEquals(1, pagesHolding(TorqueSmallWidget.class));
        assertEquals(1, pagesHolding(CurrentOutputPowerSmallWidget.class));
        mUnit.put("currentOutputPower", "<Abs name=\"currentOutputPower\" val=\"75\"/>");
        waitFor("the car with output power", () -> car().outputPowerAvailable);
        samplesHandled();
        assertEquals(1, pagesHolding(TorqueSmallWidget.class));
        assertEquals(1, pagesHolding(CurrentOutputPowerSmallWidget.class));
        unitLeaves();

        // another car sends only its torque: not yet known to lack output power, it keeps both
        String other = "TMBJJ7NS0J8000002";
        unitConnects(unit(other));
        waitFor("the other car with torque", () -> car(other) != null && car(other).torqueAvailable);
        samplesHandled();
        assertEquals(1, pagesHolding(CurrentOutputPowerSmallWidget.class));
        unitLeaves();
        // at its next connection the engine power widget is not offered and leaves the pages
        unitConnects(unit(other));
        waitFor("the engine power widget off the pages", () -> !AddonManifest.sSmallOutputPowerInfo.isAvailable()
                && pagesHolding(CurrentOutputPowerSmallWidget.class) == 0);
        assertTrue(AddonManifest.sSmallTorqueInfo.isAvailable());
        assertEquals(1, pagesHolding(TorqueSmallWidget.class));
        // once it sends its output power, the engine power widget is offered again
        mUnit.put("currentOutputPower", "<Abs name=\"currentOutputPower\" val=\"75\"/>");
        waitFor("the engine power offered", () -> AddonManifest.sSmallOutputPowerInfo.isAvailable());
    }

    /** The wave of a level widget runs while the widget is on the page, stops when it is taken off and runs again when it is back. */
    @Test
    public void levelWidgetWaveStopsWhenTheWidgetLeavesThePage() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        EngineSpeedSmallWidget widget = new EngineSpeedSmallWidget(page, w -> { }, 1, false);
        Field wave = BaseLevelSmallWidget.class.getDeclaredField("mSineValueAnimator");
        wave.setAccessible(true);
        // no frame runs in between: the test runner lets an endless animator repeat only once
        content.addView(widget);
        assertTrue(((ValueAnimator) wave.get(widget)).isRunning());
        content.removeView(widget);
        assertFalse(((ValueAnimator) wave.get(widget)).isRunning());
        content.addView(widget);
        assertTrue(((ValueAnimator) wave.get(widget)).isRunning());
        content.removeView(widget);
    }

    private static String text(View widget) {
        return ((TextView) widget.findViewById(R.id.txt_value)).getText().toString();
    }

    @Test
    public void carsAndProblemsAreSyncedWithARender() throws Exception {
        ServerTestSupport.signIn("mycar-sync");
        String user = SignInReplacement.userIdOf("mycar-sync");
        String addon = cz.quatano.android.oneapp.mycar.Application.getInstance().getManifest().getAddonId();
        carWithTwoWarnings();

        assertTrue(new CarSyncJob().forceSynchronize(cz.quatano.android.oneapp.mycar.Application.getInstance(), true)
                .isSuccessful());
        Map<String, JsonObject> items = SdpReplacement.items(user, addon);
        String stored = items.values().toString();
        // the car and its two warnings (0xA102, 0xA113) are in the user's store
        assertTrue(stored, stored.contains(VIN));
        assertTrue(stored, stored.contains(String.valueOf(0xA102)) && stored.contains(String.valueOf(0xA113)));
        // the warnings keep the id the store gave them
        try (Cursor cursor = mContext.getContentResolver().query(DbProvider.SERVICE_CAR_PROBLEMS_CONTENT_URI, null,
                "vin_code = ? AND remote_id NOT NULL", new String[] {VIN}, null)) {
            assertEquals(2, cursor.getCount());
        }
        // the car's render is fetched from the render service
        try (Cursor cursor = mContext.getContentResolver().query(CarEntity.CONTENT_URI, new String[] {"renderPath"},
                "vin = ?", new String[] {VIN}, null)) {
            assertTrue(cursor.moveToFirst());
            String path = cursor.getString(0);
            assertNotNull(path);
            assertTrue(path, new File(path).length() > 0);
        }
        // the car drives on: the car handler saves its distance, and the next sync updates the same item
        mib(new TotalDistance(DistanceUnit.km, 45700));
        waitFor("the new distance", () -> car().totalDistance == 45700);
        assertTrue(new CarSyncJob().forceSynchronize(cz.quatano.android.oneapp.mycar.Application.getInstance(), true)
                .isSuccessful());
        assertEquals(items.size(), SdpReplacement.items(user, addon).size());
    }

    /** A warning row without a warning id still goes to the store, with the id an entry without one reads back as. */
    @Test
    public void problemRowWithoutWarnIdIsSerialized() {
        ContentValues row = new ContentValues();
        row.put("vin_code", VIN);
        row.putNull("warn_id");
        row.put("dynamic_value", "1");
        mContext.getContentResolver().insert(DbProvider.SERVICE_CAR_PROBLEMS_CONTENT_URI, row);
        JsonObject json = new CarProblemSlave().getLocalItemJson(cz.quatano.android.oneapp.mycar.Application.getInstance(),
                new LocalSyncableItem<>(0, false, CarProblemSlave.PROBLEM_TYPE, null, VIN), new Gson());
        assertNotNull(json);
        assertTrue(json.toString(), json.toString().contains("\"warnId\":0,\"dynamicValue\":\"1\""));
    }

    /** A gauge chosen for the car after it left (the handler cleared) is stored and loaded for it. */
    @Test
    public void gaugeChosenAfterTheCarLeftIsKept() throws Exception {
        CarGaugeSettingsHandler handler = CarGaugeSettingsHandler.getInstance();
        handler.clearData();
        CarGaugeSettingsEntity left = new CarGaugeSettingsEntity();
        left.setVinCode(VIN);
        left.setGaugeId(EGaugeType.OIL_TEMPERATURE);
        left.setPosition(EGaugeViewPosition.LEFT);
        GaugeSettingsHandlerModel model = new GaugeSettingsHandlerModel();
        model.setVinCode(VIN);
        model.setLeftGauge(left);
        CarGaugeSettingsHandler.postData(model);
        shadowOf(handler.getLooper()).idle();

        GaugeSettingsHandlerModel[] loaded = new GaugeSettingsHandlerModel[1];
        CarGaugeSettingsHandler.GaugeSettingsHandlerCallback callback = data -> loaded[0] = data;
        handler.registerCallback(callback);
        handler.unregisterCallback(callback);
        assertEquals(VIN, loaded[0].getVinCode());
        assertEquals(EGaugeType.OIL_TEMPERATURE, loaded[0].getLeftGauge().getGaugeId());
    }
}
