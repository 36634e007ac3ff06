package cz.quatano.android.oneapp.addon.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.drive.activity.auto.DriveAutoActivity;
import cz.quatano.android.oneapp.addon.drive.activity.auto.DriveAutoActivityService;
import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.drive.model.map.RideMapData;
import cz.quatano.android.oneapp.addon.drive.screen.app.map.PlayerBottomCard;
import cz.quatano.android.oneapp.addon.drive.screen.app.map.RideMapDetail;
import cz.quatano.android.oneapp.addon.drive.screen.app.map.RideMapFragment;
import cz.quatano.android.oneapp.addon.drive.screen.app.ContainerScreen;
import cz.quatano.android.oneapp.addon.drive.screen.car.CarMainScreen;
import cz.quatano.android.oneapp.addon.drive.service.EfficiencyWidgetService;
import cz.quatano.android.oneapp.addon.drive.service.MibDataService;
import cz.quatano.android.oneapp.addon.drive.util.TelemetryHelper.Telemetry;
import cz.quatano.android.oneapp.addon.drive.widget.big.EfficiencyAlternativeWidget;
import cz.quatano.android.oneapp.addon.drive.widget.small.DriveCostWidget;
import cz.quatano.android.oneapp.addon.drive.widget.small.EfficiencySmallWidget;
import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentConsumptionPrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.EcoHmiScore;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineTypes;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleID;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.FuelPricePrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.GpsInformation;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.ConsumptionUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DefaultDriveType;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.EngineType;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TankVolumeUnit;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.app.DrawerActivity;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.data.AppSettings;
import cz.quatano.android.oneapp.lib.data.db.car.UserWidgetPageEntry;
import cz.quatano.android.oneapp.lib.mib.AddonMibClientImpl;
import cz.quatano.android.oneapp.lib.mib.MibClientStateBus;
import cz.quatano.android.oneapp.lib.mib.MibDataBus;
import cz.quatano.android.oneapp.lib.rx.RideStatus;
import cz.quatano.android.oneapp.lib.rx.RideStatusBus;
import cz.quatano.android.oneapp.lib.service.RideResolver;
import cz.quatano.android.oneapp.lib.service.RideRestartQuestionHelper;
import cz.quatano.misc.http.ServerAddress;

import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.TileOverlay;
import cz.quatano.android.oneapp.lib.server.ServerTestSupport;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import phone.AnimationHandlerStandIn;
import phone.AppServices;
import phone.GeocoderStandIn;
import phone.JobSchedulerStandIn;

import rx.Subscription;

/**
 * The drive jobs from the program's start: the platform installs the drive addon, the unit's data
 * reach it through the MIB buses the MIB service feeds (the ride resolver of the platform starts and
 * ends the rides), and its screens show the ride.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriveTestApp.class, shadows = {GeocoderStandIn.class, JobSchedulerStandIn.class,
        AnimationHandlerStandIn.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DriveJobsTest {

    static final String VIN = "TMBJOB25000000001";

    @Before
    public void signedInWithSettings() {
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:9");
        AppSettings settings = new AppSettings();
        settings.setCurrency(Currency.EUR);
        settings.setUnit(AppUnitEnum.values()[0]);
        settings.setTemperature(AppTemperatureUnit.values()[0]);
        settings.setDefaultDriveType(DefaultDriveType.Business);
        settings.setFirstTimeRun();
        assertTrue(App.getInstance().getAuthorizationManager().getAppSettings().isComplete());
    }

    @After
    public void unitGone() throws Exception {
        // The buses outlive the test's application: once the last samples have been handed out,
        // no ride runs, their buffer is dropped and the unit is searched for again, as at a start.
        Thread.sleep(500);
        processEnds();
        RideStatusBus.getInstance().notify(new RideStatus(RideStatus.State.ENDED, null, 0));
        MibDataBus.getInstance().clearBuffer();
        Thread.sleep(300);
        MibClientStateBus.getInstance().notify(new ClientState(ClientState.State.DISCOVERING));
        shadowOf(Looper.getMainLooper()).idle();
        // the jobs of the ended ride are done before the next test's application starts
        JobScheduler scheduler = App.getInstance().getSystemService(JobScheduler.class);
        for (int i = 0; i < 200 && !scheduler.getAllPendingJobs().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ServerTestSupport.awaitTelemetry();
    }

    /**
     * What the end of the test's process would drop: the hold of its ride resolver and of the drive
     * recorder on the static buses, so that they do not take part in the next test's rides.
     */
    private static void processEnds() throws Exception {
        AddonMibClientImpl client = AddonMibClientImpl.getInstance(App.getInstance());
        RideResolver resolver = App.getInstance().getRideSolver();
        client.releaseClientStateListener(resolver);
        client.releaseDataListener(resolver);
        Field recorder = Application.class.getDeclaredField("mMibDataService");
        recorder.setAccessible(true);
        Field subscription = MibDataService.class.getDeclaredField("mRideStatusSubscription");
        subscription.setAccessible(true);
        ((Subscription) subscription.get(recorder.get(Application.getInstance()))).unsubscribe();
    }

    @SafeVarargs
    private static void unit(Supplier<? extends DataObject>... samples) throws InterruptedException {
        for (Supplier<? extends DataObject> next : samples) {
            Thread.sleep(20);
            DataObject sample = next.get();
            MibDataBus.getInstance().notify(new Pair<Class<? extends DataObject>, DataObject>(sample.getClass(), sample));
        }
    }

    private static VehicleSpeed fast() {
        return new VehicleSpeed(3600, SpeedUnit.kmh, SpeedState.valid);
    }

    /**
     * Waits until the ride of the VIN has ended and its computers' final save has landed, while the
     * main looper runs.
     */
    private static ContentValues endedRide(String vin) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Cursor cursor = App.getInstance().getContentResolver().query(RideEntry.CONTENT_URI, null,
                    "vin = ? AND end_time IS NOT NULL AND drive_cost_primary IS NOT NULL", new String[]{vin}, null);
            if (cursor != null && cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                cursor.close();
                return values;
            }
            if (cursor != null) {
                cursor.close();
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Waits until the ride resolver has started the ride of the VIN and the drive recorder's looper
     * has run that start: the ride's computers count only the samples stamped after it.
     */
    private static void rideStarted() throws Exception {
        for (int i = 0; i < 200; i++) {
            RideStatus status = RideStatusBus.getInstance().getLastData();
            if (status != null && status.getState() == RideStatus.State.STARTED && VIN.equals(status.getVin())) {
                break;
            }
            Thread.sleep(50);
        }
        // the recorder has posted the start to the looper its computer hosts share
        Field recorder = Application.class.getDeclaredField("mMibDataService");
        recorder.setAccessible(true);
        Field hosts = MibDataService.class.getDeclaredField("mComputerHosts");
        hosts.setAccessible(true);
        shadowOf(((Handler[]) hosts.get(recorder.get(Application.getInstance())))[0].getLooper()).idle();
    }

    /**
     * The unit connects, a car sends a ride of about 200 m at 6 l/100 km and fuel at 1.5 a
     * litre, then another car connects and the first ride ends; returns its row once saved.
     */
    static ContentValues recordRide() throws Exception {
        MibClientStateBus.getInstance().notify(new ClientState(ClientState.State.CONNECTED));
        unit(() -> new EngineTypes(EngineType.petrol, EngineType.not_installed),
                () -> new FuelPricePrimary(TankVolumeUnit.litre, 1.5, Currency.EUR, null, null, null),
                () -> new VehicleID(VIN),
                () -> new EngineSpeed(2000));
        rideStarted();
        unit(() -> new EngineSpeed(2100),
                () -> new CurrentConsumptionPrimary(6, PropertyState.valid, ConsumptionUnit.l100km),
                DriveJobsTest::fast, DriveJobsTest::fast, DriveJobsTest::fast, DriveJobsTest::fast,
                DriveJobsTest::fast, DriveJobsTest::fast, DriveJobsTest::fast, DriveJobsTest::fast,
                DriveJobsTest::fast, DriveJobsTest::fast);
        Thread.sleep(300);
        // another car connects: the ride of the first one ends
        unit(() -> new VehicleID("TMBJOB25000000002"));
        ContentValues ride = endedRide(VIN);
        assertNotNull(ride);
        return ride;
    }

    /** The car of the ride connects again, so that it is the selected car, as after a reconnect. */
    private static void rideCarSelectedAgain() throws Exception {
        unit(() -> new VehicleID(VIN));
        for (int i = 0; i < 100; i++) {
            Cursor cursor = App.getInstance().getContentResolver().query(CarEntity.CONTENT_URI, null,
                    "vin = ? AND status = ?", new String[]{VIN, CarEntity.Status.SELECTED.name()}, null);
            boolean selected = cursor != null && cursor.getCount() == 1;
            if (cursor != null) {
                cursor.close();
            }
            if (selected) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("car not selected");
    }

    /** Collects the texts shown under the view. */
    private static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }

    /** Runs the main looper until the condition holds, while loaders work in the background. */
    private static void waitFor(Activity activity, java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A ride the unit sends is recorded with its distance, consumption and cost. */
    @Test
    public void rideFromTheUnitIsRecordedWithDistanceConsumptionAndCost() throws Exception {
        ContentValues ride = recordRide();
        double metres = ride.getAsDouble("total_distance");
        double litresPerMetre = ride.getAsDouble("avrg_short_con_pri");
        // rides of less than 100 m are not shown
        assertTrue(metres > 150);
        assertEquals(6, litresPerMetre * 100 * 1000, 1e-6);
        assertEquals(litresPerMetre * metres * 1.5, ride.getAsDouble("drive_cost_primary"), metres * 1e-6);
        assertEquals(1, (int) ride.getAsInteger("business_ride"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The continue question of a paused ride, asked in the background, is asked again at the next pause. */
    @Test
    public void continueQuestionIsAskedAgainAtTheNextPause() {
        NotificationManager notifications = App.getInstance().getSystemService(NotificationManager.class);
        assertTrue(RideRestartQuestionHelper.showQuestion(App.getInstance()));
        RideRestartQuestionHelper.hideQuestion(App.getInstance());
        assertEquals(0, shadowOf(notifications).size());

        assertTrue(RideRestartQuestionHelper.showQuestion(App.getInstance()));
        assertEquals(1, shadowOf(notifications).size());
    }

    /** Opens the drawer as at the program's start, once the ride is recorded and its car selected. */
    private static DrawerActivity drawerWithRide() throws Exception {
        recordRide();
        rideCarSelectedAgain();
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        Fragment shown = drawer.getSupportFragmentManager().findFragmentById(R.id.drawer_content);
        assertTrue(shown instanceof ContainerScreen);
        return drawer;
    }

    private static boolean hasItems(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
    }

    /** The drawer opens Drive first, and its Rides tab shows the latest ride. */
    @Test
    public void drawerOpensDriveWithTheLatestRide() throws Exception {
        DrawerActivity drawer = drawerWithRide();
        waitFor(drawer, () -> hasItems(drawer, R.id.recycler_coord));

        List<String> shown = texts(drawer.findViewById(R.id.recycler_coord));
        assertTrue(shown.contains("Last ride"));
        // consumption of the unit and the cost at its fuel price
        assertEquals("6.0", shown.get(shown.indexOf("Average consumption") + 1));
        assertEquals("RIDE COST", shown.get(shown.indexOf("€") - 2));
    }

    /** The Records tab shows the ride's peaks as personal records. */
    @Test
    public void recordsTabShowsTheRidesPeaks() throws Exception {
        DrawerActivity drawer = drawerWithRide();
        waitFor(drawer, () -> hasItems(drawer, R.id.list_recycler));
        ViewPager tabs = drawer.findViewById(R.id.viewpager);
        tabs.setCurrentItem(1);
        waitFor(drawer, () -> texts(drawer.findViewById(R.id.list_recycler)).contains("Longest distance"));

        List<String> shown = texts(drawer.findViewById(R.id.list_recycler));
        assertTrue(shown.contains("Max. speed 3,600 km/h"));
        assertTrue(shown.contains("Longest distance"));
    }

    /** The consumption item of the ride opens the car's graph, averaging the ride's 6 l/100 km. */
    @Test
    public void consumptionItemOpensTheTelemetryGraph() throws Exception {
        DrawerActivity drawer = drawerWithRide();
        waitFor(drawer, () -> drawer.findViewById(R.id.layout_right_click) != null);
        // the first row holds distance and consumption
        drawer.findViewById(R.id.layout_right_click).performClick();
        waitFor(drawer, () -> hasItems(drawer, R.id.graph_recycler));

        TextView monthly = drawer.findViewById(R.id.monthly_value);
        assertTrue(monthly.isShown());
        assertEquals("6.0", monthly.getText().toString());
    }

    /** A position of the ride, some metres further north at each step. */
    private static Supplier<GpsInformation> gps(int step) {
        return () -> new GpsInformation(50.0 + step * 0.0002, 14.4, 0, 30, System.currentTimeMillis(), 200, 5);
    }

    /**
     * The ride header opens its map, a record marker there starts the replay of that
     * telemetry, and the ride's line is drawn in that telemetry's colours.
     */
    @Test
    public void rideMapReplaysATelemetryFromItsMarker() throws Exception {
        MibClientStateBus.getInstance().notify(new ClientState(ClientState.State.CONNECTED));
        unit(() -> new EngineTypes(EngineType.petrol, EngineType.not_installed),
                () -> new FuelPricePrimary(TankVolumeUnit.litre, 1.5, Currency.EUR, null, null, null),
                () -> new VehicleID(VIN),
                () -> new EngineSpeed(2000), gps(0));
        rideStarted();
        unit(() -> new EngineSpeed(2100),
                () -> new CurrentConsumptionPrimary(6, PropertyState.valid, ConsumptionUnit.l100km));
        // then a longer part at a fifth of the speed: its map segments are below the ride's average
        Supplier<VehicleSpeed> slow = () -> new VehicleSpeed(720, SpeedUnit.kmh, SpeedState.valid);
        for (int step = 1; step <= 36; step++) {
            unit(step <= 6 ? DriveJobsTest::fast : slow, gps(step));
        }
        unit(() -> new EngineSpeed(3500), slow, gps(37));
        Thread.sleep(300);
        unit(() -> new VehicleID("TMBJOB25000000002"));
        assertNotNull(endedRide(VIN));
        // the ride's end hands its coordinates to the geocoding job, which the platform runs: the ride gets its places
        JobScheduler scheduler = App.getInstance().getSystemService(JobScheduler.class);
        String places = null;
        for (int i = 0; i < 200 && !(scheduler.getAllPendingJobs().isEmpty() && "Prague, Czechia|Prague, Czechia".equals(places)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            try (Cursor cursor = App.getInstance().getContentResolver().query(RideEntry.CONTENT_URI,
                    new String[]{"start_location", "end_location"}, "vin = ?", new String[]{VIN}, null)) {
                places = cursor.moveToFirst() ? cursor.getString(0) + "|" + cursor.getString(1) : null;
            }
        }
        assertEquals("Prague, Czechia|Prague, Czechia", places);
        rideCarSelectedAgain();
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        waitFor(drawer, () -> drawer.findViewById(R.id.view_map_click_listener) != null);

        drawer.findViewById(R.id.view_map_click_listener).performClick();
        List<Marker> markers = new ArrayList<>();
        RideMapFragment[] map = new RideMapFragment[1];
        Field visible = RideMapFragment.class.getDeclaredField("mVisibleMarkers");
        visible.setAccessible(true);
        waitFor(drawer, () -> {
            for (Fragment screen : allFragments(drawer.getSupportFragmentManager())) {
                if (screen instanceof RideMapFragment && screen.getParentFragment() instanceof RideMapDetail) {
                    map[0] = (RideMapFragment) screen;
                }
            }
            markers.clear();
            if (map[0] != null) {
                try {
                    markers.addAll((List<Marker>) visible.get(map[0]));
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
            return !markers.isEmpty();
        });

        // a tap on the marker of the ride's top speed
        Marker speedMarker = null;
        int speedRow = -1;
        for (Marker marker : markers) {
            Pair<Telemetry, Integer>[] records = ((RideMapData.MarkerData) marker.getTag()).getTelemetries();
            for (int i = 0; i < records.length; i++) {
                if (records[i].first == Telemetry.SPEED) {
                    speedMarker = marker;
                    speedRow = i;
                }
            }
        }
        map[0].onMarkerClick(speedMarker);
        waitFor(drawer, () -> hasItems(drawer, R.id.recycler)
                || allFragments(drawer.getSupportFragmentManager()).stream().anyMatch(f -> f instanceof PlayerBottomCard));
        if (hasItems(drawer, R.id.recycler)) {
            // several records there: the speed is chosen
            RecyclerView chooser = drawer.findViewById(R.id.recycler);
            chooser.getChildAt(speedRow).findViewById(R.id.click).performClick();
        }
        waitFor(drawer, () -> map[0].getTelemetry() != null);
        assertEquals(Telemetry.SPEED, map[0].getTelemetry());
        PlayerBottomCard player = null;
        for (Fragment card : allFragments(drawer.getSupportFragmentManager())) {
            if (card instanceof PlayerBottomCard) {
                player = (PlayerBottomCard) card;
            }
        }
        assertNotNull(player);
        assertTrue(((TextView) player.getView().findViewById(R.id.title)).getText().length() > 0);
        // the map now shows the ride for the chosen telemetry: only its record marker is left
        waitFor(drawer, () -> {
            try {
                return ((List<?>) visible.get(map[0])).size() == 1;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(1, ((List<?>) visible.get(map[0])).size());
        // the ride's line is drawn in the chosen telemetry's colours: the fast part red, the slow part green
        Field overlayField = RideMapFragment.class.getDeclaredField("mTileOverlay");
        overlayField.setAccessible(true);
        TileOverlay overlay = (TileOverlay) overlayField.get(map[0]);
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        Set<Integer> colours = new HashSet<>();
        waitFor(drawer, () -> {
            map[0].getView().draw(new Canvas(shot));
            for (Bitmap tile : overlay.getTileCache().values()) {
                int[] pixels = new int[tile.getWidth() * tile.getHeight()];
                tile.getPixels(pixels, 0, tile.getWidth(), 0, 0, tile.getWidth(), tile.getHeight());
                for (int pixel : pixels) {
                    colours.add(pixel);
                }
            }
            return colours.contains(drawer.getColor(R.color.skoda_green)) && colours.contains(drawer.getColor(R.color.problem_red));
        });
        assertTrue(colours.contains(drawer.getColor(R.color.skoda_green)));
        assertTrue(colours.contains(drawer.getColor(R.color.problem_red)));
    }

    private static List<Fragment> allFragments(android.support.v4.app.FragmentManager manager) {
        List<Fragment> result = new ArrayList<>();
        for (Fragment fragment : manager.getFragments()) {
            if (fragment != null) {
                result.add(fragment);
                if (fragment.isAdded()) {
                    result.addAll(allFragments(fragment.getChildFragmentManager()));
                }
            }
        }
        return result;
    }

    /** The unit connects and a ride of some dozen metres is running; the recorder has saved it. */
    private static void runningRide() throws Exception {
        MibClientStateBus.getInstance().notify(new ClientState(ClientState.State.CONNECTED));
        unit(() -> new EngineTypes(EngineType.petrol, EngineType.not_installed),
                () -> new FuelPricePrimary(TankVolumeUnit.litre, 1.5, Currency.EUR, null, null, null),
                () -> new VehicleID(VIN),
                () -> new EngineSpeed(2000));
        rideStarted();
        unit(() -> new EngineSpeed(2100),
                () -> new CurrentConsumptionPrimary(6, PropertyState.valid, ConsumptionUnit.l100km),
                DriveJobsTest::fast, DriveJobsTest::fast, DriveJobsTest::fast, DriveJobsTest::fast);
        // the recorder saves the running ride every 5 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    /**
     * Android Auto opens the drive screens from its menu, and the running ride's cost is
     * posted as an Auto notification.
     */
    @Test
    public void androidAutoShowsDriveScreensAndTheRideNotification() throws Exception {
        // the car screen: a window the head unit's projection draws into
        Activity carScreen = Robolectric.buildActivity(Activity.class).setup().get();
        DriveAutoActivityService service = Robolectric.setupService(DriveAutoActivityService.class);
        com.google.android.apps.auto.sdk.CarActivity auto = service.createCarActivity();
        auto.onCreate(null);
        auto.onStart();
        auto.onResume();
        carScreen.setContentView(auto.getDecorView());
        shadowOf(Looper.getMainLooper()).idle();
        // the third menu item, Sport
        ((DriveAutoActivity) auto).onMenuItemClicked(2, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(views(auto.getDecorView(), View.class).stream()
                .anyMatch(view -> view.getId() == R.id.sportGaugeView));

        runningRide();
        NotificationManager notifications = App.getInstance().getSystemService(NotificationManager.class);
        Notification posted = null;
        for (int i = 0; i < 100 && posted == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Notification> all = shadowOf(notifications).getAllNotifications();
            posted = all.isEmpty() ? null : all.get(0);
            Thread.sleep(50);
        }
        assertNotNull(posted);
        CharSequence title = posted.extras.getBundle("android.car.EXTENSIONS").getCharSequence("title");
        assertTrue(String.valueOf(title), String.valueOf(title).startsWith("Ride cost € 0.0"));
        assertTrue(posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Distance "));
    }

    /** The views of the type under the view. */
    private static <V extends View> List<V> views(View view, Class<V> type) {
        List<V> result = new ArrayList<>();
        if (type.isInstance(view)) {
            result.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return result;
    }

    /** In car mode, the Economic tab of Drive shows the cost of the running ride. */
    @Test
    public void carModeDashboardShowsTheRunningRide() throws Exception {
        runningRide();
        CarActivity car = Robolectric.buildActivity(CarActivity.class, CarActivity.createCarActivityAddonScreenIntent(
                App.getInstance(), CarMainScreen.class.getName(), null)).setup().get();
        waitFor(car, () -> {
            TextView cost = car.findViewById(R.id.total_cost_value);
            return cost != null && !"-".equals(cost.getText().toString());
        });
        TextView cost = car.findViewById(R.id.total_cost_value);
        // a few dozen metres at 6 l/100 km and 1.5 a litre
        assertTrue(cost.getText().toString().startsWith("€ 0.0"));
    }

    /**
     * The drive cost widget of the default widget page shows the running ride's cost, and the
     * efficiency widget added to that page the ride's eco score, from the service it binds.
     */
    @Test
    public void driveWidgetsShowTheRunningRide() throws Exception {
        AppServices.install(App.getInstance());
        runningRide();
        ContentValues page = new ContentValues();
        page.put("small_widget_7", EfficiencySmallWidget.class.getName());
        App.getInstance().getContentResolver().update(UserWidgetPageEntry.CONTENT_URI, page, "position = 0", null);
        CarActivity car = Robolectric.buildActivity(CarActivity.class,
                CarActivity.createCarActivityWidgetIntent(App.getInstance(), "drive-cost-small")).setup().get();
        // the efficiency widget shows a value of its running service
        waitFor(car, () -> {
            List<DriveCostWidget> widgets = views(car.getWindow().getDecorView(), DriveCostWidget.class);
            List<EfficiencySmallWidget> efficiency = views(car.getWindow().getDecorView(), EfficiencySmallWidget.class);
            return !widgets.isEmpty() && texts(widgets.get(0)).contains("0.01")
                    && !efficiency.isEmpty() && texts(efficiency.get(0)).stream().anyMatch(text -> text.endsWith("%"));
        });
        // then the unit sends the eco score: the service eases the efficiency shown to it within its animation time
        unit(() -> new EcoHmiScore(72, 70));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(EfficiencyWidgetService.DIFF_ANIME_TIME));
        List<DriveCostWidget> widgets = views(car.getWindow().getDecorView(), DriveCostWidget.class);
        assertEquals(1, widgets.size());
        assertTrue(texts(widgets.get(0)).toString(), texts(widgets.get(0)).contains("0.01"));
        List<String> efficiency = texts(views(car.getWindow().getDecorView(), EfficiencySmallWidget.class).get(0));
        assertTrue(efficiency.toString(), efficiency.contains("72%"));
    }

    /**
     * The Economic tab's efficiency widget, square in an exact width and a taller height limit,
     * shows the no-connection error once the unit is lost.
     */
    @Test
    @Config(application = cz.beldavik.oneapp.Application.class)
    public void efficiencyWidgetIsSquareAndShowsTheErrorWithoutTheUnit() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        EfficiencyAlternativeWidget widget = new EfficiencyAlternativeWidget(screen, released -> { }, false);
        screen.setContentView(widget);
        widget.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        assertEquals(300, widget.getMeasuredWidth());
        assertEquals(300, widget.getMeasuredHeight());
        widget.layout(0, 0, 300, 300);
        MibClientStateBus.getInstance().notify(new ClientState(ClientState.State.CONNECTED));
        MibClientStateBus.getInstance().notify(new ClientState(ClientState.State.DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap shot = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        widget.draw(new Canvas(shot));
        // the error's round background, left of its icon
        assertEquals(screen.getColor(R.color.small_widget_round_error_background), shot.getPixel(40, 150));
        ((ViewGroup) widget.getParent()).removeView(widget);
    }
}
