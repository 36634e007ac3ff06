package cz.quatano.android.oneapp.lib.service.mib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.CarAmbienceLightColour;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentOutputPower;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DefaultDriveType;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.data.AppSettings;
import cz.quatano.android.oneapp.lib.mib.MibClientStateBus;
import cz.quatano.android.oneapp.lib.receiver.HeartbeatReceiver;
import cz.quatano.android.oneapp.lib.server.ServerTestSupport;
import cz.sellania.mibcm.internal.module.MibClientInternal;
import cz.sellania.mibcm.internal.module.discovery.network.BroadcastSocketManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import mib.MibUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import phone.AppServices;

import rx.Subscription;

/**
 * The program's start has the MIB service started in the foreground, it connects to the
 * car's unit on 127.0.0.1, the heartbeat alarm starts it again, and the background setting lets it
 * stop once the unit is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class MibServiceJobTest {

    static {
        // a beacon port of this run alone, so that no other unit's beacon reaches the library
        MibUnit.useOwnBeaconPort();
    }

    private final Application mContext = RuntimeEnvironment.getApplication();
    private final List<ClientState.State> mStates = new CopyOnWriteArrayList<>();
    private MibUnit mUnit;
    private ServiceController<MibService> mService;
    private Subscription mSubscription;

    @After
    public void tearDown() throws Exception {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        if (mService != null) {
            mService.destroy();
            idle();
        }
        if (mUnit != null) {
            mUnit.close();
        }
        // MibClientInternal is one per process; the next test starts with a new one
        Field field = MibClientInternal.class.getDeclaredField("mibClient");
        field.setAccessible(true);
        field.set(null, null);
        ServerTestSupport.awaitTelemetry();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle();
            Thread.sleep(20);
        }
    }

    private boolean startedMibService() {
        for (Intent intent : shadowOf(mContext).getAllStartedServices()) {
            if (new ComponentName(mContext, MibService.class).equals(intent.getComponent())) {
                return true;
            }
        }
        return false;
    }

    /** The alarm that sends the beat to HeartbeatReceiver, or null. */
    private ShadowAlarmManager.ScheduledAlarm heartbeatAlarm() {
        AlarmManager alarms = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (new ComponentName(mContext, HeartbeatReceiver.class).equals(shadowOf(alarm.operation).getSavedIntent().getComponent())) {
                return alarm;
            }
        }
        return null;
    }

    /** Title of the service's notification as last posted. */
    private String notificationTitle() {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(R.id.mib_service_notification);
        return String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static void settingsComplete() {
        AppSettings settings = new AppSettings();
        settings.setCurrency(Currency.EUR);
        settings.setUnit(AppUnitEnum.METRIC);
        settings.setTemperature(AppTemperatureUnit.CELSIUS);
        settings.setDefaultDriveType(DefaultDriveType.Personal);
        settings.setFirstTimeRun();
        assertTrue(App.getInstance().getAuthorizationManager().getAppSettings().isComplete());
    }

    @Test
    public void serviceKeepsTheCarConnectedInTheForegroundAndStopsWhenBackgroundIsOff() throws Exception {
        // the program's start: background mode is on by default, so the connector started the service
        assertTrue(MibBackgroundUtils.isMibBackgroundAllowed());
        assertTrue(startedMibService());

        settingsComplete();
        mSubscription = MibClientStateBus.getInstance().subscribe(state -> mStates.add(state.state));

        // the car's unit, found by its beacon while a charger is on USB
        System.setProperty(MibUnit.PROPERTY_BEACON_PORT, String.valueOf(BroadcastSocketManager.BROADCAST_PORT));
        mUnit = new MibUnit().put("vehicleSpeed", "<Abs name=\"speed\" val=\"50\"/>");
        mUnit.start();
        mContext.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));

        // the platform runs the start the connector asked for
        mService = AppServices.install(mContext).run().controller(MibService.class);
        // not connected yet: the heartbeat alarm is set an hour ahead
        ShadowAlarmManager.ScheduledAlarm beat = heartbeatAlarm();
        assertNotNull(beat);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, beat.getType());
        assertEquals(SystemClock.elapsedRealtime() + TimeUnit.HOURS.toMillis(1), beat.getTriggerAtMs());
        assertTrue(mService.get().isStartedService());
        assertEquals(R.id.mib_service_notification, shadowOf(mService.get()).getLastForegroundNotificationId());
        Notification notification = shadowOf(mService.get()).getLastForegroundNotification();
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(new ComponentName(mContext, SafeNotificationTargetActivity.class),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent());
        assertEquals(mService.get(), App.getInstance().getMibService());

        await("the connection", () -> mStates.contains(ClientState.State.CONNECTED));
        assertEquals(mContext.getString(R.string.mib_connected), notificationTitle());
        PowerManager.WakeLock wakeLock = shadowOf((PowerManager) mContext.getSystemService(Context.POWER_SERVICE))
                .getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        // the heartbeat fires with a charger on: the platform lists the service as running, so it is not started again
        shadowOf(mContext).clearStartedServices();
        beat.operation.send();
        idle();
        assertFalse(startedMibService());

        // background off while connected: the service stays for the connection
        MibBackgroundUtils.setMibBackground(false);
        assertFalse(shadowOf(mService.get()).isStoppedBySelf());

        // the unit goes away: DISCONNECTED reaches the bus and the service stops, heartbeat cancelled
        mStates.clear();
        mUnit.sayBye();
        mUnit.close();
        // the state is posted before the service resolves its stop, perhaps on the library's thread
        await("the disconnection", () -> mStates.contains(ClientState.State.DISCONNECTED)
                && shadowOf(mService.get()).isStoppedBySelf());
        assertFalse(wakeLock.isHeld());
        assertTrue(shadowOf(mService.get()).isForegroundStopped());
        assertFalse(mService.get().isStartedService());
        assertNull(heartbeatAlarm());

        // with background off a charger no longer starts it
        shadowOf(mContext).clearStartedServices();
        new HeartbeatReceiver().onReceive(mContext, new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        assertFalse(startedMibService());
    }

    /** The settings are complete and a MIB unit sending the given value comes up with the phone on its USB. */
    private void unitOnUsb(String function, String value) throws Exception {
        settingsComplete();
        System.setProperty(MibUnit.PROPERTY_BEACON_PORT, String.valueOf(BroadcastSocketManager.BROADCAST_PORT));
        mUnit = new MibUnit().put(function, value);
        mUnit.start();
        mContext.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
    }

    /** Two addon listeners of one signal, added before the started service runs, both get the unit's value. */
    @Test
    public void listenersAddedBeforeTheStartGetTheUnitsData() throws Exception {
        // the program's start: background mode is on, so the connector asked for the service's start
        assertTrue(startedMibService());
        unitOnUsb("currentOutputPower", "<Abs name=\"currentOutputPower\" val=\"90\"/>");

        MibClient client = App.getInstance().getAddonManager().getMibDataClient();
        List<CurrentOutputPower> first = new CopyOnWriteArrayList<>();
        List<CurrentOutputPower> second = new CopyOnWriteArrayList<>();
        DataListener<CurrentOutputPower> firstListener = first::add;
        DataListener<CurrentOutputPower> secondListener = second::add;
        client.addDataListener(firstListener, CurrentOutputPower.class);
        client.addDataListener(secondListener, CurrentOutputPower.class);
        try {
            // the platform runs the start the connector asked for
            mService = AppServices.install(mContext).run().controller(MibService.class);

            await("the value at both listeners", () -> !first.isEmpty() && !second.isEmpty());
            assertEquals(90, first.get(0).getCurrentPower(), 0);
            assertEquals(90, second.get(0).getCurrentPower(), 0);
        } finally {
            client.releaseDataListener(firstListener);
            client.releaseDataListener(secondListener);
        }
    }

    /** An addon listening for the ambient light colour gets the unit's colour. */
    @Test
    public void ambientLightColourReachesTheAddon() throws Exception {
        unitOnUsb("Car_ambienceLightColour", "<Txt name=\"colourSRGB\" val=\"#FF8000\"/>");

        MibClient client = App.getInstance().getAddonManager().getMibDataClient();
        List<CarAmbienceLightColour> colours = new CopyOnWriteArrayList<>();
        DataListener<CarAmbienceLightColour> listener = colours::add;
        client.addDataListener(listener, CarAmbienceLightColour.class);
        try {
            mService = AppServices.install(mContext).run().controller(MibService.class);

            await("the colour at the listener", () -> !colours.isEmpty());
            assertEquals("#FF8000", colours.get(0).getColourSRGB());
        } finally {
            client.releaseDataListener(listener);
        }
    }
}
