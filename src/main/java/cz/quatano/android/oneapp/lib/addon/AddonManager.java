/*
 * Keeps the list of installed addon manifests and wires each one into the host app. Installing a
 * manifest registers it with three screen managers and two widget managers, enables its Android
 * components, calls its application's onCreate and sends a local broadcast; uninstalling undoes
 * these steps in the opposite direction. startScreen requests from addons are routed by the
 * current ActivityWatcher mode to the matching screen manager and then to the foreground activity,
 * or to a newly launched one. App state changes are pushed to every installed addon, and sync jobs
 * are run over a copy of the list. The instance lock guards the manifest list, and the constructor
 * installs the mandatory addons before any other call can happen.
 */
package cz.quatano.android.oneapp.lib.addon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.mirrorlink.lib.MirrorLinkApplicationContext;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.screen.AddonFullscreenDialog;
import cz.quatano.android.oneapp.addonlib.tools.ApplicationMode;
import cz.quatano.android.oneapp.addonlib.tools.server.ServerDataClient;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.SyncJob;
import cz.quatano.android.oneapp.addonlib.tools.utils.WhateverUtils;
import cz.quatano.android.oneapp.lib.ActivityWatcher;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.activity.app.DrawerActivity;
import cz.quatano.android.oneapp.lib.activity.auto.AutoActivity;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.SettingsAddonManifest;
import cz.quatano.android.oneapp.lib.addon.builtin.signals.SignalsAddonManifest;
import cz.quatano.android.oneapp.lib.addon.component.screen.AppScreenComponent;
import cz.quatano.android.oneapp.lib.addon.component.screen.AutoScreenComponent;
import cz.quatano.android.oneapp.lib.addon.component.screen.CarScreenComponent;
import cz.quatano.android.oneapp.lib.addon.component.screen.ScreenComponent;
import cz.quatano.android.oneapp.lib.addon.manager.screen.AppScreenManager;
import cz.quatano.android.oneapp.lib.addon.manager.screen.AutoScreenManager;
import cz.quatano.android.oneapp.lib.addon.manager.screen.CarScreenManager;
import cz.quatano.android.oneapp.lib.addon.manager.screen.ScreenManager;
import cz.quatano.android.oneapp.lib.addon.manager.widget.BigWidgetManager;
import cz.quatano.android.oneapp.lib.addon.manager.widget.SmallWidgetManager;
import cz.quatano.android.oneapp.lib.addon.proxy.ProxyFullscreenDialog;
import cz.quatano.android.oneapp.lib.mib.AddonMibClientImpl;
import cz.quatano.android.oneapp.lib.server.AddonServerDataClientAdapter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import timber.log.Timber;

/**
 * Addon Manager.
 * <p>
 * Addon manager is responsible for adding / removing addons and call desired
 * listeners on activities (when starting new screen).
 * <p>
 *
 * Also sends application state changes to {@link AddonApplication}
 * instances and forwards calls from addons to application
 */
public class AddonManager implements AddonApplication.AddonApplicationHelper {

    /**
     * Broadcast when addon is initialized ({@link AddonApplication#onCreate()} was called)
     */
    public static final String ADDON_INITIALIZED_BROADCAST   = "cz.quatano.android.oneapp.addonhostlib.ADDON_INITIALIZED";

    /**
     * Broadcast when addon is released
     */
    public static final String ADDON_RELEASED_BROADCAST   = "cz.quatano.android.oneapp.addonhostlib.ADDON_RELEASED";
    /**
     * Key under which both broadcasts carry the addon id, so receivers can tell which addon was
     * initialized or released.
     */
    public static final String EXTRA_ADDON_ID = "addonId";

    /**
     * Installed by every constructor call and refused by uninstall(), matched by addon id. Because
     * the array is static, all AddonManager instances share these same manifest objects; destroy()
     * bypasses the check and removes them too.
     */
    private static final AddonManifest[] MANDATORY_ADDONS = {
            new SettingsAddonManifest(),
            new SignalsAddonManifest(),
    };

    /**
     * Installed manifests in install order, which is also the order addons receive callbacks and
     * sync jobs. installAddon, uninstallAddon and callOnInstalledAddonApplications change or read
     * it under the instance lock, and runSyncJobs copies it under that lock.
     */
    private final ArrayList<AddonManifest>                      mAddonManifests;
    private final MirrorLinkApplicationContext                   mContext;
    private final ActivityWatcher                               mActivityWatcher;
    /**
     * One ServerDataClient per addon id, created lazily by getServerDataClient; uninstalling an
     * addon leaves its entry in place.
     */
    private final Hashtable<String, ServerDataClient>  mServerDataClients;

    /**
     * Each manager keeps its own registrations per manifest; startScreen picks one of these three
     * according to the current mode.
     */
    private final CarScreenManager mCarScreenManager;
    private final AppScreenManager mAppScreenManager;
    private final AutoScreenManager mAutoScreenManager;

    private final SmallWidgetManager mSmallWidgetManager;
    private final BigWidgetManager mBigWidgetManager;

    /**
     * All fields are assigned before install(MANDATORY_ADDONS) because installAddon uses the
     * managers and mContext. The mandatory addons' onCreate therefore runs, with this as their
     * helper, before the constructor returns. The list of failed installs is not checked, so
     * construction completes either way.
     */
    public AddonManager(MirrorLinkApplicationContext context,
                        ActivityWatcher activityWatcher) {
        mContext = context;
        mActivityWatcher = activityWatcher;
        mAddonManifests = new ArrayList<>();
        mServerDataClients = new Hashtable<>();

        mCarScreenManager = new CarScreenManager();
        mAppScreenManager = new AppScreenManager();
        mAutoScreenManager = new AutoScreenManager();
        mBigWidgetManager = new BigWidgetManager();
        mSmallWidgetManager = new SmallWidgetManager();

        install(MANDATORY_ADDONS);
    }


    /**
     * Tells every installed addon it moved to the foreground, in install order, while holding the
     * manager's lock.
     */
    public void sendAddonsOnApplicationResume() {
        callOnInstalledAddonApplications(new CallOnAddonApplication() {
            @Override
            public void call(AddonApplication application) {
                application.foregroundChanged(true);
            }
        });
    }

    /**
     * Same as the resume call, but with false so addons learn the app left the foreground.
     */
    public void sendAddonsOnApplicationPause() {
        callOnInstalledAddonApplications(new CallOnAddonApplication() {
            @Override
            public void call(AddonApplication application) {
                application.foregroundChanged(false);
            }
        });
    }

    /**
     * mode is final so the anonymous callback can capture it; each addon receives the same value.
     */
    public void sendAddonsOnApplicationModeChange(final ApplicationMode mode) {
        callOnInstalledAddonApplications(new CallOnAddonApplication() {
            @Override
            public void call(AddonApplication application) {
                application.applicationModeChanged(mode);
            }
        });
    }

    /**
     * Forwards the new cellular permission to each addon; isCellularAllowed reads the stored
     * setting separately.
     */
    public void sendAddonsOnCellularAllowChange(final boolean cellularAllow) {
        callOnInstalledAddonApplications(new CallOnAddonApplication() {
            @Override
            public void call(AddonApplication application) {
                application.onCellularAllowChange(cellularAllow);
            }
        });
    }

    /**
     * Lets the four send methods share one locked loop, differing only in the call made on each
     * addon application.
     */
    private interface CallOnAddonApplication {
        void call(AddonApplication application);
    }

    /**
     * Synchronized so an install or uninstall cannot change mAddonManifests during the loop.
     * getAddonApplication is asked again for every call, always with this as helper. An exception
     * from one addon ends the loop, and later addons are not called.
     */
    private synchronized void callOnInstalledAddonApplications(
        final CallOnAddonApplication callObj) {
        for (AddonManifest manifest : mAddonManifests) {
            final AddonApplication application = manifest.getAddonApplication(mContext, this);
            callObj.call(application);
        }
    }

    /**
     * Returns false for a duplicate id or when any manager rejects the manifest, and true after
     * the addon is listed, enabled, created and announced.
     */
    private synchronized boolean installAddon(AddonManifest manifest) {

        // you have already register same Addon
        for (AddonManifest mf : mAddonManifests) {
            // Duplicates are detected by id, not by instance, so a second manifest object with an
            // already installed id is rejected here.
            if (mf.getAddonId().equals(manifest.getAddonId())) {
                Timber.d("Already installed Addon %s", manifest.getAddonId());
                return false;
            }
        }

        // register all screens and return false if any does not work
        if (!mCarScreenManager.register(manifest)
                || !mAppScreenManager.register(manifest)
                || !mAutoScreenManager.register(manifest)
                || !mBigWidgetManager.register(manifest)
                || !mSmallWidgetManager.register(manifest)) {
            // Because of the short-circuit, managers after the one that failed are never called.
            // uninstallAddon unregisters from all five, which rolls back any partial registration,
            // and it also disables components and sends a released broadcast for this manifest.
            // The lock is reentrant, so the nested synchronized call does not block.
            uninstallAddon(manifest, false);
            return false;
        }

        // add to list
        mAddonManifests.add(manifest);

        // enable all components
        ComponentName[] components = manifest.getAddonComponents(mContext);
        // A null array means the addon has no components to enable. DONT_KILL_APP keeps the
        // running process alive while a component's state changes.
        if (components != null) {
            for (ComponentName component : components) {
                mContext.getPackageManager().setComponentEnabledSetting(component,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
            }
        }

        // call create
        manifest.getAddonApplication(mContext, this).onCreate();

        // notify app, that addon is created
        Intent intent = new Intent(ADDON_INITIALIZED_BROADCAST);
        // Sent only after onCreate, so a receiver reacting to it finds the addon already
        // initialized; LocalBroadcastManager delivers only within this process.
        intent.putExtra(EXTRA_ADDON_ID, manifest.getAddonId());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        return true;
    }

    /**
     * Start addon screen matching the intent in the current application mode
     */
    @Override
    public void startScreen(Intent intent) {
        // An explicit component class name takes precedence over the action. For example, an
        // intent with component class "x.FooScreen" and action "A" is resolved as "x.FooScreen".
        String action ;
        if (intent.getComponent() != null && !TextUtils.isEmpty(intent.getComponent().getClassName())) {
            action = intent.getComponent().getClassName();
        } else {
            action = intent.getAction();
        }

        // A null or empty result is only logged, and no screen is started.
        if (!TextUtils.isEmpty(action)) {

            // The mode from ActivityWatcher selects the screen manager. Any mode not listed falls
            // to default and is ignored.
            switch (mActivityWatcher.getMode()) {
                case APP:
                    resolveScreenByAction(mAppScreenManager, action, intent);
                    break;
                case CAR:
                    // use car widget on mirror link
                    if (action.equals("screen_widget") && intent.getExtras() != null) {
                        focusWidget(intent.getStringExtra("screen_widget"));

                    } else {
                        resolveScreenByAction(mCarScreenManager, action, intent);
                    }
                    break;
                case AUTO:
                    resolveScreenByAction(mAutoScreenManager, action, intent);
                    break;
                default:
                    break;
            }

        } else {
            Timber.e("No Intent action in startScreen()");
        }
    }

    /**
     * Looks up the components registered for the action and starts the first match, whether one or
     * several are found. A null or empty result is only logged.
     */
    private <C extends ScreenComponent> void resolveScreenByAction(
            ScreenManager<?, C> screenManager, String action, Intent intent) {

        List<C> components = screenManager.findComponents(action);
        if (components != null && !components.isEmpty()) {
            if (components.size() > 1) {
                startScreen(intent, components.get(0));
            } else {
                startScreen(intent, components.get(0));
            }
        } else {
            Timber.e("No screen found for action: %s", action);
        }
    }

    /**
     * Dispatches on the component's runtime type. A component of any other type starts nothing.
     */
    private void startScreen(Intent intent, ScreenComponent component) {
        if (component instanceof AppScreenComponent) {
            startAppScreen(intent, (AppScreenComponent) component);

        } else if (component instanceof CarScreenComponent) {
            startCarScreen(intent, (CarScreenComponent) component);

        } else if (component instanceof AutoScreenComponent) {
            startAutoScreen(intent, (AutoScreenComponent) component);
        }
    }

    /**
     * There are three cases. An active DrawerActivity swaps the screen in place. Any other
     * foreground activity launches the drawer activity from its own context. With no activity at
     * all, the launch goes through the application context.
     */
    private void startAppScreen(Intent intent, AppScreenComponent component) {
        Context context = mActivityWatcher.getActiveActivity();

        // if drawer is active, than start screen
        if (null != context && context instanceof DrawerActivity) {
            ((DrawerActivity) context).replaceAddonScreen(component, intent);

        } else {
            Intent appScreenIntent = DrawerActivity.createDrawerActivityAddonScreenIntent(mContext,
                    component.getScreenClass().getName(), intent);

            // if there is any activity, than start screen (this activity is not drawer)
            if (null != context) {
                context.startActivity(appScreenIntent);
            }
            // there is no activity in foreground
            else {
                // Starting an activity from a non-activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                appScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(appScreenIntent);
            }
        }
    }

    /**
     * Mirrors startAppScreen for car mode, but passes only the screen class name and the original
     * intent to CarActivity.
     */
    private void startCarScreen(Intent intent, CarScreenComponent component) {
        Context context = mActivityWatcher.getActiveActivity();

        if (null != context && context instanceof CarActivity) {
            ((CarActivity) context).showApplicationFragment(component
                    .getScreenClass().getName(), intent);

        } else {
            Intent carScreenIntent = CarActivity.createCarActivityAddonScreenIntent(mContext,
                    component.getScreenClass().getName(), intent);

            if (null != context) {
                context.startActivity(carScreenIntent);
            } else {
                carScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(carScreenIntent);
            }
        }
    }

    /**
     * Acts only when an AutoActivity is in front; otherwise the request is dropped without
     * launching anything.
     */
    private void startAutoScreen(Intent intent, AutoScreenComponent component) {
        Context context = mActivityWatcher.getActiveActivity();

        // if there is an auto activity, than start screen
        if (null != context && context instanceof AutoActivity) {
            ((AutoActivity) context).replaceAddonScreen(component, intent);

        }
    }

    /**
     * Focuses a widget by class name in car mode, either inside the running CarActivity or by
     * launching a new one.
     */
    private void focusWidget(String widgetClassName) {

        Context context = mActivityWatcher.getActiveActivity();

        // if there is a car app, than focus widget
        if (null != context && context instanceof CarActivity) {

            // setIntent must come before onWidgetCommand, because onWidgetCommand runs after the
            // activity's intent has been replaced with this widget intent.
            Intent carScreenIntent = CarActivity.createCarActivityWidgetIntent(context, widgetClassName);
            ((CarActivity) context).setIntent(carScreenIntent);
            ((CarActivity) context).onWidgetCommand();

        } else {
            // Used when anything other than a CarActivity is in front, or nothing is, so
            // CarActivity is always launched fresh in a new task from the application context.
            Intent carScreenIntent = CarActivity
                    .createCarActivityWidgetIntent(mContext, widgetClassName);
            carScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(carScreenIntent);
        }
    }

    @Override
    public MibClient getMibDataClient() {
        // Every addon gets the client that AddonMibClientImpl.getInstance returns for this
        // context.
        return AddonMibClientImpl.getInstance(mContext);
    }

    @Override
    public ServerDataClient getServerDataClient(String addonId) {
        // Locking the map makes the check and put one step, so two threads asking for the same id
        // get the same adapter. With Hashtable's per-call locking alone, both could see the key
        // missing and each create one.
        synchronized (mServerDataClients) {
            if (!mServerDataClients.containsKey(addonId)) {
                mServerDataClients.put(addonId, new AddonServerDataClientAdapter(addonId));
            }
            return mServerDataClients.get(addonId);
        }
    }

    @Override
    public MirrorLinkApplicationContext getMirrorLinkApplicationContext() {
        return mContext;
    }

    @Override
    public boolean showFullscreenDialog(@NonNull Class<? extends AddonFullscreenDialog> dialogFactoryClass,
            Bundle dialogArgs, @Nullable String tag) {
        // The dialog is wrapped by class name and arguments into a proxy fragment.
        ProxyFullscreenDialog factory = ProxyFullscreenDialog.getInstance(dialogFactoryClass.getName(), dialogArgs);
        // A null tag defaults to the dialog class name, so findFullscreenFragment with that name
        // finds it later. For example, a null tag for class com.a.MyDialog gives the tag
        // "com.a.MyDialog".
        return mActivityWatcher.showFullscreenFragment(factory,
                tag != null ? tag : dialogFactoryClass.getName());
    }

    @Override
    public boolean showFullscreenFragment(Fragment fragment, @Nullable String tag) {
        // Shows and hides go through ActivityWatcher, which returns the boolean result.
        return mActivityWatcher.showFullscreenFragment(fragment, tag);
    }

    @Override
    public boolean hideFullscreenFragment(Fragment fragment) {
        return mActivityWatcher.hideFullscreenFragment(fragment);
    }

    @Override
    @Nullable
    public Fragment findFullscreenFragment(String tag) {
        return mActivityWatcher.getFullscreenFragment(tag);
    }

    @Override
    public void requestPermissions(String[] permission, @Nullable String tag, int requestCode,
            ActivityCompat.OnRequestPermissionsResultCallback callback) {
        // The callback receives the permission result for requestCode; ActivityWatcher handles the
        // request itself.
        mActivityWatcher.requestPermissions(permission, tag, requestCode, callback);
    }

    @Override
    public AppUnitEnum getUnits() {
        // Read from the App singleton's settings on each call and not cached, so addons always see
        // the current user setting.
        return App.getInstance().getAuthorizationManager().getAppSettings().getUnit();
    }

    @Override
    public AppTemperatureUnit getTemperatureUnits() {
        return App.getInstance().getAuthorizationManager().getAppSettings().getTemperature();
    }

    @Override
    public Currency getCurrency() {
        return App.getInstance().getAuthorizationManager().getAppSettings().getCurrency();
    }

    @Override
    public long getApplicationFirstStartTime() {
        return App.getInstance().getAuthorizationManager().getAppSettings().getFirstTimeRun();
    }

    @Override
    public void onError(@Nullable Throwable tr, String msg, Object... param) {
        // msg is a Timber format string filled from param; the throwable, when present, is logged
        // with it.
        if (null == tr) {
            Timber.e(msg, param);
        } else {
            Timber.e(tr, msg, param);
        }
    }

    @Override
    public boolean isCellularAllowed() {
        return App.getInstance().getAuthorizationManager().getAppSettings().isCellularOn();
    }

    public AddonManifest[] getInstalledAddons() {
        // Returns a new array in install order; changing the array does not change the installed
        // list.
        return mAddonManifests.toArray(new AddonManifest[mAddonManifests
                .size()]);
    }

    /**
     * These getters return the live managers, not copies.
     */
    public CarScreenManager getCarScreenManager() {
        return mCarScreenManager;
    }

    public AppScreenManager getAppScreenManager() {
        return mAppScreenManager;
    }

    public AutoScreenManager getAutoScreenManager() {
        return mAutoScreenManager;
    }

    public BigWidgetManager getBigWidgetManager() {
        return mBigWidgetManager;
    }

    public SmallWidgetManager getSmallWidgetManager() {
        return mSmallWidgetManager;
    }

    /**
     * Runs sync jobs for all installed addons.
     * <p>
     *
     * Get ALL {@link SyncJob} classes from {@link AddonManifest} and synchronize
     * using this object
     *
     * @param force force job to run, even if last synchronize was successful
     * @return false if the thread was interrupted
     */
    @Override
    @WorkerThread
    public boolean runSyncJobs(boolean force) {
        // The list is copied under the lock and the jobs run outside it. Long-running
        // synchronization therefore does not block install, uninstall or callbacks, and later
        // changes to the list do not affect this run.
        ArrayList<AddonManifest> copyAddons;
        synchronized (this) {
            copyAddons = new ArrayList<>(mAddonManifests);
        }

        if (!copyAddons.isEmpty()) {
            for (AddonManifest addon : copyAddons) {
                Class<? extends SyncJob>[] classes = addon.getSyncJobs();
                if (classes != null) {
                    for (Class<? extends SyncJob> clazz : classes) {
                        // Thread.interrupted also clears the flag. Returning false leaves the
                        // remaining jobs, including those of later addons, unrun.
                        if (Thread.interrupted()) {
                            return false;
                        }
                        SyncJob.SyncJobResult result = runSyncJob(clazz, addon.getAddonApplication(mContext, this), force, false);
                        // A failed job, or a null result (offline or exception), turns force on
                        // for every later job in this run, across all addons. For example, with
                        // force false, if job A fails then jobs B and C run with force true.
                        if (!force && (result == null || !result.isSuccessful())) {
                            // set force on true and retry to send data
                            force = true;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Returns null when there is no usable connection for the addon's cellular setting, or when
     * the job cannot be created or throws.
     */
    @WorkerThread
    @SuppressWarnings("ConstantConditions")
    @Nullable
    private SyncJob.SyncJobResult runSyncJob(Class<? extends SyncJob> clazz,
            AddonApplication application, boolean force,
            boolean forceSynchronize) {

        if (WhateverUtils.isConnected(application,
                application.isCellularAllowed())) {

            try {
                // A new instance is made per run through the class's no-argument constructor, so
                // jobs keep no state between runs.
                SyncJob newInstance = clazz.newInstance();
                // forceSynchronize is requested only by uninstallAddon; runSyncJobs uses
                // synchronize.
                if (forceSynchronize) {
                    return newInstance.forceSynchronize(application, force);
                } else {
                    return newInstance.synchronize(application, force);
                }

            } catch (ReflectiveOperationException e) {
                Timber.e(e, "Could not instantiate SyncJob %s", clazz.getName());
            } catch(Throwable t) {
                Timber.e(t, "SyncJob %s throws exception", clazz.getName());
            }
        }

        return null;
    }

    /**
     * destroy all resources and clean up addon manager
     */
    public void destroy() {
        // Uninstalls every addon, mandatory ones included, without running their sync jobs.
        destroyAllCurrentAddons();
    }

    /**
     * Each manifest installs on its own, so earlier successes remain when a later one fails.
     * Returns the duplicates and registration failures, or an empty list if all succeed.
     */
    public List<AddonManifest> install(AddonManifest... addonManifests) {
        ArrayList<AddonManifest> failedAddons = new ArrayList<>();
        for (AddonManifest addonManifest : addonManifests) {
            if (!installAddon(addonManifest)) {
                failedAddons.add(addonManifest);
            }
        }
        return failedAddons;
    }

    public void uninstall(boolean synchronizeBeforeUninstall,
            AddonManifest... addonManifests) {

        // Mandatory addons, matched by id, are logged and kept installed. All others go to
        // uninstallAddon even if they are not installed, which still unregisters them, disables
        // their components and broadcasts their release.
        for (AddonManifest addonManifest : addonManifests) {
            // attempt to remove mandatory addon
            boolean uninstallMandatory = false;
            for (AddonManifest mandatoryAddon : MANDATORY_ADDONS) {
                if (mandatoryAddon.getAddonId().equals(addonManifest.getAddonId())) {
                    uninstallMandatory = true;
                    break;
                }
            }
            if (!uninstallMandatory) {
                uninstallAddon(addonManifest, synchronizeBeforeUninstall);
            } else {
                Timber.e("Attempt to uninstall mandatory addon %s", addonManifest.getAddonId());
            }
        }
    }

    private synchronized void uninstallAddon(AddonManifest manifest,
                                             boolean synchronize) {
        // The addon's sync jobs run with force and forceSynchronize set while the lock is held, so
        // other locked methods wait for them. An interrupt skips the remaining jobs, but the
        // uninstall still goes ahead.
        if (synchronize) {
            Class<? extends SyncJob>[] classes = manifest.getSyncJobs();
            if (classes != null) {
                for (Class<? extends SyncJob> clazz : classes) {
                    if (Thread.interrupted()) {
                        break;
                    }
                    runSyncJob(clazz, manifest.getAddonApplication(mContext, this), true, true);
                }
            }
        }

        // remove addon
        mAddonManifests.remove(manifest);

        // unregister components
        mBigWidgetManager.unregister(manifest);
        // Every manager is told to unregister, even when the manifest was registered with only
        // some of them during a failed install.
        mSmallWidgetManager.unregister(manifest);
        mCarScreenManager.unregister(manifest);
        mAppScreenManager.unregister(manifest);
        mAutoScreenManager.unregister(manifest);

        // disable all components
        ComponentName[] components = manifest.getAddonComponents(mContext);
        // Disabling uses the same DONT_KILL_APP flag as enabling, so the process keeps running.
        if (components != null) {
            for (ComponentName component : components) {
                mContext.getPackageManager().setComponentEnabledSetting(component,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            }
        }

        // notify app, that addon is removed
        Intent intent = new Intent(ADDON_RELEASED_BROADCAST);
        // Sent after the addon is unlisted and its components are disabled, so a receiver sees the
        // addon already removed.
        intent.putExtra(EXTRA_ADDON_ID, manifest.getAddonId());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

    }

    private void destroyAllCurrentAddons() {
        // uninstallAddon removes entries from mAddonManifests, so looping over the list itself
        // would throw ConcurrentModificationException; the loop runs over a copy instead.
        ArrayList<AddonManifest> copyAddons = new ArrayList<>(mAddonManifests);
        for (AddonManifest addon : copyAddons) {
            uninstallAddon(addon, false);
        }
    }
}
