package cz.quatano.android.oneapp.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.text.format.DateFormat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DefaultDriveType;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.NavGuidanceStateEnum;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.app.DrawerActivity;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.android.oneapp.lib.adapter.AppNavigationDrawerAdapter;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.data.AppSettings;
import cz.quatano.android.oneapp.lib.mib.AddonMibClientImpl;
import cz.quatano.android.oneapp.lib.mib.MibClientStateBus;
import cz.quatano.android.oneapp.lib.server.ServerTestSupport;
import cz.quatano.android.oneapp.lib.service.mib.MibService;
import cz.quatano.android.oneapp.poi.dialog.InfotainmentNavGuidanceDialog;
import cz.quatano.android.oneapp.poi.dialog.ShareDialog;
import cz.quatano.android.oneapp.poi.model.AppMainScreenModel;
import cz.quatano.android.oneapp.poi.screen.app.VenueDetailBottomCard;
import cz.quatano.android.oneapp.poi.screen.car.CarMainScreen;
import cz.quatano.android.oneapp.poi.screen.car.dialog.CarDialogPoiMap;
import cz.quatano.android.oneapp.poi.screen.car.dialog.VenuePageFragment;
import cz.sellania.mibcm.internal.module.MibClientInternal;
import cz.sellania.mibcm.internal.module.discovery.network.BroadcastSocketManager;
import cz.quatano.android.oneapp.poi.screen.app.AppMainActivity;
import cz.quatano.android.oneapp.poi.screen.app.AppMainScreen;
import cz.quatano.android.oneapp.poi.screen.app.MapScreen;
import cz.quatano.android.oneapp.poi.screen.app.VenueListBottomCard;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import mib.MibUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import phone.AppServices;

import replacements.Servers;

/**
 * The POI addon from the program's start: the platform shows the addon's screens,
 * the venues come from the Foursquare replacement, routes from the directions replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PoiTestApp.class)
public class PoiJobsTest {

    /** Old Town Square of Prague, the centre of the replacement's venues. */
    private static final double LAT = 50.0870;
    private static final double LNG = 14.4208;

    static {
        // a beacon port of this run alone, so that no other unit's beacon reaches the library
        MibUnit.useOwnBeaconPort();
    }

    private final Context mContext = RuntimeEnvironment.getApplication();
    private MibUnit mUnit;
    private ServiceController<MibService> mMibService;

    @Before
    public void setUp() throws Exception {
        Servers.start();
        App.getInstance().getAuthorizationManager().getAppSettings().setUnit(AppUnitEnum.METRIC);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LAT);
        here.setLongitude(LNG);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void carLeaves() throws Exception {
        if (mUnit != null) {
            // the unit stops sending, then the service lets go of it, as when the platform stops it
            mUnit.remove("Nav_GuidanceState");
            for (int i = 0; i < 20; i++) {
                idle();
                Thread.sleep(50);
            }
            mMibService.destroy();
            idle();
            mUnit.close();
            // MibClientInternal is one per process; the next test starts with a new one
            Field field = MibClientInternal.class.getDeclaredField("mibClient");
            field.setAccessible(true);
            field.set(null, null);
        }
        // the MIB client is one per process too: the addon's listeners on it go as the process would
        // end, or the next test's addon only raises their count and its guidance state never comes
        AddonMibClientImpl client = AddonMibClientImpl.getInstance(mContext);
        client.releaseDataListener(Application.getInstance());
        client.releaseClientStateListener(Application.getInstance());
        ServerTestSupport.awaitTelemetry();
    }

    /** Runs the main looper, animations included. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    private static Fragment find(FragmentManager manager, Class<? extends Fragment> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment == null || !fragment.isAdded()) {
                continue;
            }
            if (type.isInstance(fragment)) {
                return fragment;
            }
            Fragment found = find(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the drawer row of POI, as a tap on it does, and waits for the categories. */
    private AppMainScreen openPoi(DrawerActivity drawer) throws Exception {
        RecyclerView list = drawer.findViewById(R.id.drawer_recycler);
        AppNavigationDrawerAdapter adapter = (AppNavigationDrawerAdapter) list.getAdapter();
        int row = -1;
        for (int i = 1; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getScreenClass() == AppMainActivity.class) {
                row = i;
            }
        }
        assertTrue("POI in the drawer", row > 0);
        drawer.onItemClick(row);
        idle();
        AppMainScreen[] screen = new AppMainScreen[1];
        waitFor("the categories", () -> {
            screen[0] = (AppMainScreen) find(drawer.getSupportFragmentManager(), AppMainScreen.class);
            return screen[0] != null && screen[0].getView() != null;
        });
        return screen[0];
    }

    /** Row position of a list as its adapter binds it. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView recycler, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = recycler.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens POI and the category at the index of its row, and waits for its venues. */
    private VenueListBottomCard venuesOf(DrawerActivity drawer, int categoryRow) throws Exception {
        AppMainScreen categories = openPoi(drawer);
        RecyclerView rows = categories.getView().findViewById(R.id.app_recycler_view);
        layOut(drawer.getWindow().getDecorView());
        rows.getChildAt(categoryRow).performClick();
        idle();
        return shownVenues(drawer);
    }

    /** Waits for the venue list of the open category. */
    private VenueListBottomCard shownVenues(DrawerActivity drawer) throws Exception {
        VenueListBottomCard[] card = new VenueListBottomCard[1];
        waitFor("the venue list", () -> {
            MapScreen map = (MapScreen) find(drawer.getSupportFragmentManager(), MapScreen.class);
            card[0] = map == null ? null : (VenueListBottomCard) find(map.getChildFragmentManager(), VenueListBottomCard.class);
            if (card[0] == null || card[0].getView() == null) {
                return false;
            }
            RecyclerView venues = card[0].getView().findViewById(R.id.recycler);
            return venues.getVisibility() == View.VISIBLE && venues.getAdapter().getItemCount() > 0;
        });
        return card[0];
    }

    @Test
    public void restaurantsNearMeAreListedWithDistanceAndRating() throws Exception {
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        AppMainScreen categories = openPoi(drawer);
        RecyclerView rows = categories.getView().findViewById(R.id.app_recycler_view);
        // eight categories with dividers between them; restaurants are the second
        assertEquals(15, rows.getAdapter().getItemCount());
        assertEquals(mContext.getString(R.string.poi_item_restaurants), text(row(rows, 2), R.id.poi_category_title));

        VenueListBottomCard card = venuesOf(drawer, 2);
        RecyclerView venues = card.getView().findViewById(R.id.recycler);
        // the restaurants of the data file within reach, nearest first; the one in Brno is left out
        assertEquals(3, venues.getAdapter().getItemCount());
        assertEquals(mContext.getString(R.string.poi_item_restaurants),
                ((TextView) card.getView().findViewById(R.id.title)).getText().toString());
        assertEquals("1. U Zlatého kola", text(row(venues, 0), R.id.name_txt_view));
        assertEquals("2. Corner Bistro", text(row(venues, 1), R.id.name_txt_view));
        assertEquals("3. Trattoria del Ponte", text(row(venues, 2), R.id.name_txt_view));
        // distances in whole km in app mode: 192 m and 568 m
        assertEquals("0 km", text(row(venues, 0), R.id.distance_txtView));
        assertEquals("1 km", text(row(venues, 2), R.id.distance_txtView));
        // ratings come from the venue detail, one request per venue: 7.4 and 8.9 of 10 give 4 stars
        waitFor("the ratings", () -> row(venues, 0).findViewById(R.id.ratingView).getVisibility() == View.VISIBLE
                && row(venues, 2).findViewById(R.id.ratingView).getVisibility() == View.VISIBLE);
        assertEquals(stars(4), row(venues, 0).findViewById(R.id.ratingView).getContentDescription());
        assertEquals(stars(4), row(venues, 2).findViewById(R.id.ratingView).getContentDescription());
        // the bistro has no rating
        assertEquals(View.GONE, row(venues, 1).findViewById(R.id.ratingView).getVisibility());
    }

    @Test
    public void venuesLoadAfterTheUserLeftDuringTheSearch() throws Exception {
        // no fix yet: the search starts with the first one the map reports
        shadowOf((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        ActivityController<DrawerActivity> activity = Robolectric.buildActivity(DrawerActivity.class).setup();
        DrawerActivity drawer = activity.get();
        AppMainScreen categories = openPoi(drawer);
        layOut(drawer.getWindow().getDecorView());
        ((RecyclerView) categories.getView().findViewById(R.id.app_recycler_view)).getChildAt(2).performClick();
        MapScreen[] map = new MapScreen[1];
        waitFor("the active venue card", () -> {
            map[0] = (MapScreen) find(drawer.getSupportFragmentManager(), MapScreen.class);
            VenueListBottomCard card = map[0] == null ? null : (VenueListBottomCard) find(map[0].getChildFragmentManager(), VenueListBottomCard.class);
            return card != null && card.isActive();
        });

        // the user leaves before the search sent with the fix is answered, and comes back at the same place
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LAT);
        here.setLongitude(LNG);
        map[0].onMyLocationChange(here);
        activity.pause().resume();

        RecyclerView venues = shownVenues(drawer).getView().findViewById(R.id.recycler);
        assertEquals(3, venues.getAdapter().getItemCount());
    }

    private String stars(int count) {
        return mContext.getResources().getQuantityString(R.plurals.poi_rating_stars, count, count);
    }

    /** The car launcher's POI screen, then the category dialog of the icon, until it lists venues. */
    private CarDialogPoiMap carVenuesOf(CarActivity car, int iconId) throws Exception {
        App.getInstance().getAddonManager().startScreen(new Intent().setComponent(new ComponentName(mContext, CarMainScreen.class)));
        idle();
        CarMainScreen screen = (CarMainScreen) find(car.getSupportFragmentManager(), CarMainScreen.class);
        assertNotNull(screen);
        screen.getView().findViewById(iconId).performClick();
        idle();
        CarDialogPoiMap[] dialog = new CarDialogPoiMap[1];
        waitFor("the category dialog", () -> {
            dialog[0] = (CarDialogPoiMap) find(car.getSupportFragmentManager(), CarDialogPoiMap.class);
            return dialog[0] != null && dialog[0].isResumed();
        });
        // the network provider's fix starts the search
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(LAT);
        here.setLongitude(LNG);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        waitFor("the venue pages", () -> dialog[0].getView().findViewById(R.id.venues_scroll).getVisibility() == View.VISIBLE
                && find(dialog[0].getChildFragmentManager(), VenuePageFragment.class) != null
                && find(dialog[0].getChildFragmentManager(), VenuePageFragment.class).getView() != null);
        return dialog[0];
    }

    @Test
    public void carModeListsTheCategoryNearMeInPages() throws Exception {
        CarActivity car = Robolectric.buildActivity(CarActivity.class).setup().get();
        idle();
        CarDialogPoiMap dialog = carVenuesOf(car, R.id.img_gas);

        assertEquals(mContext.getString(R.string.poi_item_gas_stations) + " (3)",
                ((TextView) dialog.getView().findViewById(R.id.poi_recycler_title)).getText().toString());
        View page = find(dialog.getChildFragmentManager(), VenuePageFragment.class).getView();
        ViewGroup rows = page.findViewById(R.id.container);
        // four slots a page: three stations, the fourth slot stays empty
        assertEquals("1. Riverside Fuel", text(rows.getChildAt(0), R.id.name_txt_view));
        assertEquals("0.6 km", text(rows.getChildAt(0), R.id.distance_txtView));
        assertEquals("2. Ring Road Petrol", text(rows.getChildAt(2), R.id.name_txt_view));
        assertEquals("1.8 km", text(rows.getChildAt(2), R.id.distance_txtView));
        assertEquals("3. South Gate Fuel", text(rows.getChildAt(4), R.id.name_txt_view));
        assertEquals(View.INVISIBLE, rows.getChildAt(6).getVisibility());
        // 6.8 and 5.1 of 10 give 3 stars; South Gate has no rating
        waitFor("the ratings", () -> {
            View shown = find(dialog.getChildFragmentManager(), VenuePageFragment.class).getView();
            ViewGroup now = shown.findViewById(R.id.container);
            return now.getChildAt(0).findViewById(R.id.ratingView).getVisibility() == View.VISIBLE
                    && now.getChildAt(2).findViewById(R.id.ratingView).getVisibility() == View.VISIBLE;
        });
        ViewGroup now = find(dialog.getChildFragmentManager(), VenuePageFragment.class).getView().findViewById(R.id.container);
        assertEquals(stars(3), now.getChildAt(0).findViewById(R.id.ratingView).getContentDescription());
        assertEquals(stars(3), now.getChildAt(2).findViewById(R.id.ratingView).getContentDescription());
        assertEquals(View.GONE, now.getChildAt(4).findViewById(R.id.ratingView).getVisibility());
    }

    @Test
    public void venueDetailShowsRatingContactOpeningHoursAndRoute() throws Exception {
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        VenueListBottomCard list = venuesOf(drawer, 0);
        RecyclerView venues = list.getView().findViewById(R.id.recycler);
        waitFor("the rating", () -> row(venues, 0).findViewById(R.id.ratingView).getVisibility() == View.VISIBLE);
        row(venues, 0).performClick();

        MapScreen map = (MapScreen) find(drawer.getSupportFragmentManager(), MapScreen.class);
        VenueDetailBottomCard[] card = new VenueDetailBottomCard[1];
        waitFor("the venue detail", () -> {
            card[0] = (VenueDetailBottomCard) find(map.getChildFragmentManager(), VenueDetailBottomCard.class);
            return card[0] != null && card[0].getView() != null;
        });
        View detail = card[0].getView();
        assertEquals("Riverside Fuel", text(detail, R.id.name_txt_view));
        assertEquals("Nábřežní 12, 110 00 Praha, Czech Republic", text(detail, R.id.txt_address));
        assertEquals(stars(3), detail.findViewById(R.id.ratingView).getContentDescription());
        // a phone, no web page
        assertEquals(View.VISIBLE, detail.findViewById(R.id.group_phone).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.group_web).getVisibility());

        // the route from here to the station, then its opening hours: open day and night
        AppMainScreenModel model = card[0].getArguments().getParcelable(MapScreen.BUNDLE_APP_MAIN_SCREEN_MODEL);
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        String hours = "1 km \u2022 " + mContext.getString(R.string.poi_open_until, DateFormat.getTimeFormat(mContext).format(midnight.getTime()));
        waitFor("the route and the opening hours", () -> hours.equals(text(detail, R.id.distance_txtView)));
        assertNotNull(model.selectedRouteModel);
        assertEquals("Riverside Fuel", model.selectedRouteModel.appMapPointModel.venue.getName());
        assertEquals("608 m", model.selectedRouteModel.routeDistance);
        assertEquals(LAT, model.selectedRouteModel.route.get(0).latitude, 1e-5);
        assertEquals(LNG, model.selectedRouteModel.route.get(0).longitude, 1e-5);
        assertEquals(50.0832, model.selectedRouteModel.route.get(model.selectedRouteModel.route.size() - 1).latitude, 1e-5);
        assertEquals(14.4147, model.selectedRouteModel.route.get(model.selectedRouteModel.route.size() - 1).longitude, 1e-5);
    }

    /** The car's unit on 127.0.0.1 with guidance idle, and the platform's MIB service bound to it. */
    private void carUnitConnected(String guidanceState) throws Exception {
        AppSettings settings = new AppSettings();
        settings.setCurrency(Currency.EUR);
        settings.setUnit(AppUnitEnum.METRIC);
        settings.setTemperature(AppTemperatureUnit.CELSIUS);
        settings.setDefaultDriveType(DefaultDriveType.Personal);
        settings.setFirstTimeRun();
        assertTrue(App.getInstance().getAuthorizationManager().getAppSettings().isComplete());

        // the unit sends its beacon where the library listens, even if the library read the setting earlier
        System.setProperty(MibUnit.PROPERTY_BEACON_PORT, String.valueOf(BroadcastSocketManager.BROADCAST_PORT));
        mUnit = new MibUnit()
                .put("Nav_GuidanceState", "<Enm name=\"state\" val=\"" + guidanceState + "\"/>")
                .function("Nav_StartGuidance", "<Enm name=\"Result\" val=\"Successful\"/>")
                .function("Nav_StopGuidance");
        mUnit.start();
        // a charger on USB makes the library listen for the beacon
        mContext.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        // the MIB service, as the platform runs it and binds it while an activity is started
        mMibService = AppServices.install(RuntimeEnvironment.getApplication()).run().controller(MibService.class);
    }

    /** The navigate button of the selected station, then the car's navigation in the choice. */
    private void sendToTheCar(CarActivity car, CarDialogPoiMap dialog) throws Exception {
        View navigate = dialog.getView().findViewById(R.id.poi_map_navigation_button);
        assertEquals(View.VISIBLE, navigate.getVisibility());
        navigate.performClick();
        idle();

        // the choice of navigation: the car's own is the one here
        ShareDialog[] share = new ShareDialog[1];
        waitFor("the navigation choice", () -> {
            share[0] = (ShareDialog) find(car.getSupportFragmentManager(), ShareDialog.class);
            return share[0] != null && share[0].getView() != null && share[0].getView().findViewById(R.id.txt_01) != null;
        });
        layOut(car.getWindow().getDecorView());
        assertEquals(mContext.getString(R.string.poi_infotainment_navigation), text(share[0].getView(), R.id.txt_01));
        share[0].getView().findViewById(R.id.img_01).performClick();
        idle();
    }

    /**
     * One connection to the unit for both cases: the library keeps one client per process.
     */
    @Test
    public void destinationGoesToTheCarNavigationReplacingActiveGuidanceOnlyWhenConfirmed() throws Exception {
        carUnitConnected("not_active");
        CarActivity car = Robolectric.buildActivity(CarActivity.class).setup().get();
        waitFor("the guidance state of the unit",
                () -> Application.getInstance().getNavGuidanceState() == NavGuidanceStateEnum.not_active);

        // selecting the second station shows its route and the navigate button
        CarDialogPoiMap dialog = carVenuesOf(car, R.id.img_gas);
        ViewGroup rows = find(dialog.getChildFragmentManager(), VenuePageFragment.class).getView().findViewById(R.id.container);
        rows.getChildAt(2).performClick();
        idle();

        // no guidance running: the destination goes at once, and the dialog closes when the unit took it
        sendToTheCar(car, dialog);
        waitFor("the destination at the unit", () -> !mUnit.getCalls().isEmpty());
        assertEquals("Nav_StartGuidance Latitude=50.095 Longitude=14.442", mUnit.getCalls().get(0));
        waitFor("the guidance dialog to close",
                () -> find(car.getSupportFragmentManager(), InfotainmentNavGuidanceDialog.class) == null);
        mUnit.getCalls().clear();

        // guidance running: the driver is asked first, then it is stopped before the new destination goes
        mUnit.put("Nav_GuidanceState", "<Enm name=\"state\" val=\"active\"/>");
        waitFor("the running guidance", () -> Application.getInstance().getNavGuidanceState() == NavGuidanceStateEnum.active);
        sendToTheCar(car, dialog);
        InfotainmentNavGuidanceDialog[] guidance = new InfotainmentNavGuidanceDialog[1];
        waitFor("the warning", () -> {
            guidance[0] = (InfotainmentNavGuidanceDialog) find(car.getSupportFragmentManager(), InfotainmentNavGuidanceDialog.class);
            return guidance[0] != null && guidance[0].getView() != null;
        });
        assertEquals(View.VISIBLE, guidance[0].getView().findViewById(R.id.warning_container).getVisibility());
        Thread.sleep(300);
        assertTrue(mUnit.getCalls().toString(), mUnit.getCalls().isEmpty());

        guidance[0].getView().findViewById(R.id.btn_positive).performClick();
        waitFor("both calls at the unit", () -> mUnit.getCalls().size() == 2);
        assertEquals("Nav_StopGuidance", mUnit.getCalls().get(0));
        assertEquals("Nav_StartGuidance Latitude=50.095 Longitude=14.442", mUnit.getCalls().get(1));
    }
}
