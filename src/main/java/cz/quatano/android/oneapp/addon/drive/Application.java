/*
 * Holds the drive add-on's application state. onCreate publishes the object as a static instance,
 * then sets up the event bus, the data services and the preferences, and registers for client
 * state changes. Foreground and application-mode changes are posted to the RxBus. In auto mode,
 * the settings handler is registered. In auto mode it also watches ride entries while the client
 * is connected and releases that observer on disconnect. Access to the toaster is synchronized on
 * this object.
 */
package cz.quatano.android.oneapp.addon.drive;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.drive.service.MibDataService;
import cz.quatano.android.oneapp.addon.drive.settings.auto.DriveAutoSettingsHandler;
import cz.quatano.android.oneapp.addon.drive.settings.auto.DriveInfoAutoObserver;
import cz.quatano.android.oneapp.addon.drive.sync.Toaster;
import cz.quatano.android.oneapp.addon.drive.util.DriveCostUtils;
import cz.quatano.android.oneapp.addon.drive.util.RxBus;
import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.tools.ApplicationMode;
import cz.quatano.android.oneapp.mycar.util.AutoGaugeSettingsMibDataService;

public class Application extends AddonApplication implements ClientStateListener {

    // Shared Preferences
    public static final String SP_KEY_CHECKED_SETTINGS_ITEM = "checkedSettItem";

    public static final String APPLICATION_ID = "cz.quatano.android.oneapp.addon.drive";

    /**
     * Set at the start of onCreate; getInstance returns null before then.
     */
    private static Application sInstance;

    private SharedPreferences mPreferences;
    private Toaster mToaster;
    private MibDataService mMibDataService;
    private DriveCostUtils mDriveCostutils;
    /**
     * Created lazily by getRxBusSingleton, so the callbacks below get a bus even if they run
     * before onCreate.
     */
    private RxBus bus;
    private AutoGaugeSettingsMibDataService mAutoGaugeSettingsMibDataService;
    private DriveAutoSettingsHandler autoSettingsHandler;
    private DriveInfoAutoObserver observer;
    /**
     * True when the addon is in the foreground
     */
    private boolean isOnForeground;

    public Application(Context context, AddonApplicationHelper helper, cz.quatano.android.oneapp.addonlib.manifest.AddonManifest manifest) {
        super(context, helper, manifest);
    }

    public static Application getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        // Must come first, because getInstance() is called further down in this method.
        sInstance = this;
        // check if RxBus needs to be initialized
        getRxBusSingleton();
        mMibDataService = new MibDataService(getApplicationContext());
        // The preference file is named after this class and opened in private mode;
        // getAppSharedPreferences opens the same file.
        mPreferences = getSharedPreferences(Application.class.getName(), Context.MODE_PRIVATE);
        mDriveCostutils = DriveCostUtils.getInstance();
        mAutoGaugeSettingsMibDataService = new AutoGaugeSettingsMibDataService();
        // getInstance() is this object here, since it was assigned above.
        getInstance().getMibDataClient().addClientStateListener(this);
        if (ApplicationMode.AUTO == getApplicationMode()) {
            checkAutoSettings();
        }
    }

    @Override
    public void onForegroundChanged(boolean isOnForeground) {
        this.isOnForeground = isOnForeground;
        // Subscribers get a ForegroundChange carrying the new state. The field is updated first,
        // so isOnForeground() already matches the event.
        getRxBusSingleton().notify(new ForegroundChange(isOnForeground));
    }

    @Override
    public void onApplicationModeChanged(ApplicationMode applicationMode) {
        getRxBusSingleton().notify(applicationMode);
        // Entering auto mode registers the settings items; any other mode unregisters them.
        checkAutoSettings();
    }

    public RxBus getRxBusSingleton() {
        if (bus == null) {
            bus = new RxBus();
        }

        return bus;
    }

    /**
     * Returns null until onCreate runs, unlike getAppSharedPreferences, which opens the file on
     * demand.
     */
    public SharedPreferences getSharedPreferences() {
        return mPreferences;
    }

    public boolean isOnForeground() {
        return isOnForeground;
    }

    public SharedPreferences getAppSharedPreferences() {
        if (mPreferences == null) {
            mPreferences = getSharedPreferences(Application.class.getName(), Context.MODE_PRIVATE);
        }

        return mPreferences;
    }

    /**
     * Synchronized on this object, like setToaster and hideToaster, so a check and a clear on
     * different threads don't interleave.
     */
    public synchronized boolean isToaster() {
        return mToaster != null;
    }

    /**
     * Set Toaster widget
     *
     * @param toaster toaster to set, or null to clear it
     */
    public synchronized void setToaster(Toaster toaster) {
        mToaster = toaster;
    }

    /**
     * The toaster reference is cleared even when it was already null.
     */
    public synchronized void hideToaster(boolean animation) {
        if (mToaster != null) {
            mToaster.hide(animation);
        }
        setToaster(null);
    }

    /**
     * Registers the ride observer when connected in auto mode and releases it on disconnect.
     *
     * @param clientState new state of the client
     */
    @Override
    public void onStateChanged(ClientState clientState) {
        switch (clientState.state) {
            case DISCONNECTED:
                // stopAll runs before the observer is unregistered. The field is then set to null,
                // so a second DISCONNECTED does nothing.
                if (observer != null) {
                    observer.stopAll();
                    getContentResolver().unregisterContentObserver(observer);
                    observer = null;
                }
                break;
            case CONNECTED:
                // The ride observer is only created in auto mode. new Handler() binds to the
                // looper of the thread that calls onStateChanged.
                if (ApplicationMode.AUTO == getApplicationMode()) {
                    observer = new DriveInfoAutoObserver(new Handler(), this);
                    getContentResolver().registerContentObserver(RideEntry.CONTENT_URI, true, observer);
                }
                break;
        }
    }

    /**
     * Idempotent: the handler is fetched and registered once while in auto mode, and it is
     * unregistered and released once mode leaves auto.
     */
    private void checkAutoSettings() {
        if (ApplicationMode.AUTO == getApplicationMode()) {
            if (autoSettingsHandler == null) {
                autoSettingsHandler = DriveAutoSettingsHandler.getInstance();
                autoSettingsHandler.registerSettingsItems();
            }
        } else {
            if (autoSettingsHandler != null) {
                autoSettingsHandler.unregister();
                autoSettingsHandler = null;
            }
        }
    }

    /**
     * Event notifying about a change of the foreground state.
     */
    public class ForegroundChange {
        /**
         * ForegroundChange is a non-static inner class, so each event holds a reference to the
         * Application that created it.
         */
        public boolean mIsOnForeground;

        public ForegroundChange(boolean isOnForeground) {
            mIsOnForeground = isOnForeground;
        }
    }
}
