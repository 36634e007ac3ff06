/*
 * Runs the fake MIB end to end inside DevAddonsTestApp. Before each test the MIB service is
 * started the way the app start does it. The test then opens FakeMibControlScreen in a CarActivity
 * and picks the recorded ride from its list. It lets Robolectric time pass until the ride status
 * bus and the drive content provider show the ride started, ended and stored. The screen's button
 * text follows the replay, so it is checked between these steps.
 */
package dev.addon.fakemib;

import static dev.addon.fakemib.FakeMibFixture.VIN;
import static dev.addon.fakemib.FakeMibFixture.passTimeUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.android.oneapp.lib.rx.RideStatus;
import cz.quatano.android.oneapp.lib.rx.RideStatusBus;

import dev.addon.fakemib.screen.car.FakeMibControlScreen;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import rx.Subscription;

/**
 * The fake MIB jobs from the program's start: the platform installs the fake MIB next to the
 * addons a ride reaches, the MIB service the start asks for runs, and the car screen replays a
 * recorded ride from the assets through it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DevAddonsTestApp.class)
public class FakeMibJobsTest {

    @Before
    public void mibServiceOfTheStart() {
        FakeMibFixture.runMibServiceOfTheStart();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean endedRideOf(String vin) {
        // Looks for rides of the VIN whose start and end times are both set. The result is true
        // only for exactly one such row, so two stored rides also count as not ended. The cursor
        // is closed either way.
        Cursor cursor = App.getInstance().getContentResolver().query(RideEntry.CONTENT_URI, null,
                "vin = ? AND start_time IS NOT NULL AND end_time IS NOT NULL", new String[]{vin}, null);
        boolean ended = cursor != null && cursor.getCount() == 1;
        if (cursor != null) {
            cursor.close();
        }
        return ended;
    }

    /** A ride picked on the car screen is replayed, and drive sees it start and end. */
    @Test
    public void recordedRideReplaysAsFakeMibAndDriveSeesItStartAndEnd() throws Exception {
        // A copy-on-write list, so bus callbacks can add states while the wait conditions read the
        // list.
        List<RideStatus.State> states = new CopyOnWriteArrayList<>();
        Subscription rideStates = RideStatusBus.getInstance().subscribe(status -> {
            if (VIN.equals(status.getVin())) {
                states.add(status.getState());
            }
        });

        CarActivity car = Robolectric.buildActivity(CarActivity.class, CarActivity.createCarActivityAddonScreenIntent(
                App.getInstance(), FakeMibControlScreen.class.getName(), null)).setup().get();
        // Idles the main looper so the screen's views exist before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = car.getWindow().getDecorView();
        ListView rides = find(screen, ListView.class);
        Button stop = find(screen, Button.class);
        assertNotNull(rides);
        assertEquals("start something first", stop.getText().toString());
        // Before any ride, the button is disabled and shows the idle text.
        assertTrue(!stop.isEnabled());

        int position = -1;
        // The list offers bare file names, while the button later shows the full asset path held
        // in RIDE.
        for (int i = 0; i < rides.getAdapter().getCount(); i++) {
            if ("short_ride.txt".equals(rides.getAdapter().getItem(i))) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        // A null view is enough here; the click is handled by position and id.
        rides.performItemClick(null, position, position);

        passTimeUntil("ride started", () -> states.contains(RideStatus.State.STARTED));
        passTimeUntil("stop button follows the ride", () -> "Stop fake_mib/short_ride.txt".equals(stop.getText().toString()));
        assertTrue(stop.isEnabled());
        // Both the ENDED event and the stored, finished row must be seen before the test moves on.
        passTimeUntil("ride ended and saved", () -> states.contains(RideStatus.State.ENDED) && endedRideOf(VIN));
        passTimeUntil("stop button back", () -> "start something first".equals(stop.getText().toString()));
        rideStates.unsubscribe();
    }
}
