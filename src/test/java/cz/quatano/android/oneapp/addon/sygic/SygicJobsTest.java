/*
 * Robolectric tests of the navigation app's launcher card in car mode. Each test fakes the phone's
 * packages through the shadow package manager, builds a car home with carHome(), which records its
 * controller so tearDown can close it, and finds the card with card(). That helper polls the view
 * tree and turns the launcher page until a SygicAppCard appears. openSygic() empties the queue of
 * started activities, has the add-on manager start the car screen, and returns the last started
 * intent that leaves this app's package. A package change made after the car home exists is
 * announced with a package-added broadcast, as in cardFollowsTheInstall.
 */
package cz.quatano.android.oneapp.addon.sygic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.otherwidgets.OtherWidgetsTestApp;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.android.oneapp.scroll.pager.VerticalPagerBundle;
import cz.quatano.misc.http.ServerAddress;

import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The Sygic launcher in car mode opens the navigation app, or its store page while the app
 * is missing; its card tells which.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OtherWidgetsTestApp.class)
public class SygicJobsTest {

    /**
     * Application context, used for strings, the package name and broadcasts.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Packages added through this shadow are what the application's package manager reports during
     * the test.
     */
    private final ShadowPackageManager mPackages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    /**
     * Every car home built in this test, so tearDown can finish each one.
     */
    private final List<ActivityController<CarActivity>> mCars = new ArrayList<>();

    @Before
    public void setUp() {
        // Set first in every test, before any car home is built, so the app's server address comes
        // from this system property.
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:9");
    }

    @After
    public void tearDown() {
        // car mode is left, so its launchers stop listening to the add-on broadcasts
        for (ActivityController<CarActivity> car : mCars) {
            // Walks each controller back out in lifecycle order: pause, then stop, then destroy.
            car.pause().stop().destroy();
        }
        mCars.clear();
    }

    /** The car home, as the platform starts it. */
    private CarActivity carHome() {
        // The controller is recorded before setup() drives the activity through create, start and
        // resume to visible.
        ActivityController<CarActivity> car = Robolectric.buildActivity(CarActivity.class);
        mCars.add(car);
        return car.setup().get();
    }

    private static void idle() {
        // Runs every task already due on the main looper, which Robolectric keeps paused; delayed
        // tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that checks the root itself first and returns the first view of the type,
     * or null if no view in the tree matches.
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

    /** The Sygic card of the car home. */
    private static SygicAppCard card(CarActivity car) throws Exception {
        // Ten-second limit on the search.
        long end = System.currentTimeMillis() + 10000;
        SygicAppCard card = null;
        // Each pass idles the looper, searches the whole window, and sleeps 20 ms. The card may be
        // built after an idle, so a miss is retried rather than failed.
        for (int i = 1; card == null && System.currentTimeMillis() < end; i++) {
            idle();
            card = find(car.getWindow().getDecorView(), SygicAppCard.class);
            Thread.sleep(20);
            // Every 50th pass (i = 50, 100, …, about one second of sleeps) moves the pager one
            // page further. The index is never wrapped, so a card that never shows fails the
            // assertNotNull below.
            if (i % 50 == 0) {
                // not on this launcher page (three cards a page): the user swipes to the next one
                VerticalPagerBundle pager = car.findViewById(R.id.applications_pager);
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        }
        assertNotNull(card);
        return card;
    }

    /** The phone has the navigation app, with its launcher activity. */
    private ComponentName installSygic() {
        // Only the package name is set; that is enough for the package to count as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = SygicApp.SYGIC_PACKAGE;
        mPackages.installPackage(info);
        ComponentName main = new ComponentName(SygicApp.SYGIC_PACKAGE, SygicApp.SYGIC_PACKAGE + ".MainActivity");
        // A MAIN/LAUNCHER filter on this activity, so a query for the package's launcher entry
        // resolves to it.
        mPackages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        mPackages.addIntentFilterForActivity(main, launcher);
        return main;
    }

    /** The phone has a store app that opens market: links. */
    private void installStore(Intent storeLink) {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "com.example.store.Details";
        // Resolving an intent that matches storeLink now returns this store activity.
        mPackages.addResolveInfoForIntent(storeLink, store);
    }

    /** The user taps the Sygic launcher of the car home; what it starts (car mode itself closes behind). */
    private Intent openSygic(CarActivity car) {
        // Empties the queue of started activities, such as those from building the car home.
        while (shadowOf(car).getNextStartedActivity() != null) {
            // only what the tap starts counts
        }
        // The same add-on manager path a tap on the launcher uses, with the car screen as explicit
        // component.
        App.getInstance().getAddonManager().startScreen(new Intent().setComponent(new ComponentName(mContext, SygicCarScreen.class)));
        idle();
        Intent other = null;
        // Keeps the last intent that has no component (an implicit one, like the store link) or a
        // component in another package. Car-mode screens of this app are skipped. Returns null if
        // none started.
        for (Intent started = shadowOf(car).getNextStartedActivity(); started != null; started = shadowOf(car).getNextStartedActivity()) {
            if (started.getComponent() == null || !mContext.getPackageName().equals(started.getComponent().getPackageName())) {
                other = started;
            }
        }
        return other;
    }

    @Test
    public void opensTheInstalledNavigationApp() throws Exception {
        // The app is installed before the car home is built, so the card sees it from the start.
        ComponentName main = installSygic();
        CarActivity car = carHome();
        idle();

        SygicAppCard card = card(car);
        // Installed state: the card shows the add-on's name, hides the second line and takes taps.
        assertEquals(mContext.getString(R.string.sygic_addon_name), ((TextView) card.findViewById(R.id.text)).getText().toString());
        assertEquals(View.GONE, card.findViewById(R.id.text2).getVisibility());
        assertTrue(card.isEnabled());

        Intent started = openSygic(car);
        assertNotNull(started);
        // The tap starts the installed launcher activity itself.
        assertEquals(main, started.getComponent());
    }

    @Test
    public void opensTheStorePageWhileTheAppIsMissing() throws Exception {
        // The market link the card should open, built from the app's package id.
        Intent storeLink = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SygicApp.SYGIC_PACKAGE));
        installStore(storeLink);
        CarActivity car = carHome();
        idle();

        SygicAppCard card = card(car);
        TextView note = card.findViewById(R.id.text2);
        // Without the app, the second line is visible and says it is not installed.
        assertEquals(View.VISIBLE, note.getVisibility());
        assertEquals(mContext.getString(R.string.sygic_not_installed), note.getText().toString());

        Intent started = openSygic(car);
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The started intent is matched on action and URI, not on component, since the store is
        // chosen by resolution.
        assertEquals(storeLink.getData(), started.getData());
    }

    /** Sygic installed while the car home is shown: the card drops its "not installed" note. */
    @Test
    @Config(application = cz.beldavik.oneapp.Application.class)
    public void cardFollowsTheInstall() throws Exception {
        // No install before the build, so the card starts with its note shown.
        SygicAppCard card = card(carHome());
        assertEquals(View.VISIBLE, card.findViewById(R.id.text2).getVisibility());

        installSygic();
        // The shadow install alone sends nothing; this broadcast, with a package: URI, tells the
        // running car home about it.
        mContext.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + SygicApp.SYGIC_PACKAGE)));
        idle();
        // After the broadcast is handled on the main looper, the note is hidden.
        assertEquals(View.GONE, card.findViewById(R.id.text2).getVisibility());
    }
}
