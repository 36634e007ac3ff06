package cz.quatano.android.oneapp.mycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.data.CarVehicleInformation;
import cz.quatano.android.oneapp.addonlib.mib.data.CarVehicleState;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineTypes;
import cz.quatano.android.oneapp.addonlib.mib.data.MaxOutputPower;
import cz.quatano.android.oneapp.addonlib.mib.data.ServiceInspection;
import cz.quatano.android.oneapp.addonlib.mib.data.ServiceOil;
import cz.quatano.android.oneapp.addonlib.mib.data.TotalDistance;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleID;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.EngineType;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.app.DrawerActivity;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.android.oneapp.lib.ui.tab2.TabView;
import cz.quatano.android.oneapp.lib.adapter.AppNavigationDrawerAdapter;
import cz.quatano.android.oneapp.lib.mib.MibClientStateBus;
import cz.quatano.android.oneapp.lib.mib.MibDataBus;
import cz.quatano.android.oneapp.mycar.adapter.AppCarProblemsAdapter;
import cz.quatano.android.oneapp.mycar.adapter.CarStatusAdapter;
import cz.quatano.android.oneapp.mycar.db.DbProvider;
import cz.quatano.android.oneapp.mycar.screen.app.AppMainScreen;
import cz.quatano.android.oneapp.mycar.screen.app.AppViewPagerScreen;
import cz.quatano.android.oneapp.mycar.screen.car.CarMainScreen;
import cz.quatano.android.oneapp.mycar.ui.SkodaProblemImageView;
import cz.quatano.android.oneapp.mycar.ui.car.MyCarAppCard;
import cz.quatano.misc.http.ServerAddress;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Jobs 19 to 24 of the my car addon, from the program's start, with the car data that the fake MIB
 * hands to the platform (connection state and data objects on the platform's MIB buses).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyCarTestApp.class)
public class MyCarJobsTest {

    private static final String VIN = "TMBJJ7NS0J8000001";

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:9");
        App.getInstance().getAuthorizationManager().getAppSettings().setUnit(AppUnitEnum.METRIC);
    }

    /** The MIB buses outlive an application: the next test starts with the car away. */
    @After
    public void carLeaves() throws InterruptedException {
        MibClientStateBus.getInstance().notify(new ClientState(ClientState.State.DISCONNECTED));
        MibDataBus.getInstance().clearBuffer();
        // the listeners let go on their own threads
        Thread.sleep(500);
        idle();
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
        try (Cursor cursor = mContext.getContentResolver().query(CarEntity.CONTENT_URI, null, "vin = ?",
                new String[] {VIN}, null)) {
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
                new EngineTypes(EngineType.petrol_diesel, null),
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
    public void job19CarStatusShowsServiceAndOilDue() throws Exception {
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
        View gauges = rows.getChildAt(1);
        assertEquals("12,000|0 km|30,000 km|", drawn(gauges.findViewById(R.id.gauge_service_check)));
        assertEquals("3,000|0 km|30,000 km|", drawn(gauges.findViewById(R.id.gauge_oil_change)));
        // VIN row
        View vinRow = rows.getChildAt(2);
        assertEquals(VIN, ((TextView) vinRow.findViewById(R.id.txt_value)).getText().toString());
    }

    @Test
    public void job20WarningsShowInTabAndDrawerBadge() throws Exception {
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
    public void job21CarModeShowsHealthMaintenanceAndProblems() throws Exception {
        carWithTwoWarnings();
        CarActivity car = Robolectric.buildActivity(CarActivity.class).setup().get();
        idle();

        // the home card of the car launcher tells of the two warnings
        MyCarAppCard card = find(car.getWindow().getDecorView(), MyCarAppCard.class);
        assertNotNull(card);
        TextView cardTitle = card.findViewById(R.id.text);
        waitFor("the health on the home card", () -> cardTitle.getText().toString()
                .equals(mContext.getString(R.string.mycar_app_card_problems_count, 2)));

        // My car from the launcher: the maintenance tab with both gauges
        App.getInstance().getAddonManager().startScreen(new Intent().setComponent(new ComponentName(mContext, CarMainScreen.class)));
        idle();
        CarMainScreen screen = (CarMainScreen) find(car, CarMainScreen.class.getName());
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

    private static Fragment find(FragmentActivity activity, String tag) {
        return find(activity.getSupportFragmentManager(), tag);
    }

    private static Fragment find(FragmentManager manager, String tag) {
        Fragment found = manager.findFragmentByTag(tag);
        if (found != null) {
            return found;
        }
        for (Fragment fragment : manager.getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                found = find(fragment.getChildFragmentManager(), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
