/*
 * Base class for an addon, acting as a Context over the host's application context. Every host
 * service, such as screens, data clients, dialogs, permissions, units and sync, is passed to the
 * AddonApplicationHelper given at construction. The host reports foreground and mode changes
 * through final methods. Each of these stores the value first and then calls the matching abstract
 * hook that subclasses implement.
 */
package cz.quatano.android.oneapp.addonlib;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import com.mirrorlink.lib.MirrorLinkApplicationContext;

import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.screen.AddonFullscreenDialog;
import cz.quatano.android.oneapp.addonlib.tools.ApplicationMode;
import cz.quatano.android.oneapp.addonlib.tools.server.ServerDataClient;

public abstract class AddonApplication extends ContextWrapper {

    /**
     * Action string and extra key for an intent that carries an internet connection state.
     */
    public static final String ACTION_INTERNET_CONNECTION_CHANGED = "cz.quatano.android.oneapp.addonlib.CELLULAR_SETTINGS";
    public static final String EXTRA_CONNECTION_STATE = "connectionState";

    /**
     * Final and set once, so every delegating method goes to the same helper for the object's
     * lifetime.
     */
    private final AddonApplicationHelper mHelper;
    private final AddonManifest mManifest;

    /**
     * Reads as APP until the host calls applicationModeChanged.
     */
    private ApplicationMode mApplicationMode = ApplicationMode.APP;

    /**
     * False until the host first calls foregroundChanged.
     */
    private boolean mForeground;

    public AddonApplication(@NonNull Context base, @NonNull AddonApplicationHelper helper, @NonNull AddonManifest manifest) {
        // Wraps the application context rather than the context passed in, so an Activity handed
        // over is not held by this object.
        super(base.getApplicationContext());
        mHelper = helper;
        mManifest = manifest;
    }

    /**
     * Empty hook for subclasses; nothing shown here calls it.
     */
    public void onCreate() {

    }

    public final void startScreen(Intent intent) {
        mHelper.startScreen(intent);
    }

    public final MibClient getMibDataClient() {
        return mHelper.getMibDataClient();
    }

    public final ServerDataClient getServerDataClient() {
        // Passes this addon's id from its manifest, so the helper can return a client scoped to
        // this addon.
        return mHelper.getServerDataClient(mManifest.getAddonId());
    }

    public final MirrorLinkApplicationContext getMirrorLinkApplicationContext(){
        return mHelper.getMirrorLinkApplicationContext();
    }

    public final AddonManifest getManifest() {
        return mManifest;
    }

    public final boolean showFullscreenDialog(@NonNull Class<? extends AddonFullscreenDialog> dialogClass, @Nullable Bundle extras, @Nullable String tag) {
        return mHelper.showFullscreenDialog(dialogClass, extras, tag);
    }

    public boolean showFullscreenFragment(@NonNull Fragment fragment, @Nullable String tag) {
        return mHelper.showFullscreenFragment(fragment, tag);
    }

    public boolean hideFullscreenFragment(@Nullable Fragment fragment) {
        return mHelper.hideFullscreenFragment(fragment);
    }

    @Nullable
    public Fragment findFullscreenFragment(@Nullable String tag) {
        return mHelper.findFullscreenFragment(tag);
    }

    public final void requestPermissions(@NonNull final String[] permissions, @Nullable String errorMessage,  int requestCode,  ActivityCompat.OnRequestPermissionsResultCallback callback) {
        mHelper.requestPermissions(permissions, errorMessage, requestCode, callback);
    }

    public AppUnitEnum getUnits() {
        return mHelper.getUnits();
    }

    public AppTemperatureUnit getTemperatureUnits() {
        return mHelper.getTemperatureUnits();
    }

    public Currency getCurrency() {
        return mHelper.getCurrency();
    }

    public long getApplicationFirstStartTime() {
        return mHelper.getApplicationFirstStartTime();
    }

    public void onError(@Nullable Throwable throwable, String msg, Object... params) {
        mHelper.onError(throwable, msg, params);
    }


    public final void foregroundChanged(boolean foreground) {
        // The field is assigned before the hook runs, so isForeground already returns the new
        // value inside onForegroundChanged.
        mForeground = foreground;
        onForegroundChanged(foreground);
    }

    public final void applicationModeChanged(@NonNull ApplicationMode mode) {
        // Stored before the hook for the same reason, so getApplicationMode matches the argument
        // during onApplicationModeChanged.
        mApplicationMode = mode;
        onApplicationModeChanged(mode);
    }

    protected abstract void onForegroundChanged(boolean foreground);

    protected abstract void onApplicationModeChanged(@NonNull ApplicationMode mode);

    public boolean isForeground() {
        return mForeground;
    }

    public @NonNull ApplicationMode getApplicationMode() {
        return mApplicationMode;
    }

    /**
     * Annotated for worker threads: call it off the main thread, because the helper's sync work
     * may block.
     */
    @WorkerThread
    public boolean runSyncJobs(boolean force) {
        return mHelper.runSyncJobs(force);
    }

    public boolean isCellularAllowed() {
        return mHelper.isCellularAllowed();
    }

    /**
     * Empty default; subclasses may override it to react to the cellular permission changing.
     */
    public void onCellularAllowChange(boolean allow) {

    }



    /**
     * Contract the host implements. Each public service method above forwards to exactly one of
     * these methods.
     */
    public interface AddonApplicationHelper {
        void startScreen(Intent intent);

        MibClient getMibDataClient();

        ServerDataClient getServerDataClient(String addonId);

        MirrorLinkApplicationContext getMirrorLinkApplicationContext();

        boolean showFullscreenDialog(@NonNull Class<? extends AddonFullscreenDialog> dialogClass, @Nullable Bundle extras, @Nullable String tag);

        void requestPermissions(@NonNull final String[] permissions, @Nullable String errorMessage,  int requestCode, final ActivityCompat.OnRequestPermissionsResultCallback callback);

        AppUnitEnum getUnits();

        AppTemperatureUnit getTemperatureUnits();

        Currency getCurrency();

        long getApplicationFirstStartTime();

        void onError(@Nullable Throwable throwable, String msg, Object... params);

        @WorkerThread
        boolean runSyncJobs(boolean force);

        boolean isCellularAllowed();

        boolean showFullscreenFragment(@NonNull Fragment fragment, @Nullable String tag);

        boolean hideFullscreenFragment(@Nullable Fragment fragment);

        @Nullable
        Fragment findFullscreenFragment(@Nullable String tag);
    }

}
