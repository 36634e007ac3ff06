/*
 * Runs the MIB client library against a local MibUnit answering on 127.0.0.1. It covers discovery
 * by a USB beacon, binding through the vex app in car mode, manual connects with and without
 * login, and subscribe, get and function calls. setUp clears the library's process-wide instance,
 * starts a unit with vehicleSpeed data and a Nav_StartGuidance answer, and records each state
 * callback as a short string in mStates and each speed in mSpeeds. Most tests connect, then poll
 * with await, which idles the main looper so posted callbacks fire, and check the states or the
 * unit's request log. Some tests attach a proxy debug handler that matches the library's log
 * messages to hold or slow a thread at a chosen point.
 */
package cz.sellania.mibcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;

import cz.sellania.mibcm.api.common.DataListener;
import cz.sellania.mibcm.application.io.FileReaderService;
import cz.sellania.mibcm.api.interfaces.MibClientStateListener;
import cz.sellania.mibcm.data.mib.function.FunctionResultCallback;
import cz.sellania.mibcm.data.mib.function.params.Nav_StartGuidanceParams;
import cz.sellania.mibcm.data.mib.function.params.Nav_StopGuidanceParams;
import cz.sellania.mibcm.data.mib.function.result.BaseFunctionResult;
import cz.sellania.mibcm.data.mib.function.result.Nav_StartGuidanceResult;
import cz.sellania.mibcm.data.mib.function.types.ResultNav_StartGuidance;
import cz.sellania.mibcm.data.mib.vehicleIdenticationNumber;
import cz.sellania.mibcm.data.mib.vehicleSpeed;
import cz.sellania.mibcm.internal.module.MibClientInternal;
import cz.sellania.mibcm.internal.module.debug.IConnectivityPhaseListener;
import cz.sellania.mibcm.internal.module.debug.IDebugHandler;
import cz.sellania.mibcm.internal.module.debug.IExlapCommunicationEventListener;
import cz.sellania.mibcm.internal.module.debug.StatisticsData;
import cz.sellania.mibcm.internal.module.discovery.network.BroadcastSocketManager;
import cz.sellania.mibcm.internal.module.protocol.InternalModuleEventListener;
import cz.sellania.mibcm.internal.module.service.AndroidAutoService;
import cz.sellania.mibcm.internal.module.service.ServiceType;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import mib.MibUnit;
import mib.VexApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.AppServices;

/**
 * The library against the MIB stand-in on 127.0.0.1: discovery by beacon, the vex app, a manual
 * connect with login, then subscribe, get and call as the app uses them, and the debug listeners
 * and data catalogue of a session.
 */
@RunWith(RobolectricTestRunner.class)
public class MibClientTest {

    static {
        // a beacon port of this run alone, so that no other unit's beacon reaches the library
        MibUnit.useOwnBeaconPort();
    }

    /**
     * Both lists are copy-on-write because library threads and the main looper append to them
     * while the test thread reads and clears them.
     */
    private final List<String> mStates = new CopyOnWriteArrayList<>();
    private final List<vehicleSpeed> mSpeeds = new CopyOnWriteArrayList<>();
    private Application mContext;
    private MibUnit mUnit;
    private MibClient mClient;

    @Before
    public void setUp() throws Exception {
        // Cleared here as well as in tearDown, so an instance left from before this test is not
        // reused.
        resetClientSingleton();
        // the unit sends its beacon where the library listens, even if the library read the setting earlier
        System.setProperty(MibUnit.PROPERTY_BEACON_PORT, String.valueOf(BroadcastSocketManager.BROADCAST_PORT));
        mContext = RuntimeEnvironment.getApplication();
        // AndroidAutoService binds the library's TaskService, as the manifest lets it on a device
        AppServices.install(mContext);

        // The unit serves vehicleSpeed as 88.5 km/h and answers Nav_StartGuidance with Successful;
        // the first test relies on Nav_StopGuidance having no entry here.
        mUnit = new MibUnit()
                .put("vehicleSpeed", "<Abs name=\"speed\" val=\"88.5\" state=\"ok\"/>", "<Txt name=\"unit\" val=\"km/h\"/>")
                .function("Nav_StartGuidance", "<Enm name=\"Result\" val=\"Successful\"/>");
        mUnit.start();

        // The state listener turns each callback into a string; connectionServiceSelected becomes
        // "over " plus the service type, which the asserts build the same way.
        mClient = new MibClient(mContext);
        mClient.addMibClientStateListener(new MibClientStateListener() {
            @Override
            public void discovering() {
                mStates.add("discovering");
            }

            @Override
            public void connectionServiceSelected(ServiceType serviceType) {
                mStates.add("over " + serviceType);
            }

            @Override
            public void connecting() {
                mStates.add("connecting");
            }

            @Override
            public void connected() {
                mStates.add("connected");
            }

            @Override
            public void disconnected() {
                mStates.add("disconnected");
            }

            @Override
            public void connectionUnstable() {
                mStates.add("unstable");
            }
        });
        // Subscribes vehicleSpeed for the whole test, so the first element of mSpeeds is the
        // unit's 88.5.
        mClient.addDataListener(new DataListener<vehicleSpeed>("vehicleSpeed", 200) {
            @Override
            public void dataReceived(vehicleSpeed data) {
                mSpeeds.add(data);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Disconnects before the unit closes, then idles the main looper so the end-of-session
        // work the library posted there runs within this test.
        mClient.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        mUnit.close();
        resetClientSingleton();
    }

    /** MibClientInternal is one per process; each test starts with a new one. */
    private static void resetClientSingleton() throws Exception {
        // The field is static, so set takes null as its target object; setAccessible lifts the
        // language access check on it.
        Field field = MibClientInternal.class.getDeclaredField("mibClient");
        field.setAccessible(true);
        field.set(null, null);
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 20 s. Each pass idles the main looper so callbacks posted there run,
        // then sleeps 20 ms so library threads progress. fail throws, so the wait ends at most one
        // pass after the deadline.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void discoversTheUnitByBeaconThenSubscribesGetsAndCalls() throws Exception {
        // a charger on USB makes the Usb service available, so beacon listening starts
        mContext.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        // connect() with no host or port starts discovery; the unit's beacon on BROADCAST_PORT
        // leads the library to it.
        mClient.connect();

        await("subscribed data", () -> !mSpeeds.isEmpty());
        // Each assert prints the whole recorded state list when it fails.
        assertTrue(mStates.toString(), mStates.contains("discovering"));
        assertTrue(mStates.toString(), mStates.contains("over " + ServiceType.Usb));
        assertTrue(mStates.toString(), mStates.contains("connected"));
        assertEquals(88.5, mSpeeds.get(0).getspeed(), 0);
        assertEquals("km/h", mSpeeds.get(0).getunit());
        // Read from the process-wide internal instance rather than from the MibClient.
        assertEquals("0815", MibClientInternal.getInstance(mContext).getGatewayHwVersion());

        // Right after the value changes on the unit, getEndpointValue must return the new 12
        // rather than the subscribed 88.5, without waiting for a subscription update.
        mUnit.put("vehicleSpeed", "<Abs name=\"speed\" val=\"12\"/>");
        vehicleSpeed now = (vehicleSpeed) mClient.getEndpointValue("vehicleSpeed", vehicleSpeed.class);
        assertEquals(12.0, now.getspeed(), 0);

        final List<Object> results = new CopyOnWriteArrayList<>();
        // One callback serves both calls; results and error messages share one list, in the order
        // the answers arrive.
        FunctionResultCallback<BaseFunctionResult> callback = new FunctionResultCallback<BaseFunctionResult>() {
            @Override
            public void onResultReceived(BaseFunctionResult result) {
                results.add(result);
            }

            @Override
            public void onError(String message) {
                results.add(message);
            }
        };
        Nav_StartGuidanceParams start = new Nav_StartGuidanceParams();
        start.setLatitude(50.08);
        start.setLongitude(14.42);
        mClient.functionCall(start, callback);
        // the stand-in knows no Nav_StopGuidance
        mClient.functionCall(new Nav_StopGuidanceParams(), callback);

        await("both function answers", () -> results.size() == 2);
        Nav_StartGuidanceResult started = null;
        String error = null;
        // Sorted by type, since the answers may come back in either order: success arrives as a
        // Nav_StartGuidanceResult and failure as a message string.
        for (Object result : results) {
            if (result instanceof Nav_StartGuidanceResult) {
                started = (Nav_StartGuidanceResult) result;
            } else {
                error = (String) result;
            }
        }
        assertEquals(ResultNav_StartGuidance.Successful, started.getResult());
        // The failure message must begin with the [noMatchingUrl] tag; the assert prints the
        // message if it does not.
        assertTrue(error, error.startsWith("[noMatchingUrl]"));
    }

    /** Two listeners of one url: removing the first leaves the second its data. */
    @Test
    public void removingOneOfTwoListenersOfAUrlKeepsTheOther() throws Exception {
        List<vehicleSpeed> second = new CopyOnWriteArrayList<>();
        // The first listener overrides nothing; it only shares the url with the second.
        DataListener<vehicleSpeed> first = new DataListener<vehicleSpeed>("vehicleSpeed", 200) {
        };
        // A manual connect to the unit's port, with no discovery.
        mClient.connect("127.0.0.1", mUnit.getPort());
        await("subscribed data", () -> !mSpeeds.isEmpty());
        mClient.addDataListener(first);
        mClient.addDataListener(new DataListener<vehicleSpeed>("vehicleSpeed", 200) {
            @Override
            public void dataReceived(vehicleSpeed data) {
                second.add(data);
            }
        });
        await("data of the second listener", () -> !second.isEmpty());

        // After the removal, 300 ms and an idle let data already in flight arrive. Clearing then
        // means only data sent after the removal can end the next wait.
        mClient.removeDataListener(first);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        second.clear();
        await("data of the second listener after the first left", () -> !second.isEmpty());
    }

    /** A discovery stopped before the main thread reported its start is not reported as running. */
    @Test
    public void discoveryStoppedAtOnceIsNotReported() throws Exception {
        // connect and disconnect with no idle between them: whatever connect posted to the main
        // looper runs only at the idle below, after discovery has already stopped.
        mClient.connect();
        mClient.disconnect();
        shadowOf(Looper.getMainLooper()).idle();

        // The discovering callback must not have been delivered even though its post was made.
        assertFalse(mStates.toString(), mStates.contains("discovering"));
    }

    @Test
    public void connectsThroughTheVexAppInCarMode() throws Exception {
        ((UiModeManager) mContext.getSystemService(Context.UI_MODE_SERVICE)).enableCarMode(0);
        // as on a device, unbinding does not report the service as disconnected
        shadowOf(mContext).setUnbindServiceCallsOnServiceDisconnected(false);
        // Robolectric answers any bind of this intent with the VexApp, registered under a
        // component of the support package; the VexApp is given the unit's address.
        Intent vexIntent = new Intent(AndroidAutoService.REMOTE_ANDROID_AUTO_SERVICE_NAME)
                .setPackage(AndroidAutoService.ANDROID_AUTO_SUPPORT_PACKAGE);
        VexApp vex = new VexApp(mUnit.getAddress());
        shadowOf(mContext).setComponentNameAndServiceForBindServiceForIntent(vexIntent,
                new ComponentName(AndroidAutoService.ANDROID_AUTO_SUPPORT_PACKAGE, "VexService"), vex);

        mClient.connect();

        await("subscribed data", () -> !mSpeeds.isEmpty());
        assertTrue(mStates.toString(), mStates.contains("over " + ServiceType.AndroidAuto));
        // The library registered exactly one callback with the vex app.
        assertEquals(1, vex.getCallbacks().size());
    }

    /** Waits up to 5 s for the latch; an interrupt is kept for the library's thread that waits. */
    private static void pause(CountDownLatch latch) {
        try {
            // Whether the count reached zero is ignored; after 5 s the thread goes on regardless.
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Car mode left and entered again while the old session still ends. The vex app's answer
     * is held after the service entered the register while the main thread resets the Android Auto
     * service for the old session's end; the new session still connects to the unit.
     */
    @Test
    public void carModeEnteredAgainWhileTheOldSessionEndsConnects() throws Exception {
        ((UiModeManager) mContext.getSystemService(Context.UI_MODE_SERVICE)).enableCarMode(0);
        shadowOf(mContext).setUnbindServiceCallsOnServiceDisconnected(false);
        shadowOf(mContext).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(AndroidAutoService.REMOTE_ANDROID_AUTO_SERVICE_NAME).setPackage(AndroidAutoService.ANDROID_AUTO_SUPPORT_PACKAGE),
                new ComponentName(AndroidAutoService.ANDROID_AUTO_SUPPORT_PACKAGE, "VexService"), new VexApp(mUnit.getAddress()));
        mClient.connect();
        await("subscribed data", () -> !mSpeeds.isEmpty());

        // risen opens once the new entry's service is registered, and reset opens once the reset
        // binds the vex app again. answer holds the thread that delivered the vex app's answer, or
        // null if that was the main thread.
        CountDownLatch risen = new CountDownLatch(1);
        CountDownLatch reset = new CountDownLatch(1);
        AtomicReference<Thread> answer = new AtomicReference<>();
        // A one-element array so the lambda can change it: only the first disconnect message is
        // held.
        boolean[] oldEnd = {true};
        MibClientInternal.getInstance(mContext).attachDebugHandler((IDebugHandler) Proxy.newProxyInstance(
                IDebugHandler.class.getClassLoader(), new Class<?>[] {IDebugHandler.class}, (proxy, method, args) -> {
                    // Every debug handler method is routed here with args[0] read as the message;
                    // the branches run on whichever thread logged it.
                    String message = String.valueOf(args[0]);
                    boolean main = Looper.myLooper() == Looper.getMainLooper();
                    if (message.contains("Sending disconnect to clients") && oldEnd[0]) {
                        // the old session's end reaches the main thread only once the new entry's service is in the register
                        oldEnd[0] = false;
                        pause(risen);
                    } else if (message.contains("---  RISE --- AndroidAutoService") && risen.getCount() > 0) {
                        // Records the answering thread unless it is the main thread, then releases
                        // the held disconnect.
                        answer.set(main ? null : Thread.currentThread());
                        risen.countDown();
                    } else if (message.contains("Connection into service") && Thread.currentThread() == answer.get()) {
                        // Holds the answering thread at its connection step until the reset has
                        // begun binding.
                        pause(reset);
                    } else if (message.contains("Binding to service") && answer.get() != null && reset.getCount() > 0) {
                        // the reset binds the vex app again: the held answer goes on before the new binding answers
                        reset.countDown();
                        // Waits up to 5 s for the held answer's thread to finish before this
                        // binding goes on.
                        answer.get().join(5000);
                    }
                    return null;
                }));
        // The number of Subscribe requests so far; a higher count later shows that a new session
        // subscribed.
        long subscribes = mUnit.getRequests().stream().filter("Subscribe"::equals).count();

        mContext.sendBroadcast(new Intent(UiModeManager.ACTION_EXIT_CAR_MODE));
        // Idling between the broadcasts delivers the exit to the main thread before the entry is
        // sent.
        shadowOf(Looper.getMainLooper()).idle();
        mContext.sendBroadcast(new Intent(UiModeManager.ACTION_ENTER_CAR_MODE));

        await("a new session's subscription", () -> mUnit.getRequests().stream().filter("Subscribe"::equals).count() > subscribes);
    }

    @Test
    public void manualConnectAuthenticatesWithTheGivenCredentials() throws Exception {
        // The unit now requires this login, and the library is given the matching pair before it
        // connects.
        mUnit.requireLogin("driver", "secret");
        MibClientInternal.getInstance(mContext).setCredentials("driver", "secret");

        mClient.connect("127.0.0.1", mUnit.getPort());

        await("subscribed data", () -> !mSpeeds.isEmpty());
        assertTrue(mStates.toString(), mStates.contains("connected"));
        // One login uses two Authenticate requests on this unit.
        assertEquals(2, mUnit.getRequests().stream().filter("Authenticate"::equals).count());
    }

    /** The library's command writer threads alive now, by their name. */
    private static List<Thread> commandWriters() {
        // Matches threads by the name CWT only, so writers of any client in the process match;
        // callers subtract those seen earlier.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> "CWT".equals(t.getName())).collect(Collectors.toList());
    }

    /**
     * Issues 31, 41: a connect() right after disconnect() reaches the new unit while the old session still ends,
     * switch after switch within a few seconds, and no earlier session's command writer outlives its session.
     */
    @Test
    public void connectRightAfterDisconnectReachesTheOtherUnit() throws Exception {
        // Writer threads alive before this test's sessions are left out of every check.
        List<Thread> elsewhere = commandWriters();
        // an ending writer thread that is slow to clear its queues, as when it is not scheduled at once
        MibClientInternal.getInstance(mContext).attachDebugHandler((IDebugHandler) Proxy.newProxyInstance(
                IDebugHandler.class.getClassLoader(), new Class<?>[] {IDebugHandler.class}, (proxy, method, args) -> {
                    // Each such message holds the logging thread for 800 ms, which makes the
                    // ending session slow to finish.
                    if (String.valueOf(args[0]).startsWith("CWT Clearing stacked")) {
                        try {
                            Thread.sleep(800);
                        } catch (InterruptedException e) {
                            // the run ends as without the pause
                        }
                    }
                    return null;
                }));
        // VINs from the second unit, which serves only vehicleIdenticationNumber.
        List<String> vins = new CopyOnWriteArrayList<>();
        mClient.addDataListener(new DataListener<vehicleIdenticationNumber>("vehicleIdenticationNumber", 200) {
            @Override
            public void dataReceived(vehicleIdenticationNumber data) {
                vins.add(data.getVIN());
            }
        });
        MibUnit other = new MibUnit().put("vehicleIdenticationNumber", "<Txt name=\"VIN\" val=\"TMBJJ7NE0L0123456\"/>");
        other.start();
        try {
            mClient.connect("127.0.0.1", mUnit.getPort());
            await("data of the first unit", () -> !mSpeeds.isEmpty());

            // Switches alternate: odd passes go to the second unit and wait for a VIN, and even
            // passes return to the first and wait for a speed. So i = 1, 2, 3 goes to other,
            // mUnit, other.
            for (int i = 1; i <= 3; i++) {
                // Writer threads of sessions before this switch, without those that existed before
                // the test.
                List<Thread> earlier = commandWriters();
                earlier.removeAll(elsewhere);
                List<?> data = i % 2 == 1 ? vins : mSpeeds;
                // Cleared before the switch so that only data from the new session ends the wait.
                data.clear();
                long start = System.currentTimeMillis();
                // connect follows disconnect at once, with no idle or wait, while the old session
                // is still ending.
                mClient.disconnect();
                mClient.connect("127.0.0.1", (i % 2 == 1 ? other : mUnit).getPort());

                await("data after switch " + i, () -> !data.isEmpty());
                long took = System.currentTimeMillis() - start;
                // Each switch must deliver data within 4 s despite the 800 ms holds.
                assertTrue("switch " + i + " took " + took + " ms", took < 4000);
                // Writers that have ended are dropped; any still alive belongs to an earlier
                // session and fails the check.
                earlier.removeIf(t -> !t.isAlive());
                assertEquals("switch " + i, List.of(), earlier);
            }
            assertEquals("TMBJJ7NE0L0123456", vins.get(0));
        } finally {
            // Closed even when an assert fails, so the second unit does not outlive the test.
            other.close();
        }
    }

    @Test
    public void wrongCredentialsLeaveTheSessionUnconnected() throws Exception {
        mUnit.requireLogin("driver", "secret");
        MibClientInternal.getInstance(mContext).setCredentials("driver", "wrong");

        mClient.connect("127.0.0.1", mUnit.getPort());

        // Exactly two Authenticate requests mark the end of the login exchange. The 300 ms and the
        // idle then let any late connected callback arrive before the asserts.
        await("the login answer", () -> mUnit.getRequests().stream().filter("Authenticate"::equals).count() == 2);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mStates.toString(), mStates.contains("connected"));
        // A rejected login must also keep the library from subscribing.
        assertFalse(mUnit.getRequests().contains("Subscribe"));
    }

    /** A unit that says nothing for 5 s makes the session unstable. */
    @Test
    public void aSilentUnitMakesTheSessionUnstable() throws Exception {
        // no data and heartbeats 30 s apart: after its answers the unit is silent
        mUnit.remove("vehicleSpeed");
        MibClientInternal.getInstance(mContext).setHeartbeat(30);

        // A manual connect; the only traffic from the unit is its answers to the session's opening
        // commands.
        mClient.connect("127.0.0.1", mUnit.getPort());

        await("the unstable state", () -> mStates.contains("unstable"));
        assertTrue(mStates.toString(), mStates.indexOf("connected") < mStates.indexOf("unstable"));
    }

    /** A statistics listener gets the counts of the envelopes the unit sent. */
    @Test
    public void statisticsCountTheEnvelopesTheUnitSent() throws Exception {
        List<StatisticsData> statistics = new CopyOnWriteArrayList<>();
        MibClientInternal.getInstance(mContext).addModuleStatisticsListener(statistics::add);

        mClient.connect("127.0.0.1", mUnit.getPort());

        // Waits for at least three reports, so index 2 exists below.
        await("statistics of three Dat envelopes", () -> statistics.size() >= 3);
        assertEquals(3, statistics.get(2).getDataCount());
        // Init first, then the answers to Protocol, Heartbeat and Subscribe before the first Dat
        assertEquals(1, statistics.get(0).getStatusCount());
        assertEquals(3, statistics.get(0).getRspCount());
    }

    /** A listener of the given interface that records the names of the callbacks it gets. */
    private static <T> T recorder(Class<T> type, List<String> calls) {
        // Object's own methods are answered directly, so listener collections can compare, hash
        // and print the proxy: equals by identity, hashCode by the identity hash, and toString
        // with the interface's simple name.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return "equals".equals(method.getName()) ? proxy == args[0]
                        : "hashCode".equals(method.getName()) ? (Object) System.identityHashCode(proxy) : type.getSimpleName();
            }
            // Every interface method is recorded by name and returns null, so interfaces used with
            // this recorder cannot return primitives.
            calls.add(method.getName());
            return null;
        }));
    }

    @Test
    public void debugListenersFollowTheSessionAndTheDataCatalogueIsWritten() throws Exception {
        MibClientInternal internal = MibClientInternal.getInstance(mContext);
        List<String> phases = new CopyOnWriteArrayList<>();
        List<String> events = new CopyOnWriteArrayList<>();
        List<Float> rates = new CopyOnWriteArrayList<>();
        internal.addConnectivityPhaseListener(recorder(IConnectivityPhaseListener.class, phases));
        internal.addExlapCommunicationEventListener(recorder(IExlapCommunicationEventListener.class, events));
        // onStatusInitReceived is ignored; only data rate changes are recorded.
        internal.setInternalModuleEventListener(new InternalModuleEventListener() {
            @Override
            public void onStatusInitReceived() {
            }

            @Override
            public void onDataRatePerSecondChanged(float dataRate) {
                rates.add(dataRate);
            }
        });

        mClient.connect("127.0.0.1", mUnit.getPort());

        // the rate is measured over 5 Dat envelopes
        await("a data rate", () -> !rates.isEmpty());
        // Only a positive rate is required, since its value depends on timing.
        assertTrue(rates.get(0) > 0);
        // The phases must come in this order: connecting, reading from TCP, then the EXLAP service
        // established.
        assertTrue(phases.toString(), phases.indexOf("onPhaseConnecting") < phases.indexOf("onPhaseReadingFromTCP"));
        assertTrue(phases.toString(), phases.indexOf("onPhaseReadingFromTCP") < phases.indexOf("onPhaseConnectionWithExlapServiceEstablished"));
        assertTrue(events.toString(), events.containsAll(java.util.Arrays.asList("serverSentInitStatus", "clientSentProtocolCommand",
                "serverSentResponseOnProtocolCommand", "clientSentHeartbeatCommand", "serverSentResponseOnHeartBeatCOmmand")));

        // Dir, then Interface for each url, each written out as a Java data object
        internal.generateDataCatalogue();
        // The catalogue goes under external storage, one file per url in cm-data-objects-java. The
        // wait covers writing that continues after generateDataCatalogue returns.
        File javaFile = new File(Environment.getExternalStorageDirectory(), "cm-data-objects-java/vehicleSpeed.java");
        await("the data object file", () -> javaFile.length() > 0);
        FileReaderService reader = new FileReaderService(javaFile.getAbsolutePath());
        StringBuilder text = new StringBuilder();
        // Reads line by line until readLine returns null, rebuilding the text with newlines.
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            text.append(line).append('\n');
        }
        reader.close();
        // The generated class must extend DataObject and declare speed, the unit's Abs value, as a
        // Double.
        assertTrue(text.toString(), text.toString().contains("public class vehicleSpeed extends DataObject {"));
        assertTrue(text.toString(), text.toString().contains("private Double speed;"));
    }
}
