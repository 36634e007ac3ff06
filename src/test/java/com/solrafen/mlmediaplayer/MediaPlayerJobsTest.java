/*
 * Robolectric tests that drive the car-mode media player from end to end. Each test builds
 * CarActivity on the addon screen, starts the media service through AppServices, clicks through
 * the provider grid, the browse list and the player buttons, and checks the shown texts after each
 * step. Each test keeps its activity and service in mCar and mService, and leaveCarMode tears them
 * down. idle must follow every action, so that posted work runs and lists have laid-out child
 * views before they are searched.
 */
package com.solrafen.mlmediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrafen.mlmediaplayer.mediabrowser.ProviderView;
import com.solrafen.mlmediaplayer.mediabrowser.ProviderViewActive;
import com.solrafen.mlmediaplayer.mediabrowser.events.NowPlayingProviderChangedEvent;
import com.solrafen.mlmediaplayer.mediabrowser.service.RockScoutService;
import com.solrafen.mlmediaplayer.ui.navigator.adapter.MediaItemViewInterface;
import com.solrafen.mlmediaplayer.utils.RsEventBus;

import cz.quatano.android.oneapp.lib.activity.car.CarActivity;

import java.time.Duration;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import phone.AppServices;
import phone.StandInMediaApp;
import phone.SystemMediaSessions;

/**
 * The media player screen in car mode, with one media app on the phone (StandInMediaApp),
 * reached through the platform's media browser API.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MediaTestApp.class, shadows = {SystemMediaSessions.RoutedSession.class,
        SystemMediaSessions.RoutedController.class, SystemMediaSessions.RoutedTransportControls.class})
public class MediaPlayerJobsTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    // Stays null until a test builds the activity; leaveCarMode checks for null, so a test that
    // fails earlier still ends without a NullPointerException.
    private ActivityController<CarActivity> mCar;
    private ServiceController<RockScoutService> mService;

    /** The media app is installed: its media browser service answers the platform's intent. */
    @Before
    public void installMediaApp() {
        // Reset runs before install, so the shadow sessions start from their reset state and not
        // from what an earlier test left.
        SystemMediaSessions.reset();
        StandInMediaApp.install(mApp);
    }

    @After
    public void leaveCarMode() {
        // Each controller is skipped when its test failed before creating it, and the service goes
        // down before the activity.
        if (mService != null) {
            mService.destroy();
        }
        if (mCar != null) {
            // The activity is walked back through pause and stop before destroy, following the
            // lifecycle order.
            mCar.pause().stop().destroy();
        }
    }

    // Runs 100 ms of queued main-looper work, then forces a 1280x720 measure and layout so that
    // grids and lists create their child views. The last idle runs whatever the layout posted.
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = mCar.get().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Depth-first search in child order. A hidden view of the type is skipped while its children
    // are still searched, and the result is null when no shown view matches.
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && root.isShown()) {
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

    private View screen() {
        return mCar.get().getWindow().getDecorView();
    }

    // The id must be a TextView on the current screen; otherwise a NullPointerException or
    // ClassCastException fails the test.
    private String text(int id) {
        return ((TextView) screen().findViewById(id)).getText().toString();
    }

    // Reads adapter items instead of child views, so it counts every row whether or not it is laid
    // out. Each item must implement MediaItemViewInterface.
    private static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            labels.add(((MediaItemViewInterface) list.getItemAtPosition(i)).getDisplayLabel());
        }
        return labels;
    }

    @Test
    public void theMediaAppIsListedBrowsedAndPlayed() {
        // The intent opens the car activity straight on the media player screen; setup takes it
        // through create, start and resume.
        mCar = Robolectric.buildActivity(CarActivity.class, CarActivity.createCarActivityAddonScreenIntent(
                mApp, RockscoutCarScreen.class.getName(), null)).setup();
        idle();

        // the screen asks for the media service; the system starts it
        mService = AppServices.install(mApp).run().controller(RockScoutService.class);
        assertNotNull(mService);
        idle();

        // the launcher lists the phone's one media app
        GridView providers = find(screen(), GridView.class);
        assertEquals(1, providers.getCount());
        assertEquals(StandInMediaApp.LABEL, ((ProviderView) providers.getItemAtPosition(0)).getLabel());

        // choosing it connects to its media browser service and opens its top level
        providers.performItemClick(null, 0, 0);
        idle();
        assertEquals("Top level", text(R.id.navigator_title));
        ListView items = find(screen(), ListView.class);
        assertEquals(Arrays.asList("Road Songs"), labels(items));

        items.performItemClick(null, 0, 0);
        idle();
        assertEquals("Road Songs", text(R.id.navigator_title));
        items = find(screen(), ListView.class);
        // Inside a folder the list opens with a Back row, so the songs sit at positions 1 and 2.
        assertEquals(Arrays.asList("Back", "Highway Hum", "Night Drive"), labels(items));

        // a song plays, and the player shows its track and state
        items.performItemClick(null, 2, 2);
        // The click above went to position 2, which is Night Drive in that list.
        idle();
        assertEquals(StandInMediaApp.LABEL, text(R.id.provider_name));
        assertEquals("Night Drive", text(R.id.song_title));
        assertEquals(StandInMediaApp.ARTIST, text(R.id.song_artist));
        assertEquals("Playing", text(R.id.playback_state));
        // Checks the app-wide now-playing provider as well as what the screen shows.
        assertEquals(StandInMediaApp.LABEL, App.getInstance().getNowPlayingProvider().getLabel());

        // the home card, made by the addon's card factory, shows the playing track
        ViewGroup home = (ViewGroup) screen().findViewById(android.R.id.content);
        // The card comes from the factory of the first car-mode screen and is attached under the
        // content view, so that idle measures and lays it out with the rest.
        View card = new RockScoutManifest().getCarModeScreens()[0].getCardViewFactory()
                .createCardView(LayoutInflater.from(mCar.get()), home);
        home.addView(card);
        idle();
        assertEquals("Night Drive", ((TextView) card.findViewById(R.id.text)).getText().toString());
        assertEquals(StandInMediaApp.ARTIST, ((TextView) card.findViewById(R.id.text2)).getText().toString());

        // play/pause pauses the media app
        screen().findViewById(R.id.mediaButton3).performClick();
        idle();
        assertEquals("Paused", text(R.id.playback_state));

        // next plays the album's other song, previous the first one again
        screen().findViewById(R.id.mediaButton4).performClick();
        idle();
        // Next from Night Drive gives Highway Hum and resumes playback from paused; previous then
        // returns to Night Drive.
        assertEquals("Highway Hum", text(R.id.song_title));
        assertEquals("Playing", text(R.id.playback_state));
        screen().findViewById(R.id.mediaButton2).performClick();
        idle();
        assertEquals("Night Drive", text(R.id.song_title));
    }

    @Test
    public void playbackEndingWhileTheCarScreenIsInTheBackgroundShowsTheLauncherOnReturn() {
        mCar = Robolectric.buildActivity(CarActivity.class, CarActivity.createCarActivityAddonScreenIntent(
                mApp, RockscoutCarScreen.class.getName(), null)).setup();
        idle();
        mService = AppServices.install(mApp).run().controller(RockScoutService.class);
        idle();
        find(screen(), GridView.class).performItemClick(null, 0, 0);
        idle();
        find(screen(), ListView.class).performItemClick(null, 0, 0);
        idle();
        find(screen(), ListView.class).performItemClick(null, 2, 2);
        idle();
        assertEquals("Night Drive", text(R.id.song_title));

        // the car screen goes to the background; then the service reports that nothing plays
        mCar.pause().saveInstanceState(new Bundle()).stop();
        // Posted sticky while the screen is stopped, so the null provider is kept for delivery
        // after the screen comes back.
        RsEventBus.postSticky(new NowPlayingProviderChangedEvent(null));
        // One second of looper time lets the event's work run while the screen is still stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        mCar.start().resume();
        idle();

        // Finding the provider grid shows that the player screen was left for the launcher.
        assertNotNull(find(screen(), GridView.class));
    }

    @Test
    public void aMediaAppThatRefusesTheConnectionIsGreyedAndNotBrowsed() {
        StandInMediaApp.sRefuse = true;
        try {
            mCar = Robolectric.buildActivity(CarActivity.class, CarActivity.createCarActivityAddonScreenIntent(
                    mApp, RockscoutCarScreen.class.getName(), null)).setup();
            idle();
            mService = AppServices.install(mApp).run().controller(RockScoutService.class);
            idle();

            GridView providers = find(screen(), GridView.class);
            providers.performItemClick(null, 0, 0);
            idle();

            // the launcher stays, with the app greyed out; choosing it again starts nothing
            providers = find(screen(), GridView.class);
            ProviderViewActive provider = (ProviderViewActive) providers.getItemAtPosition(0);
            // After the refused connection the provider reports that it cannot connect, and its
            // grid cell is disabled. getChildAt needs the layout that idle forced.
            assertFalse(provider.canConnect());
            assertFalse(providers.getChildAt(0).isEnabled());
            providers.performItemClick(null, 0, 0);
            idle();
            assertNotNull(find(screen(), GridView.class));
            // With no navigator title on screen, the second click opened no browse screen.
            assertNull(screen().findViewById(R.id.navigator_title));
        } finally {
            StandInMediaApp.sRefuse = false;
        }
    }
}
