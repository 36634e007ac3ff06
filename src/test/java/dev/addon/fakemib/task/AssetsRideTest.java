/*
 * Tests how AssetsRide ends a replay of the RIDE asset. Before each test the MIB service is
 * started, and two bus subscriptions collect client states and every data object with a non-null
 * first element into copy-on-write lists. After each test the ride is stopped, time passes, both
 * subscriptions are dropped and telemetry is awaited. One test stops a ride midway and checks that
 * nothing more arrives; the other lets a looping ride start over.
 */
package dev.addon.fakemib.task;

import static dev.addon.fakemib.FakeMibFixture.RIDE;
import static dev.addon.fakemib.FakeMibFixture.passTime;
import static dev.addon.fakemib.FakeMibFixture.passTimeUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.data.ClampState;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleID;
import cz.quatano.android.oneapp.lib.mib.MibClientStateBus;
import cz.quatano.android.oneapp.lib.mib.MibDataBus;
import cz.quatano.android.oneapp.lib.server.ServerTestSupport;

import dev.addon.fakemib.DevAddonsTestApp;
import dev.addon.fakemib.FakeMibFixture;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import rx.Subscription;

/**
 * How a replay ends: stopped by hand, or started again from the asset when it loops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DevAddonsTestApp.class)
public class AssetsRideTest {

    private final List<ClientState.State> mStates = new CopyOnWriteArrayList<>();
    private final List<DataObject> mData = new CopyOnWriteArrayList<>();
    private Subscription mStateSubscription;
    private Subscription mDataSubscription;

    @Before
    public void fakeMibListenedTo() {
        FakeMibFixture.runMibServiceOfTheStart();
        mStateSubscription = MibClientStateBus.getInstance().subscribe(state -> mStates.add(state.state));
        mDataSubscription = MibDataBus.getInstance().subscribe(pair -> pair.first != null, pair -> mData.add(pair.second));
        // only what the replay sends counts
        mStates.clear();
    }

    @After
    public void stopped() throws Exception {
        // Stops any ride still running, the looping one included, and the half-second pause lets
        // the stop take effect before the subscriptions are dropped.
        AssetsRide.stopAssetsRide();
        passTime(500);
        mStateSubscription.unsubscribe();
        mDataSubscription.unsubscribe();
        ServerTestSupport.awaitTelemetry();
    }

    /**
     * Counts collected data objects of one type, subclasses included, through isInstance.
     */
    private int count(Class<? extends DataObject> type) {
        int count = 0;
        for (DataObject data : mData) {
            if (type.isInstance(data)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void stoppedRideDropsTheRestAndDisconnects() throws Exception {
        AssetsRide.startAssetsRide(0, RIDE, false);
        // One VehicleID means the recording's car has been announced exactly once.
        passTimeUntil("connected, car known", () -> mStates.contains(ClientState.State.CONNECTED) && count(VehicleID.class) == 1);
        assertEquals(RIDE, AssetsRide.getActualRide());

        AssetsRide.stopAssetsRide();
        passTimeUntil("disconnected", () -> mStates.contains(ClientState.State.DISCONNECTED));
        assertNull(AssetsRide.getActualRide());
        // Snapshot of what arrived up to the stop, for the comparison after the long pause.
        int delivered = mData.size();
        // longer than the whole recording: nothing of the rest comes
        passTime(30000);
        assertEquals(delivered, mData.size());
        // the ignition is switched on at the start and off only at the recording's end
        assertEquals(1, count(ClampState.class));
    }

    @Test
    public void loopedRideStartsAgainWithoutDisconnecting() throws Exception {
        AssetsRide.startAssetsRide(0, RIDE, true);
        // A second VehicleID shows that the replay has started over from the beginning of the
        // asset.
        passTimeUntil("ride replayed again", () -> count(VehicleID.class) == 2);
        assertEquals(RIDE, AssetsRide.getActualRide());
        // Each pass switches the ignition on, so two passes give at least two ClampState objects.
        // Meanwhile the client never reports DISCONNECTED between the passes.
        assertTrue(count(ClampState.class) >= 2);
        assertFalse(mStates.contains(ClientState.State.DISCONNECTED));

        AssetsRide.stopAssetsRide();
        passTimeUntil("disconnected", () -> mStates.contains(ClientState.State.DISCONNECTED));
        assertNull(AssetsRide.getActualRide());
    }
}
