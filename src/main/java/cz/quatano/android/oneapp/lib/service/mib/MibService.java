/*
 * Runs the MIB client connection as an Android service that activities can bind to and that can
 * also be started as a foreground service. The client's callbacks drive the shared status. Each
 * state change updates the ongoing notification and is published on MibClientStateBus. While
 * connected, the service holds a partial wake lock. resolveStarted decides from two flags, the
 * stored background permission and the connection state, whether to keep the service started or to
 * stop it. The started state is mirrored into MibServiceConnector, so callers can reach the
 * service even when nothing is bound.
 */
package cz.quatano.android.oneapp.lib.service.mib;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.NotificationCompat;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientState.State;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.mib.MibClientStateBus;
import cz.quatano.android.oneapp.lib.mib.listener.MibDataListener;
import cz.quatano.android.oneapp.lib.receiver.HeartbeatReceiver;
import cz.quatano.android.oneapp.lib.server.AuthorizationManager;
import cz.quatano.misc.MiscUtils;
import cz.sellania.mibcm.MibClient;
import cz.sellania.mibcm.api.interfaces.MibClientInterface;
import cz.sellania.mibcm.api.interfaces.MibClientStateListener;
import cz.sellania.mibcm.data.mib.function.FunctionResultCallback;
import cz.sellania.mibcm.data.mib.function.params.BaseFunctionParams;
import cz.sellania.mibcm.internal.module.service.ServiceType;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class MibService extends Service implements MibClientStateListener, AuthorizationManager.SettingsChangeListener {
    /*
     * Timeout after which the start WakeLock is released automatically
     */
    private static final long START_WAKE_LOCK_TIMEOUT = TimeUnit.SECONDS.toMillis(10);

    private static final String NOTIFICATION_CHANNEL_ID = "mib";

    private static final String WAKE_LOCK_TAG = "oneapp:ServiceWakeLock";
    private static final String START_WAKE_LOCK_TAG = "oneapp:ServiceStartWakeLock";

    /**
     * Returned from onBind so in-process clients can get this instance.
     */
    private final MIBServiceBinder mBinder = new MIBServiceBinder();
    @Nullable
    private MibClientInterface mMibClient;
    private NotificationManager mNotificationManager;
    @StringRes
    private int mNotificationString = R.string.mib_connecting;
    /**
     * While true, resolveStarted keeps the service started even without a connection.
     */
    private boolean mStartedForever;
    /**
     * True only between a connected() callback and the next disconnected().
     */
    private boolean mMibConnected;
    /**
     * True from onStartCommand until resolveStarted stops the service. It decides whether the
     * notification is refreshed and whether unbinding releases the client.
     */
    private boolean mStartedService;
    @Nullable
    private static PowerManager.WakeLock sStartWakeLock;
    @Nullable
    private PowerManager.WakeLock mWakeLock;

    /**
     * Covers three cases. With background allowed and not running, it takes the lock and starts
     * the service. When already running, it only takes the lock, whatever the setting. With
     * background off and nothing running, it does nothing.
     */
    public static void startIfForever(Context context) {
        boolean startedForeverEnabled = MibBackgroundUtils.isMibBackgroundAllowed();
        boolean alreadyRunning = MiscUtils.isServiceRunning(context, MibService.class.getName());
        if (startedForeverEnabled || alreadyRunning) {
            acquireStartWakeLock(context);
            if (!alreadyRunning) {
                // Only start if not already started
                startSelf(context);
            }
        }
    }

    private static void acquireStartWakeLock(Context context) {
        context = context.getApplicationContext();
        /*
         * Keep the device awake for a limited time while the service is being
         * started in the background. The wake lock is created once and reused.
         */
        if (sStartWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                sStartWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, START_WAKE_LOCK_TAG);
                sStartWakeLock.acquire(START_WAKE_LOCK_TIMEOUT);
            } else {
                Timber.e("Could not access power manager");
            }
        } else {
            sStartWakeLock.acquire(START_WAKE_LOCK_TIMEOUT);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Set state before it is set by callbacks
        setStartedService(false);
        // If mib background is started forever
        mStartedForever = MibBackgroundUtils.isMibBackgroundAllowed();
        // Set default state to disconnected
        mMibConnected = false;
        // With mMibConnected false this reaches resolveStarted. If background running is off,
        // stopSelf is called right after creation, which leaves a bound service alive. If it is
        // on, startSelf and the heartbeat are started.
        disconnected();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // start mib connection before the service is marked started, so the connector's listeners
        // find the client when they register on the service
        connectMib();
        // Publishes this instance to MibServiceConnector, which notifies its listeners if the
        // service it exposes changes.
        setStartedService(true);
        // start foreground service immediately
        startForeground(R.id.mib_service_notification, getForegroundNotification());
        // The intent is not read here, so a sticky restart that passes a null intent takes the
        // same path.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // destroySelf ends in disconnected() and so in resolveStarted. When background running is
        // allowed, that issues startSelf again.
        destroySelf();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // connectMib creates the client only once, so binding to an already started service reuses
        // its connection.
        connectMib();
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent unused) {
        // Don't release mib if service has been started manually
        if (!isStartedService()) {
            disconnectMib();
        }
        // Returning false means onRebind is never called, so every later bind goes through onBind
        // and connectMib again.
        return false;
    }

    /**
     * Connects only when app settings are complete. Otherwise the registered settings listener
     * calls back here through onSettingsChanged once they change.
     */
    private void connectMib() {
        if (mMibClient == null) {
            mMibClient = new MibClient(getApplicationContext());
            mMibClient.addMibClientStateListener(this);
        }
        App.getInstance().getAuthorizationManager().registerListener(this);
        if (App.getInstance().getAuthorizationManager().getAppSettings().isComplete()) {
            mMibClient.connect();
        }
    }

    /**
     * Dropping the reference makes the next connectMib build a fresh client. Data listeners added
     * to the old client are not carried over, and registerMibListener and callMibFunction do
     * nothing in the meantime.
     */
    private void disconnectMib() {
        App.getInstance().getAuthorizationManager().unregisterListener(this);
        if (mMibClient != null) {
            mMibClient.disconnect();
            mMibClient.release();
            mMibClient = null;
        }
    }

    public void destroySelf() {
        disconnectMib();
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        disconnected();
    }

    @Override
    public void discovering() {
        updateNotification(R.string.mib_discovering);
        MibClientStateBus.getInstance().notify(new ClientState(State.DISCOVERING));
    }

    @Override
    public void connectionServiceSelected(ServiceType serviceType) {
        // Only logs which connection service type was chosen.
        Timber.d(serviceType.name());
    }

    @Override
    public void connected() {
        // Set before resolveStarted so the service stays started even with background running off,
        // and no heartbeat is started.
        mMibConnected = true;
        resolveStarted();
        // The wake lock is created on the first connection and reused afterwards. disconnected()
        // releases it if it is held.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
                mWakeLock.acquire();
            } else {
                Timber.e("Could not access power manager");
            }
        } else {
            mWakeLock.acquire();
        }
        updateNotification(R.string.mib_connected);
        MibClientStateBus.getInstance().notify(new ClientState(State.CONNECTED));
    }

    @Override
    public void disconnected() {
        // Status and bus event go out before resolveStarted, which may stop the service. With
        // background running on, the heartbeat is started instead.
        mMibConnected = false;
        updateNotification(R.string.mib_disconnected);
        MibClientStateBus.getInstance().notify(new ClientState(State.DISCONNECTED));
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        resolveStarted();
    }

    @Override
    public void connectionUnstable() {
        updateNotification(R.string.mib_connection_unstable);
        MibClientStateBus.getInstance().notify(new ClientState(State.CONNECTION_UNSTABLE));
    }

    @Override
    public void connecting() {
        updateNotification(R.string.mib_connecting);
        MibClientStateBus.getInstance().notify(new ClientState(State.CONNECTING));
    }

    /**
     * Update the status shown in the foreground notification. The notification is only
     * refreshed when the status changes and the service has been started.
     */
    private void updateNotification(@StringRes int status) {
        // The new status is stored even while not started, so a later startForeground shows it. A
        // repeated status, such as two connecting() calls, posts nothing the second time.
        if (status != mNotificationString) {
            mNotificationString = status;
            // Only show foreground notification for started service
            if (isStartedService()) {
                mNotificationManager.notify(R.id.mib_service_notification, getForegroundNotification());
            }
        }
    }

    /**
     * Build a foreground notification to show to the user
     */
    private Notification getForegroundNotification() {
        Intent intent = new Intent(this, SafeNotificationTargetActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every build reuse the same pending intent.
        PendingIntent openIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(mNotificationString))
                .setContentText(getString(R.string.mib_notification_text))
                .setOngoing(true)
                .setShowWhen(false)
                .setColor(getResources().getColor(R.color.grass))
                .setContentIntent(openIntent);

        // The channel is created on every build. Re-creating a channel with the same id does not
        // duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // create channel
            createNotificationChannel();
            // add channel id to notification
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        // Return the built notification
        return builder.build();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        // The user-visible name of the channel.
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
        // Low importance shows the notification without a sound.
        mNotificationManager.createNotificationChannel(channel);
    }

    /**
     * Does nothing while no client exists. Listeners must register again after disconnectMib,
     * because a new client starts with none.
     */
    public void registerMibListener(MibDataListener mibDataListener) {
        if (mMibClient != null) {
            mMibClient.addDataListener(mibDataListener);
        }
    }

    public void unregisterMibListener(MibDataListener mibDataListener) {
        if (mMibClient != null) {
            mMibClient.removeDataListener(mibDataListener);
        }
    }

    /**
     * Forwards the call only when a client exists and the last bus state is CONNECTED or
     * CONNECTION_UNSTABLE. It returns false otherwise, for example while CONNECTING or before any
     * state has been published.
     */
    public boolean callMibFunction(BaseFunctionParams params, FunctionResultCallback<?> callback) {
        ClientState state = MibClientStateBus.getInstance().getLastData();
        if (mMibClient != null && state != null
                && (state.state == State.CONNECTED || state.state == State.CONNECTION_UNSTABLE)) {
            mMibClient.functionCall(params, callback);
            return true;
        }
        return false;
    }

    @Override
    public void onSettingsChanged(boolean completed) {
        // On settings changed, try to connect mib
        connectMib();
    }

    /**
     * Turning this off while disconnected stops the service at once. While connected, the service
     * keeps running until disconnected().
     */
    public void setStartedForever(boolean enabled) {
        mStartedForever = enabled;
        resolveStarted();
    }

    /**
     * Examples: forever false and disconnected stops everything. Forever true and disconnected
     * keeps it started and runs the heartbeat. Connected keeps it started and leaves the heartbeat
     * as it is.
     */
    private void resolveStarted() {
        // Stop the service if there is a reason to do so
        if (!mStartedForever && !mMibConnected) {
            // Cleared before stopSelf so the connector drops this instance and notification
            // refreshes stop.
            setStartedService(false);
            HeartbeatReceiver.stopHeartbeat(getApplicationContext());
            stopForeground(true); // Remove foreground notification
            stopSelf();
        } else {
            // Start service, just in case it has been stopped
            startSelf(this);
            if (!mMibConnected) {
                // If mib is not connected, start heartbeat receiver
                HeartbeatReceiver.startHeartbeat(getApplicationContext());
            }
        }
    }

    /**
     * On Oreo and later the started service must call startForeground, which onStartCommand does
     * at once. If the service is already running, this only delivers another onStartCommand.
     */
    private static void startSelf(Context context) {
        Intent intent = new Intent(context, MibService.class);
        // Run startService with as foreground service (on Oreo)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    private void setStartedService(boolean startedService) {
        mStartedService = startedService;
        // The connector receives this instance or null and notifies its listeners only when the
        // service it exposes changes.
        MibServiceConnector.getInstance().setStartedService(isStartedService() ? this : null);
    }

    public boolean isStartedService() {
        return mStartedService;
    }

    /**
     * Hands out the service instance directly, so it works only for clients in the same process.
     */
    public class MIBServiceBinder extends Binder {
        public MibService getService() {
            return MibService.this;
        }
    }
}
