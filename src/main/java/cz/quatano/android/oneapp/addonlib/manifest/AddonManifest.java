package cz.quatano.android.oneapp.addonlib.manifest;

import android.content.ComponentName;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.AddonApplication;
import cz.quatano.android.oneapp.addonlib.manifest.screen.AppModeScreenInfo;
import cz.quatano.android.oneapp.addonlib.manifest.screen.AutoScreenGroup;
import cz.quatano.android.oneapp.addonlib.manifest.screen.CarModeScreenInfo;
import cz.quatano.android.oneapp.addonlib.manifest.widget.BigWidgetInfo;
import cz.quatano.android.oneapp.addonlib.manifest.widget.SmallWidgetInfo;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.SyncJob;

/**
 * Some main information about Addon structure
 *
 */
public abstract class AddonManifest {

    /**
     * Created lazily on the first getAddonApplication call and cached after that.
     */
    private AddonApplication mAddonApplication;

    /**
     * Create the {@link AddonApplication} on first call and return the same instance afterwards
     *
     * @param context a {@link Context}
     * @param helper Instance of {@link AddonApplication.AddonApplicationHelper} or null
     * @return an {@link AddonApplication}
     */
    public final AddonApplication getAddonApplication(Context context, AddonApplication.AddonApplicationHelper helper) {
        // Later calls return the cached instance and ignore their context and helper arguments.
        if (mAddonApplication == null) { // keep only one instance of AddonApplication
            // Must not return null; a null result would not be cached, and the next call would
            // create it again.
            mAddonApplication = createAddonApplication(context, helper);
        }

        return mAddonApplication;
    }

    /**
     * Return an {@link AddonApplication}, implemented in final Addon code
     * @return {@link AddonApplication}
     */
    @NonNull
    protected abstract AddonApplication createAddonApplication(Context context, AddonApplication.AddonApplicationHelper helper);

    /**
     * Unique <b>AddonId</b> in reverse domain name notation
     *
     * @return an {@link String} AddonId unique name
     */
    public abstract String getAddonId();

    /**
     * Array of {@link AutoScreenGroup}.
     *
     * @return array of {@link AutoScreenGroup}
     */
    @Nullable
    public AutoScreenGroup[] getAutoScreens() {
        // The default null means this addon has no Android Auto screens. Callers must check for
        // null, since no empty array is returned.
        return null;
    }

    /**
     * Array of {@link CarModeScreenInfo}.
     *
     * @return array of {@link CarModeScreenInfo}
     */
    @Nullable
    public CarModeScreenInfo[] getCarModeScreens() {
        // The default null means no car mode screens. Override to declare some.
        return null;
    }

    /**
     * Array of {@link SmallWidgetInfo}.
     *
     * @return array of {@link SmallWidgetInfo}
     */
    @Nullable
    public SmallWidgetInfo[] getSmallWidgets() {
        // The default null means no small widgets.
        return null;
    }

    /**
     * Array of {@link BigWidgetInfo}.
     *
     * @return array of {@link BigWidgetInfo}
     */
    @Nullable
    public BigWidgetInfo[] getBigWidgets() {
        // The default null means no big widgets.
        return null;
    }

    /**
     * Return array of {@link AppModeScreenInfo}
     *
     * @return array of {@link AppModeScreenInfo}
     */
    @Nullable
    @SuppressWarnings("WeakerAccess")
    public AppModeScreenInfo[] getAppModeScreens() {
        // The default null means no app mode screens. Override to declare some.
        return null;
    }

    /**
     * Array of components in {@link Context#getPackageName()} package.
     *
     * @return array of components in {@link Context#getPackageName()} package
     */
    @Nullable
    public abstract ComponentName[] getAddonComponents(Context context);

    /**
     * Define all sync jobs to be performed
     */
    @SuppressWarnings("WeakerAccess")
    public Class<? extends SyncJob>[] getSyncJobs() {
        // Returns null rather than an empty array when the addon has no sync jobs, so callers must
        // check for null.
        return null;
    }
}
