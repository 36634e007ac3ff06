/*
 * Keeps a registry of addon screen components that can be found by screen class name or by screen
 * action, and passes badge changes of registered screens on to listeners. Subclasses supply a
 * manifest's screen infos and build one component per info. register fills the class-name table
 * and the action table. unregister removes each component from both and releases it. Lookups try
 * the class name first and fall back to actions.
 */
package cz.quatano.android.oneapp.lib.addon.manager.screen;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;
import cz.quatano.android.oneapp.addonlib.manifest.screen.ScreenInfo;
import cz.quatano.android.oneapp.lib.addon.component.screen.ScreenComponent;
import cz.quatano.android.oneapp.lib.addon.manager.BaseManager;
import cz.quatano.android.oneapp.lib.misc.KeyValuesTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import timber.log.Timber;

public abstract class ScreenManager<I extends ScreenInfo, C extends ScreenComponent>
        extends BaseManager
        implements ScreenInfo.OnBadgeValueChangeListener {

    /**
     * Action-keyed table, filled with each component's action array and searched by a single
     * action string in findComponents.
     */
    private final KeyValuesTable<String, C> mImplicitScreenComponents;
    /**
     * Keyed by the fully qualified screen class name, which must be unique across all registered
     * manifests.
     */
    private final Hashtable<String, C> mExplicitScreenComponents;
    /**
     * A HashSet, so a listener registered twice is still notified once per change.
     */
    private final HashSet<OnBadgesChangedListener> mBadgeListeners;

    /** Constructor */
    public ScreenManager() {
        mImplicitScreenComponents = new KeyValuesTable<>();
        mExplicitScreenComponents = new Hashtable<>();
        mBadgeListeners = new HashSet<>();
    }

    @WorkerThread
    @Override
    public boolean register(@NonNull final AddonManifest manifest) {

        final I[] infos = getScreenInfos(manifest);

        if (infos != null) {
            for (final I info : infos) {
                final C component = makeComponent(info);

                final boolean containsScreen =
                        mExplicitScreenComponents.containsKey(info.getComponentClass().getName());
                if (containsScreen) {
                    Timber.e("Duplicated screen class %s", info.getComponentClass().getName());
                    // Returning here leaves the screens of this manifest that were handled earlier
                    // in the loop registered in both tables, with this manager attached as their
                    // badge listener.
                    return false;
                }

                mExplicitScreenComponents.put(info.getComponentClass().getName(), component);

                final String[] actions = info.getScreenActions();
                if (actions != null && actions.length > 0) {
                    mImplicitScreenComponents.put(actions, component);
                }

                // The manager listens to every registered info, so a badge change on any screen
                // reaches all OnBadgesChangedListener instances.
                info.addOnBadgeValueChangeListener(this);
            }
        }

        return true;
    }

    @Override
    public boolean unregister(@NonNull final AddonManifest manifest) {
        final I[] infos = getScreenInfos(manifest);
        C component;

        if (infos != null) {
            for (final I info : infos) {
                component = mExplicitScreenComponents.remove(info.getComponentClass().getName());
                if (component != null) {
                    mImplicitScreenComponents.removeValue(component);
                    // Release happens only after the component has been taken out of both tables.
                    component.release();
                }
            }
        }

        // Always returns true, even when none of the manifest's screens had been registered.
        return true;
    }

    @Nullable
    public List<C> findComponents(final String screenActionOrClassName) {
        // An exact class-name match wins and gives a one-element list, even if the same string is
        // also a registered action.
        C component = mExplicitScreenComponents.get(screenActionOrClassName);

        if (component != null) {
            final ArrayList<C> components = new ArrayList<>(1);
            components.add(component);
            return components;
        }

        final List<C> components = mImplicitScreenComponents.get(screenActionOrClassName);
        // A missing or empty action match gives null, never an empty list.
        if (components != null && components.size() > 0) {
            return components;
        }
        return null;
    }

    @Override
    public void onBadgeValueChange(final int newValue) {
        // newValue is not passed on; listeners only learn that some badge changed.
        for (final OnBadgesChangedListener listener : mBadgeListeners) {
            listener.onBadgesChanged();
        }
    }

    public void registerOnBadgesChangedListener(final OnBadgesChangedListener listener) {
        mBadgeListeners.add(listener);
    }

    public void unregisterOnBadgesChangedListener(final OnBadgesChangedListener listener) {
        mBadgeListeners.remove(listener);
    }

    protected abstract I[] getScreenInfos(@NonNull AddonManifest manifest);

    protected abstract C makeComponent(I info);

    public interface OnBadgesChangedListener {

        void onBadgesChanged();
    }
}
