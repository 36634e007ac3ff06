package cz.quatano.android.oneapp.lib.addon.manager;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;

/**
 * Component manager
 */
public abstract class BaseManager {

    /**
     * Register Addon components that are not null.
     *
     * @param manifest Addon manifest file
     * @return true if there were no classes that could not be registered. False otherwise.
     */
    @WorkerThread
    public abstract boolean register(@NonNull AddonManifest manifest);

    /**
     * Unregister all components.
     *
     * @param manifest Addon manifest file
     * @return true if there were no classes that could not be unregistered. False otherwise.
     */
    public abstract boolean unregister(@NonNull AddonManifest manifest);
}
