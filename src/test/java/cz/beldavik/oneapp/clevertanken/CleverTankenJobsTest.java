/*
 * Robolectric tests that start the app in car mode and drive the fuel-station screens against
 * replacement servers, checking lists, sorting, details, the map, favourites, deals and settings.
 * setUp starts the servers and resets the addon's shared search filter and favourites; each test
 * then calls carMode, which builds a CarActivity, asks the addon manager to start CarScreen and
 * polls until the screen shows content. Car wraps that activity: idle runs the main looper and
 * lays the window out at 1280 x 720, and waitFor repeats idle until a condition holds. Helpers
 * read station ids from the list adapter, read map markers through reflection and tap markers, and
 * tearDown destroys every car still recorded in mCars.
 */
package cz.beldavik.oneapp.clevertanken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.MapView;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;

import cz.beldavik.oneapp.clevertanken.ct.CleverTankenManager;
import cz.beldavik.oneapp.clevertanken.ct.SearchFilter;
import cz.beldavik.oneapp.clevertanken.ct.adapter.TankstellenAdapter;
import cz.beldavik.oneapp.clevertanken.ct.fragments.TankstellenFragment;
import cz.beldavik.oneapp.clevertanken.ct.mirrorlink.fragments.MirrorLinkContainerFragment;
import cz.beldavik.oneapp.clevertanken.ct.views.TankstellenViewPager;
import cz.beldavik.oneapp.clevertanken.screen.car.CarScreen;
import cz.beldavik.oneapp.clevertanken.screen.car.MessageDialog;
import cz.beldavik.oneapp.clevertanken.screen.car.dialog.FirstRunDialog;
import cz.beldavik.oneapp.clevertanken.screen.car.tab.TankstellenTab;
import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.android.oneapp.lib.mib.MibClientStateBus;
import cz.quatano.android.oneapp.lib.server.ServerTestSupport;

import de.lansavia.clevertankenlibrary.models.Favoriten;
import de.lansavia.clevertankenlibrary.models.Filter;
import de.lansavia.clevertankenlibrary.models.Tankstelle;
import de.lansavia.clevertankenlibrary.models.enums.Spritsorte;
import de.lansavia.clevertankenlibrary.models.enums.SuchMethode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import phone.PhoneAppProvider;
import replacements.Servers;

/**
 * The fuel prices jobs, from the program's start in car mode (the manifest's Application and the
 * car activity, the addon's screen opened as the car launcher opens it), against the replacement
 * backend and its data file. The display is the car's (1280 x 720).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class CleverTankenJobsTest {

    @Before
    public void setUp() throws Exception {
        // Started before any car is built, so the searches that carMode and listAt trigger have a
        // backend to answer them.
        Servers.start();
        // the addon's singletons outlive a test: start each one from the default search, sorted
        // as the server sends it, with no favourites
        CleverTankenManager manager = CleverTankenManager.getInstance(RuntimeEnvironment.getApplication());
        SearchFilter filter = manager.getSearchFilter();
        filter.setSuchmethode(SuchMethode.AKTUELLER_STANDORT);
        filter.setSpritsorte(Spritsorte.DIESEL);
        filter.setCurrentSpritsorte(Spritsorte.Diesel);
        filter.setRadius(5);
        filter.setFestgelegterOrt("");
        // Tests that tap a sort button rely on this starting point: the first tap of a button
        // sorts, a second tap goes back to this order.
        manager.setFilter(Filter.MAGIC);
        // With no favourites left over, the favourites test can expect exactly three rows: the two
        // phone app rows plus the one it adds.
        Favoriten.getInstance(RuntimeEnvironment.getApplication()).clearAll();
    }

    /**
     * Every car that carMode builds is recorded here so tearDown can end it; tests that end a car
     * themselves take it out with remove(0) first, so no car is destroyed twice.
     */
    private final List<ActivityController<CarActivity>> mCars = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        // car mode is left, so the screens stop listening to the addon's broadcasts
        for (ActivityController<CarActivity> car : mCars) {
            // Lifecycle steps run in reverse order of setup, as the platform would leave car mode.
            car.pause().stop().destroy();
        }
        mCars.clear();
        // The bus is shared across tests and the deal tests announce CONNECTED, so the state is
        // put back to disconnected before the next test.
        MibClientStateBus.getInstance().notify(new ClientState(ClientState.State.DISCONNECTED));
        ServerTestSupport.awaitTelemetry();
    }

    /** Car mode as the platform starts it, with the addon's screen opened from the car launcher. */
    private Car carMode() throws Exception {
        // Fails at once if the manifest's Application is not in use, instead of timing out later
        // in waitFor.
        assertTrue(RuntimeEnvironment.getApplication() instanceof cz.beldavik.oneapp.Application);
        ActivityController<CarActivity> controller = Robolectric.buildActivity(CarActivity.class);
        mCars.add(controller);
        // setup drives the activity through create, start and resume, so it has a window before
        // the screen is started.
        controller.setup();
        Car car = new Car(controller.get());
        // Lets the activity finish its own start-up work before the addon screen is requested.
        car.idle();
        cz.quatano.android.oneapp.lib.App.getInstance().getAddonManager().startScreen(new Intent()
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), CarScreen.class)));
        // Up to 500 rounds of 20 ms: the screen must be found, have a view and have a current
        // content tab before tests may use mScreen.
        car.waitFor(() -> {
            car.mScreen = find(car.mActivity.getSupportFragmentManager(), CarScreen.class);
            return car.mScreen != null && car.mScreen.getView() != null && car.mScreen.getCurrentContent() != null;
        });
        return car;
    }

    /**
     * Depth-first search over the manager's fragments and their child managers; the first match in
     * list order wins, and null comes back when nothing matches.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            // Descends only into added fragments; a null entry in the list is skipped by both
            // checks, since isInstance(null) is false.
            if (fragment != null && fragment.isAdded()) {
                T found = find(fragment.getChildFragmentManager(), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The car activity with the addon's screen in it. */
    private static final class Car {

        final CarActivity mActivity;
        /**
         * Left null by the constructor; carMode fills it once the screen is found.
         */
        CarScreen mScreen;

        Car(CarActivity activity) {
            mActivity = activity;
        }

        /**
         * Runs queued main-looper work, then measures and lays out the window with exact 1280 x
         * 720 specs, then runs the looper again for work that the layout itself posted.
         */
        void idle() {
            shadowOf(Looper.getMainLooper()).idle();
            // lay the screen out as the car display would, so lists bind their rows
            View root = mActivity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1280, 720);
            shadowOf(Looper.getMainLooper()).idle();
        }

        /** Runs the main looper until the condition holds (background calls to the replacements). */
        void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
            // The condition is checked before each sleep, so a condition already true costs no
            // waiting; the limit gives about 10 seconds of sleep plus idle time.
            for (int i = 0; i < 500 && !condition.call(); i++) {
                Thread.sleep(20);
                idle();
            }
            // Checked once more after the loop, so a condition that first holds in the last round
            // is not reported as a timeout.
            if (!condition.call()) {
                throw new AssertionError("timed out");
            }
        }

        View findViewById(int id) {
            // Searches the whole window's view tree, not only the screen's view, so buttons of
            // dialog fragments added to the activity can be found.
            return mActivity.getWindow().getDecorView().findViewById(id);
        }

        FirstRunDialog firstRunDialog() {
            // Null until the dialog fragment is added to the activity or one of its child
            // managers.
            return find(mActivity.getSupportFragmentManager(), FirstRunDialog.class);
        }

        /** A tab chosen in the car activity's tab bar. */
        void selectTab(int index) {
            // In these tests index 0 is the station list, 1 the favourites and 2 the settings.
            mScreen.setSelectedTab(index);
            idle();
        }
    }

    /**
     * Reads the adapter's items rather than the rows on screen, so the order is the adapter's and
     * the list is empty until an answer is bound; each item is cast to Tankstelle.
     */
    private static List<Integer> shownIds(TankstellenFragment list) {
        RecyclerView rv = (RecyclerView) list.getView().findViewById(R.id.recyclerView);
        List<Integer> ids = new ArrayList<>();
        for (Object item : ((TankstellenAdapter) rv.getAdapter()).getItems()) {
            ids.add(((Tankstelle) item).getId());
        }
        return ids;
    }

    @Test
    public void stationsNearMeAreListedCheapestFirstAndSortByDistanceAndName() throws Exception {
        final Car host = carMode();
        TankstellenTab tab = (TankstellenTab) host.mScreen.getCurrentContent();
        // The station list is the child fragment in the tab's content container.
        final TankstellenFragment list = (TankstellenFragment) tab.getChildFragmentManager().findFragmentById(R.id.content);

        // the fix that the fused location provider hands to the Locator
        CleverTankenManager.getInstance(host.mActivity).notifyStandortBestimmt(52.52f, 13.405f, list, SuchMethode.AKTUELLER_STANDORT);
        // The answer comes on a background call, so the test polls until the adapter has items.
        host.waitFor(() -> !shownIds(list).isEmpty());

        // Diesel within 5 km; the closed station is left out in car mode
        assertEquals(Arrays.asList(1004, 1002, 1001, 1003), shownIds(list));
        // Child index equals adapter position here because the list is not scrolled: child 1 is
        // station 1002.
        RecyclerView rv = (RecyclerView) list.getView().findViewById(R.id.recyclerView);
        assertEquals("Jet", ((TextView) rv.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());

        View toolbar = tab.getView().findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.ib_toolbar_filter_distance).performClick();
        // Only idle, no waitFor: the sort is applied to the rows already held, without a new
        // request.
        host.idle();
        assertEquals(Arrays.asList(1002, 1001, 1004, 1003), shownIds(list));

        toolbar.findViewById(R.id.ib_toolbar_filter_name).performClick();
        host.idle();
        // brand first, own name where the brand is empty: Aral, bft, Esso, Jet
        assertEquals(Arrays.asList(1001, 1004, 1003, 1002), shownIds(list));
        // The sort buttons exclude each other: choosing name leaves distance unchecked.
        assertTrue(((android.widget.Checkable) toolbar.findViewById(R.id.ib_toolbar_filter_name)).isChecked());
        assertTrue(!((android.widget.Checkable) toolbar.findViewById(R.id.ib_toolbar_filter_distance)).isChecked());
    }

    @Test
    public void aSortTurnedOffAgainShowsTheServersOrder() throws Exception {
        final Car host = carMode();
        // The toolbar belongs to the current tab's view, so it is looked up after the list has
        // loaded.
        TankstellenFragment list = listAt(host, 52.52f, 13.405f);
        View toolbar = host.mScreen.getCurrentContent().getView().findViewById(R.id.toolbar);

        toolbar.findViewById(R.id.ib_toolbar_filter_distance).performClick();
        host.idle();
        // a new answer of the server arrives while the list is sorted by distance
        final List<Runnable> requests = new ArrayList<>();
        // The executor only collects AsyncTask runnables, so the new request is held back until
        // the test runs it while the distance sort is on.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        CleverTankenManager.getInstance(host.mActivity).notifyStandortBestimmt(52.52f, 13.405f, list, SuchMethode.AKTUELLER_STANDORT);
        // The default executor is restored before the captured work runs, so any tasks it starts
        // run normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertTrue(!requests.isEmpty());
        for (Runnable request : requests) {
            // Runs on the test thread; the results are delivered when the main looper is idled
            // next.
            request.run();
        }
        host.idle();
        // The fresh answer keeps the distance order, 1002 first, instead of the server's 1004
        // first.
        assertEquals(Arrays.asList(1002, 1001, 1004, 1003), shownIds(list));
        // the second tap turns the distance sort off: the list is in the server's order again
        toolbar.findViewById(R.id.ib_toolbar_filter_distance).performClick();
        host.idle();
        assertEquals(Arrays.asList(1004, 1002, 1001, 1003), shownIds(list));
    }

    @Test
    public void nearMeSearchesAtThePhonesPosition() throws Exception {
        // Granted before car mode starts, so the addon may register for location updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final Car host = carMode();
        TankstellenTab tab = (TankstellenTab) host.mScreen.getCurrentContent();
        final TankstellenFragment list = (TankstellenFragment) tab.getChildFragmentManager().findFragmentById(R.id.content);
        final Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.405);
        // the addon asks the phone through the application context it kept (this JVM's first test's)
        final LocationManager phone = (LocationManager) CleverTankenManager.getInstance(host.mActivity)
                .getSystemService(Context.LOCATION_SERVICE);

        // the phone's GPS reports its fix until the list shows the stations around it
        host.waitFor(() -> {
            shadowOf(phone).simulateLocation(here);
            return !shownIds(list).isEmpty();
        });
        // Same coordinates as the manual fix in the first test, so the same server order is
        // expected.
        assertEquals(Arrays.asList(1004, 1002, 1001, 1003), shownIds(list));
    }

    /** Starts car mode and waits for the station list of the position. */
    private static TankstellenFragment listAt(final Car host, float lat, float lon) throws Exception {
        TankstellenTab tab = (TankstellenTab) host.mScreen.getCurrentContent();
        final TankstellenFragment list = (TankstellenFragment) tab.getChildFragmentManager().findFragmentById(R.id.content);
        CleverTankenManager.getInstance(host.mActivity).notifyStandortBestimmt(lat, lon, list, SuchMethode.AKTUELLER_STANDORT);
        host.waitFor(() -> !shownIds(list).isEmpty());
        return list;
    }

    /**
     * The row is found by adapter position used as child index, which holds only while the list is
     * unscrolled and the row laid out; an id not in the list gives index -1 and no child.
     */
    private static void openRowOf(Car host, TankstellenFragment list, int stationId) {
        RecyclerView rv = (RecyclerView) list.getView().findViewById(R.id.recyclerView);
        rv.getChildAt(shownIds(list).indexOf(stationId)).performClick();
        host.idle();
    }

    @Test
    public void aStationOpensWithItsAddressAndAllItsPricesInFuelOrder() throws Exception {
        final Car host = carMode();
        TankstellenFragment list = listAt(host, 52.52f, 13.405f);

        openRowOf(host, list, 1004);
        // After the click the current content is the station's detail, so its view is taken from
        // there.
        final View detail = host.mScreen.getCurrentContent().getView();
        // The detail loads on a background call; a GONE loading container marks the answer as
        // bound.
        host.waitFor(() -> detail.findViewById(R.id.loadingContainer).getVisibility() == View.GONE);

        // no brand: the station's own name is shown
        assertEquals("bft Friedrichshain", ((TextView) detail.findViewById(R.id.tv_tankstelle_name)).getText().toString());
        assertEquals("10247 Berlin", ((TextView) detail.findViewById(R.id.tv_tankstelle_plz_stadt)).getText().toString());
        ViewGroup prices = (ViewGroup) detail.findViewById(R.id.tb_prices);
        // One table row for each fuel the station has a price for.
        assertEquals(4, prices.getChildCount());
        // rowText joins the cells with no separator, so "Diesel" and "1.599" become "Diesel1.599".
        assertEquals(Arrays.asList("Diesel1.599", "Super E101.749", "Natural gas1.099", "Truck diesel1.579"),
                Arrays.asList(rowText(prices, 0), rowText(prices, 1), rowText(prices, 2), rowText(prices, 3)));
    }

    @Test
    public void aDetailAnswerArrivingAfterCarModeIsLeftIsDropped() throws Exception {
        final Car host = carMode();
        TankstellenFragment list = listAt(host, 52.52f, 13.405f);
        openRowOf(host, list, 1004);
        final View detail = host.mScreen.getCurrentContent().getView();
        host.waitFor(() -> detail.findViewById(R.id.loadingContainer).getVisibility() == View.GONE);
        // Back to the list before switching tabs, so the detail is closed first.
        detail.findViewById(R.id.ib_toolbar_back).performClick();
        host.idle();
        host.selectTab(2);
        ((android.widget.SeekBar) host.mScreen.getCurrentContent().getView().findViewById(R.id.sb_suchradius)).setProgress(9);

        // on a slow network the requests of the new radius are answered only after car mode is left
        final List<Runnable> requests = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        // Returning to the list starts the search for the new radius, whose requests are captured
        // instead of run.
        host.selectTab(0);
        // Car mode is left before any answer; removing the car from mCars keeps tearDown from
        // destroying it again.
        mCars.remove(0).pause().stop().destroy();
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertTrue(!requests.isEmpty());
        for (Runnable request : requests) {
            // The answers arrive after the screens are destroyed; the test passes as long as
            // running them and idling throws nothing.
            request.run();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Concatenates the text of every cell in one price row; each cell is cast to TextView.
     */
    private static String rowText(ViewGroup prices, int index) {
        ViewGroup row = (ViewGroup) prices.getChildAt(index);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            text.append(((TextView) row.getChildAt(i)).getText());
        }
        return text.toString();
    }

    @Test
    public void theMapShowsTheStationsOfTheVisibleAreaWithNearbyOnesClustered() throws Exception {
        final Car host = carMode();
        listAt(host, 52.52f, 13.405f);
        TankstellenTab tab = (TankstellenTab) host.mScreen.getCurrentContent();

        // The map button swaps the tab's content, so the map fragment is read from the new current
        // content.
        tab.getView().findViewById(R.id.ib_toolbar_map).performClick();
        host.idle();
        final Fragment map = host.mScreen.getCurrentContent().getChildFragmentManager().findFragmentById(R.id.content);
        // Markers are placed after the map is ready and the stations are known, so the test polls
        // for them.
        host.waitFor(() -> !markers(map).isEmpty());
        // zoom out as far as the map allows a search, over the centre of Berlin
        ((MapView) map.getView().findViewById(R.id.map)).getMapAsync(googleMap ->
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.52, 13.405), 12f)));
        // Polls until an untagged marker, the cluster, appears after the camera move.
        host.waitFor(() -> clusterOf(map) != null);

        // Jet and Aral, about 2 km apart, now share one marker; the others stay single
        List<Integer> single = new ArrayList<>();
        // Tagged markers stand for one station each; the cluster marker has no tag and is skipped.
        for (Marker marker : markers(map)) {
            if (marker.getTag() != null) {
                single.add(((Tankstelle) marker.getTag()).getId());
            }
        }
        assertEquals(Arrays.asList(1004, 1003), single);
        // Two single markers plus one cluster make three.
        assertEquals(3, markers(map).size());
    }

    /**
     * Returns the first marker without a tag, or null when every marker is a single station.
     */
    private static Marker clusterOf(Fragment map) {
        for (Marker marker : markers(map)) {
            if (marker.getTag() == null) {
                return marker;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(Fragment map) {
        try {
            // The fragment keeps its markers in a private field, read here through reflection.
            java.lang.reflect.Field field = map.getClass().getDeclaredField("mMarkers");
            field.setAccessible(true);
            // A copy, so later changes to the fragment's own list do not disturb a caller's loop.
            return new ArrayList<>((List<Marker>) field.get(map));
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test with an AssertionError carrying the cause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void favoritesComeFromThePhoneAppAndAnAddedOneIsWrittenBack() throws Exception {
        PhoneAppProvider phoneApp = PhoneAppProvider.installFavorites();
        // Rows are given in the phone app's order: 1003 first, then 1002.
        phoneApp.addRow(0, "gasstation", null, 1003);
        phoneApp.addRow(1, "gasstation", null, 1002);
        final Car host = carMode();
        TankstellenFragment all = listAt(host, 52.52f, 13.405f);

        // add the cheapest station from its detail, then look at the favourites tab
        openRowOf(host, all, 1004);
        final View detail = host.mScreen.getCurrentContent().getView();
        host.waitFor(() -> detail.findViewById(R.id.loadingContainer).getVisibility() == View.GONE);
        // Extra idle so the toolbar reflects the loaded station before the add button is tapped.
        host.idle();
        detail.findViewById(R.id.ib_toolbar_favorit_add).performClick();
        host.idle();
        host.selectTab(1);
        final TankstellenFragment favorites = (TankstellenFragment) host.mScreen.getCurrentContent()
                .getChildFragmentManager().findFragmentById(R.id.content);
        // Three rows: the two from the phone app plus 1004 added from the detail.
        host.waitFor(() -> shownIds(favorites).size() == 3);

        // in the phone app's order, the new one after the ungrouped ones
        assertEquals(Arrays.asList(1003, 1002, 1004), shownIds(favorites));
        // The added favourite is written back to the phone app as its third row.
        assertEquals(1004, phoneApp.getRows().get(2).get("id"));

        // Jet is removed in the phone app: when car mode starts again, it is gone from the car too
        phoneApp.getRows().remove(1);
        mCars.remove(0).pause().stop().destroy();
        // A new car reads the favourites from the phone app again, so the removal shows up.
        final Car again = carMode();
        again.selectTab(1);
        final TankstellenFragment shown = (TankstellenFragment) again.mScreen.getCurrentContent()
                .getChildFragmentManager().findFragmentById(R.id.content);
        again.waitFor(() -> !shownIds(shown).isEmpty());
        assertEquals(Arrays.asList(1003, 1004), shownIds(shown));
    }

    @Test
    public void aDealOfAStationIsSavedInThePhoneApp() throws Exception {
        PhoneAppProvider phoneApp = PhoneAppProvider.installDeals();
        // the car unit is connected, so no connection wizard stands over the screens
        MibClientStateBus.getInstance().notify(new ClientState(ClientState.State.CONNECTED));
        final Car host = carMode();
        TankstellenFragment list = listAt(host, 52.52f, 13.405f);

        openRowOf(host, list, 1003);
        final View detail = host.mScreen.getCurrentContent().getView();
        host.waitFor(() -> detail.findViewById(R.id.loadingContainer).getVisibility() == View.GONE);
        host.idle();
        // The save button appears only once the detail has loaded and the car unit is connected.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ib_toolbar_deal_save).getVisibility());
        detail.findViewById(R.id.ib_toolbar_deal_save).performClick();
        host.idle();

        assertEquals(1, phoneApp.getRows().size());
        // The deal's id is built from "deal-" and the station id.
        assertEquals("deal-1003", phoneApp.getRows().get(0).get("id"));
        assertEquals(1003, phoneApp.getRows().get(0).get("tankstellen_id"));
        assertEquals(3, phoneApp.getRows().get(0).get("spritsorte"));

        // OK on "Deal saved" closes only the message: the station's detail stays open
        host.findViewById(R.id.btn_positive).performClick();
        host.idle();
        assertTrue(find(host.mActivity.getSupportFragmentManager(), MessageDialog.class) == null);
        // The same detail view object is still the current content, so nothing was rebuilt or
        // closed behind the message.
        assertTrue(host.mActivity.getVisibleFragment() == host.mScreen.getParentFragment()
                && host.mScreen.getCurrentContent().getView() == detail);

        // the next start reads the deal back from the phone app: the detail offers to remove it
        mCars.remove(0).pause().stop().destroy();
        final Car again = carMode();
        // The second car loads the list and opens the same station's detail again.
        openRowOf(again, listAt(again, 52.52f, 13.405f), 1003);
        final View saved = again.mScreen.getCurrentContent().getView();
        again.waitFor(() -> saved.findViewById(R.id.loadingContainer).getVisibility() == View.GONE);
        again.idle();
        // The remove button shows that the deal saved before was read back.
        assertEquals(View.VISIBLE, saved.findViewById(R.id.ib_toolbar_deal_remove).getVisibility());
    }

    @Test
    public void aDealSavedFromTheDetailOfAMapMarkerClosesOnlyTheMessage() throws Exception {
        PhoneAppProvider.installDeals();
        MibClientStateBus.getInstance().notify(new ClientState(ClientState.State.CONNECTED));
        final Car host = carMode();
        listAt(host, 52.52f, 13.405f);
        host.mScreen.getCurrentContent().getView().findViewById(R.id.ib_toolbar_map).performClick();
        host.idle();
        final Fragment map = host.mScreen.getCurrentContent().getChildFragmentManager().findFragmentById(R.id.content);
        // Polls for Esso's own marker, since markers are added after the map is ready.
        host.waitFor(() -> markerOf(map, 1003) != null);

        // a tap on Esso's marker opens its detail, where its deal is saved
        tap(host, (MapView) map.getView().findViewById(R.id.map), markerOf(map, 1003));
        final View detail = host.mScreen.getCurrentContent().getView();
        host.waitFor(() -> detail.findViewById(R.id.loadingContainer).getVisibility() == View.GONE);
        host.idle();
        detail.findViewById(R.id.ib_toolbar_deal_save).performClick();
        host.idle();
        // Saving shows the message dialog, which the next step closes.
        assertTrue(find(host.mActivity.getSupportFragmentManager(), MessageDialog.class) != null);

        // OK on "Deal saved" closes only the message: the detail stays open over the map
        host.findViewById(R.id.btn_positive).performClick();
        host.idle();
        assertTrue(find(host.mActivity.getSupportFragmentManager(), MessageDialog.class) == null);
        // The same detail view stays as the current content after the message is closed.
        assertTrue(host.mScreen.getCurrentContent().getView() == detail);
    }

    /**
     * Returns the marker tagged with the station of that id, or null when there is none, for
     * example while it is still part of a cluster.
     */
    private static Marker markerOf(Fragment map, int stationId) {
        for (Marker marker : markers(map)) {
            if (marker.getTag() != null && ((Tankstelle) marker.getTag()).getId() == stationId) {
                return marker;
            }
        }
        return null;
    }

    /** A finger's tap on the map at the marker's point. */
    private static void tap(Car host, final MapView view, final Marker marker) {
        // The projection comes from the map, so the tap runs inside the map-ready callback.
        view.getMapAsync(googleMap -> {
            android.graphics.Point point = googleMap.getProjection().toScreenLocation(marker.getPosition());
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                // One pixel above the projected point, since a marker's default anchor is its
                // bottom centre and the icon lies above it; down and up at the same spot make a
                // tap.
                MotionEvent event = MotionEvent.obtain(0, 0, action, point.x, point.y - 1, 0);
                view.dispatchTouchEvent(event);
                event.recycle();
            }
        });
        // Runs the main looper so a callback posted there, and the tap's results, happen before
        // the method returns.
        host.idle();
    }

    @Test
    public void aStationWithoutAPriceForTheFuelIsListedLastWithoutAPrice() throws Exception {
        // Set before car mode so the first search asks for Super E5; setUp puts Diesel back for
        // the next test.
        CleverTankenManager.getInstance(RuntimeEnvironment.getApplication()).getSearchFilter().setSpritsorte(Spritsorte.SUPER_E5);
        final Car host = carMode();
        TankstellenFragment list = listAt(host, 52.52f, 13.405f);

        // bft sells no Super E5: its row has no price, and its own name as it has no brand
        assertEquals(Arrays.asList(1002, 1003, 1001, 1004), shownIds(list));
        RecyclerView rv = (RecyclerView) list.getView().findViewById(R.id.recyclerView);
        assertEquals("bft Friedrichshain", ((TextView) rv.getChildAt(3).findViewById(R.id.tv_name)).getText().toString());
        // An unpriced row has no price view at all, so the lookup returns null.
        assertTrue(rv.getChildAt(3).findViewById(R.id.tv_preis) == null);
    }

    @Test
    public void firstRunDialogThenSettingsForFuelPlaceAndRadiusDriveTheNextSearch() throws Exception {
        final Car host = carMode();
        // The first-run dialog comes up on its own after car mode starts, so the test polls for
        // its view.
        host.waitFor(() -> host.firstRunDialog() != null && host.firstRunDialog().getView() != null);
        // The green button closes the dialog so the tabs can be used.
        host.findViewById(R.id.green_button).performClick();
        host.idle();

        host.selectTab(2);
        View settings = host.mScreen.getCurrentContent().getView();
        ((android.widget.CompoundButton) settings.findViewById(R.id.rb_super_e5)).performClick();
        ((android.widget.CompoundButton) settings.findViewById(R.id.rb_festgelegter_ort)).performClick();
        ((android.widget.EditText) settings.findViewById(R.id.et_festgelegter_ort)).setText("Potsdam");
        ((android.widget.SeekBar) settings.findViewById(R.id.sb_suchradius)).setProgress(24);
        // Progress 24 is shown as 25 km.
        assertEquals("25 km", ((TextView) settings.findViewById(R.id.tvSuchradius)).getText().toString());

        // Back on the list tab the search runs again with the new settings.
        host.selectTab(0);
        TankstellenTab tab = (TankstellenTab) host.mScreen.getCurrentContent();
        final TankstellenFragment list = (TankstellenFragment) tab.getChildFragmentManager().findFragmentById(R.id.content);
        host.waitFor(() -> !shownIds(list).isEmpty());

        assertEquals(Arrays.asList(1007, 1006, 1003), shownIds(list));
        // A second car in the same run shows no first-run dialog; both cars stay in mCars for
        // tearDown.
        Car again = carMode();
        assertTrue(again.firstRunDialog() == null);
    }

    @Test
    public void theMirrorLinkStationListTabShowsItsPager() {
        // The fragment is created without an activity, so onCreateView is called directly with no
        // container and no saved state.
        MirrorLinkContainerFragment tab = new MirrorLinkContainerFragment();
        View view = tab.onCreateView(LayoutInflater.from(RuntimeEnvironment.getApplication()), null, null);
        // Edit mode is switched on before the check, so the pager must be there in that mode.
        tab.toggleEditMode(true);
        assertTrue(view.findViewById(R.id.view_pager) instanceof TankstellenViewPager);
    }
}
