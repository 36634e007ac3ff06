package cz.quatano.android.oneapp.lib;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.text.emoji.EmojiCompat;
import android.support.text.emoji.bundled.BundledEmojiCompatConfig;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;

import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;
import cz.quatano.android.oneapp.addonlib.tools.utils.Fonts;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.game.GameClientImpl;
import cz.quatano.android.oneapp.lib.addon.AddonManager;
import cz.quatano.android.oneapp.lib.mib.AddonMibClientImpl;
import cz.quatano.android.oneapp.lib.mirrorlink.MirrorLinkApplication;
import cz.quatano.android.oneapp.lib.mirrorlink.MirrorLinkDisplayConnectionHandler;
import cz.quatano.android.oneapp.lib.server.AuthorizationManager;
import cz.quatano.android.oneapp.lib.server.skoda.CarTelemetryServerClient;
import cz.quatano.android.oneapp.lib.server.skoda.SdpAddonItemsServerClient;
import cz.quatano.android.oneapp.lib.server.skoda.SdpAddonServerClient;
import cz.quatano.android.oneapp.lib.service.RideResolver;
import cz.quatano.android.oneapp.lib.service.mib.MibService;
import cz.quatano.android.oneapp.lib.service.mib.MibServiceConnector;
import cz.quatano.android.oneapp.lib.utils.GtmAppListener;
import cz.quatano.android.oneapp.lib.utils.LoginReminderLock;
import cz.quatano.android.oneapp.lib.utils.UpdateReminderLock;
import cz.quatano.android.oneapp.lib.utils.cars.CarsUtils;
import cz.quatano.android.oneapp.lib.utils.telemetry.TelemetryUtils;
import cz.quatano.misc.application.ApplicationPauseStates;
import cz.quatano.misc.application.ApplicationResumeStates;

import java.util.concurrent.TimeUnit;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Abstract application base. Subclasses supply the addon manifests, the debug flag and the
 * HockeyApp settings. App-wide services are created once in onCreate() and reached through
 * getInstance().
 */
public abstract class App extends MirrorLinkApplication
{
    /**
     * Assigned as the first step of onCreate(); getInstance() returns null before that.
     */
    private static App sInstance;

    /**
     * Milliseconds. The GTM result callback fires no later than this after the load request.
     */
    private static final long GTM_INIT_TIMEOUT = 2000;

    private ActivityWatcher mActivityWatcher;
    private AddonManager mAddonManager;
    private RideResolver mRideSolver;

    private CarTelemetryServerClient mCarTelemetryServerClient;
    private SdpAddonServerClient mSdpAddonServerClient;
    private SdpAddonItemsServerClient mSdpAddonItemsServerClient;
    private CarsUtils mCarsUtils;
    private AuthorizationManager mAuthorizationManager;
    private MirrorLinkDisplayConnectionHandler mMlDisplayHandler;
    private MibServiceConnector mMibConnector;
    /**
     * Stays null until the GTM result callback runs, which happens asynchronously after onCreate()
     * returns.
     */
    private ContainerHolder mGtmContainerHolder;

    private SharedPreferences mSharedPreferences;

    private LoginReminderLock mReminderLock;
    private UpdateReminderLock mUpdateLock;


    /**
     * get app instance
     *
     * @return  instance
     */
    public static App getInstance()
    {
        return sInstance;
    }

    @Nullable
    public ContainerHolder getmGtmContainerHolder()
    {
        return mGtmContainerHolder;
    }

    @Override
    public void onCreate() {
        // Set before anything else so that the crash handler and the services built below can call
        // getInstance().
        sInstance = this;
        // Runs before super.onCreate(), so the GTM container load starts first.
        initGTM();

        // The handler in place at this point is captured so that debug builds can still hand
        // crashes to it.
        final Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(Thread thread,
                    Throwable throwable) {
                // In debug builds, or before the activity watcher exists, a crash reaches the
                // previous handler, or the process is killed if there is none. In other builds the
                // process is not ended; the app is restarted in its current mode.
                if (App.getInstance().isDebug() || mActivityWatcher == null) {
                    if (systemHandler != null) {
                        systemHandler.uncaughtException(thread, throwable);
                    }
                    else {
                        Log.e("APP", "Total application crash", throwable);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(-1);
                    }
                }
                else {
                    mActivityWatcher.restartAppInMode(mActivityWatcher.getMode());
                }
            }
        });

        // Called only after the crash handler is installed, so a crash inside the parent class's
        // start-up is also handled.
        super.onCreate();

        // Application services
        mAuthorizationManager = new AuthorizationManager(this);

        // Must be configured before any activity attaches its context, because BaseActivity wraps
        // every context with CalligraphyContextWrapper.
        CalligraphyConfig.initDefault(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath(Fonts.MEDIUM(this))
                        .setFontAttrId(R.attr.fontPath)
                        .build());

        mMibConnector = new MibServiceConnector(this);
        // The MIB client registers its counted listeners on each service the connector hands out.
        mMibConnector.registerListener(AddonMibClientImpl.getInstance(this));
        // The ActivityWatcher must exist before AddonManager and
        // MirrorLinkDisplayConnectionHandler, which both take it.
        mActivityWatcher = new ActivityWatcher(this);
        mAddonManager = new AddonManager(this, mActivityWatcher);
        // Must follow the creation of mAddonManager; without it initAddons() installs nothing.
        initAddons();

        mRideSolver = new RideResolver(this);

        mCarTelemetryServerClient = new CarTelemetryServerClient();
        mSdpAddonServerClient = new SdpAddonServerClient();
        mSdpAddonItemsServerClient  = new SdpAddonItemsServerClient();

        mCarsUtils = new CarsUtils();
        new TelemetryUtils();

        mMlDisplayHandler = new MirrorLinkDisplayConnectionHandler(this, mActivityWatcher);

        mReminderLock = LoginReminderLock.getInstance();
        mUpdateLock = UpdateReminderLock.getInstance();

        EmojiCompat.init(new BundledEmojiCompatConfig(getApplicationContext()));

        // Called only so the game client instance is created at start-up.
        GameClientImpl.getInstance();
    }

    /**
     * Resume and pause are mirrored: addons are notified and the MirrorLink display handler is
     * enabled on resume, then disabled on pause.
     */
    @Override
    protected void onApplicationResume(ApplicationResumeStates states) {
        super.onApplicationResume(states);
        mAddonManager.sendAddonsOnApplicationResume();
        mMlDisplayHandler.enable();
    }


    @Override
    protected void onApplicationPause(ApplicationPauseStates states) {
        super.onApplicationPause(states);
        mAddonManager.sendAddonsOnApplicationPause();
        mMlDisplayHandler.disable();
    }
    /**
     * load default GTM container
     */
    protected void initGTM()
    {
        TagManager tagManager = TagManager.getInstance(getApplicationContext());
        // Verbose GTM logging is on only in debug builds.
        tagManager.setVerboseLoggingEnabled(isDebug());

        final App app = this;
        // A saved or network container is preferred. The bundled raw container is the fallback.
        PendingResult<ContainerHolder> pending =
                tagManager.loadContainerPreferNonDefault(getString(R.string.gtm_container_id),
                        R.raw.gtm_default_container_binary);

        // The onResult method will be called as soon as one of the following happens:
        //     1. a saved container is loaded
        //     2. if there is no saved container, a network container is loaded
        //     3. the 2-second timeout occurs
        pending.setResultCallback(new ResultCallback<ContainerHolder>() {
            @Override
            public void onResult(ContainerHolder containerHolder) {
                app.mGtmContainerHolder = containerHolder;
            }
        }, GTM_INIT_TIMEOUT, TimeUnit.MILLISECONDS);
        // The listener instance is created right after the load request, without waiting for the
        // result.
        GtmAppListener.getInstance();
    }


    /**
     * Start the application again as a new process would (the host may keep this one): the sign-in
     * and the settings are read from the storage again, and the addons are created again, on the
     * main thread as at the start (callers may be a loader's or a crashed thread).
     */
    void restart()
    {
        ThreadUtils.runOnMainThreadBlocking(() -> {
            mAddonManager.destroy();
            mAuthorizationManager = new AuthorizationManager(this);
            mAddonManager = new AddonManager(this, mActivityWatcher);
            initAddons();
        }, null);
    }


    /**
     * init installed addons
     */
    public void initAddons()
    {
        // This method is public and may run before onCreate() creates the manager. In that case it
        // does nothing.
        if(mAddonManager != null) {
            mAddonManager.install(getAddons());
        }
    }


    //############################################################
    //## Abstract
    //############################################################


    /**
     * memory leaks watch
     *
     * @param instance      watch instance
     * @param referenceKey  watch reference key
     */
    public abstract void watchReferences(Object instance, @Nullable String referenceKey);

    /**
     * obtain app's addons
     *
     * @return Addon manifest
     */
    protected abstract AddonManifest[] getAddons();

    /**
     * obtain application's HockeyApp key
     * @return apikey if exists
     */
    @Nullable
    public abstract String getHockeyAppApiKey();

    /**
     * indicate app debug mode
     */
    public abstract boolean isDebug();

    /**
     * Automatic HockeyApp crashlog sending
     */
    public abstract boolean isHockeyAppAutoSend();

    /**
     * Automatic HockeyApp update check
     */
    public abstract boolean isHockeyAppUpdateCheck();


    //############################################################
    //## Object
    //############################################################

    /**
     * Obtain application's internal ActivityWatcher
     * @return {@link ActivityWatcher}
     */
    public ActivityWatcher getActivityWatcher() {
        return mActivityWatcher;
    }


    /**
     * Obtain application's internal AddonManager
     * @return {@link AddonManager}
     */
    public AddonManager getAddonManager() {
        return mAddonManager;
    }


    public CarTelemetryServerClient getCarTelemetryServerClient() {
        return mCarTelemetryServerClient;
    }

    public SdpAddonServerClient getSdpAddonServerClient(){
        return mSdpAddonServerClient;
    }

    public SdpAddonItemsServerClient getSdpAddonItemsServerClient() {
        return mSdpAddonItemsServerClient;
    }

    /**
     * Obtain application's internal RideSolver
     * @return {@link RideResolver}
     */
    public RideResolver getRideSolver() {
        return mRideSolver;
    }


    /**
     * Obtain application's default shared preferences, created lazily
     * @return {@link SharedPreferences}
     */
    public SharedPreferences getSharedPreferences()
    {
        // The preferences are looked up on the first call and the cached instance is returned
        // after that.
        if(mSharedPreferences == null)
        {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        }

        return mSharedPreferences;
    }


    /**
     * Obtain application's internal AuthorizationManager
     * @return {@link AuthorizationManager}
     */
    public AuthorizationManager getAuthorizationManager()
    {
        return mAuthorizationManager;
    }


    /**
     * Null when the connector currently holds no MIB service.
     */
    @Nullable
    public MibService getMibService()
    {
        return mMibConnector.getMibService();
    }


    /**
     * Listeners are kept by the MIB connector. Each registration should be paired with
     * unregisterServiceConnectorListener().
     */
    public void registerServiceConnectorListener(MibServiceConnector.ServiceChangedListener listener)
    {
        mMibConnector.registerListener(listener);
    }


    public void unregisterServiceConnectorListener(MibServiceConnector.ServiceChangedListener listener)
    {
        mMibConnector.unregisterListener(listener);
    }


}
