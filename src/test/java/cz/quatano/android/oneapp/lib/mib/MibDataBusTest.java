package cz.quatano.android.oneapp.lib.mib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.SeatHeater;
import cz.quatano.android.oneapp.addonlib.mib.data.SeatHeater1;
import cz.quatano.android.oneapp.addonlib.mib.data.SeatHeater2;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.GpsInformation;
import cz.quatano.android.oneapp.lib.LibTestApp;
import cz.quatano.android.oneapp.lib.mib.listener.SeatHeater2Listener;
import cz.quatano.misc.http.ServerAddress;
import cz.sellania.mibcm.data.mib.seatHeater_zone2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import rx.Subscription;

/**
 * The MIB data bus the addons listen to replays the latest value of each signal to a late
 * subscriber, and a clear keeps only the survivor signals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LibTestApp.class)
public class MibDataBusTest {

    @Before
    public void noOutsideServers() {
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:9");
    }

    /** Subscribes and waits until the replay of count values has arrived. */
    private static List<DataObject> replay(int count) throws InterruptedException {
        final List<DataObject> received = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch latch = new CountDownLatch(count);
        Subscription subscription = MibDataBus.getInstance().subscribe(pair -> {
            received.add(pair.second);
            latch.countDown();
        });
        latch.await(5, TimeUnit.SECONDS);
        // nothing more than the replay arrives
        Thread.sleep(100);
        subscription.unsubscribe();
        return new ArrayList<>(received);
    }

    private static void post(Class<? extends DataObject> type, DataObject data) {
        MibDataBus.getInstance().notify(new Pair<Class<? extends DataObject>, DataObject>(type, data));
    }

    @Test
    public void lateSubscriberGetsLatestValueOfEachSignal() throws InterruptedException {
        EngineSpeed first = new EngineSpeed(800);
        EngineSpeed second = new EngineSpeed(2500);
        GpsInformation gps = new GpsInformation(50.08, 14.42, 0, 0, 1L, 200, 5);

        // a subscriber that is there from the start gets every value
        final CountDownLatch delivered = new CountDownLatch(3);
        Subscription early = MibDataBus.getInstance().subscribe(pair -> delivered.countDown());
        post(EngineSpeed.class, first);
        post(GpsInformation.class, gps);
        post(EngineSpeed.class, second);
        assertTrue(delivered.await(5, TimeUnit.SECONDS));
        early.unsubscribe();

        List<DataObject> replayed = replay(2);
        assertEquals(2, replayed.size());
        assertSame(gps, replayed.get(0));
        assertSame(second, replayed.get(1));
        assertSame(second, MibDataBus.getInstance().getLastSignalData(EngineSpeed.class));

        // a clear drops the car signals but keeps the position
        MibDataBus.getInstance().clearBuffer();
        assertNull(MibDataBus.getInstance().getLastSignalData(EngineSpeed.class));
        // values are handled in order: once the next one is through, so is the clear
        EngineSpeed third = new EngineSpeed(1200);
        final CountDownLatch next = new CountDownLatch(1);
        Subscription watcher = MibDataBus.getInstance().subscribe(pair -> {
            if (pair.second == third) {
                next.countDown();
            }
        });
        post(EngineSpeed.class, third);
        assertTrue(next.await(5, TimeUnit.SECONDS));
        watcher.unsubscribe();

        List<DataObject> afterClear = replay(2);
        assertEquals(2, afterClear.size());
        assertSame(gps, afterClear.get(0));
        assertSame(third, afterClear.get(1));
    }

    /** The car's zone 2 seat heater level reaches the bus as zone 2 and leaves zone 1 alone. */
    @Test
    public void zoneTwoSeatHeaterIsReportedAsZoneTwo() throws InterruptedException {
        seatHeater_zone2 data = new seatHeater_zone2();
        data.setlevel(2.0);
        try {
            new SeatHeater2Listener().dataReceived(data);

            assertNull(MibDataBus.getInstance().getLastSignalData(SeatHeater1.class));
            assertEquals(2.0, ((SeatHeater2) MibDataBus.getInstance().getLastSignalData(SeatHeater2.class)).getLevel(), 0);
        } finally {
            // the replay holds no seat heater once the clear is through
            MibDataBus.getInstance().clearBuffer();
            final List<DataObject> replayed = Collections.synchronizedList(new ArrayList<>());
            for (int i = 0; i < 250; i++) {
                replayed.clear();
                MibDataBus.getInstance().subscribe(pair -> replayed.add(pair.second)).unsubscribe();
                if (!replayed.stream().anyMatch(value -> value instanceof SeatHeater)) {
                    break;
                }
                Thread.sleep(20);
            }
        }
    }
}
