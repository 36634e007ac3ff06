/*
 * Base for addon screen components. It resolves a label and icon from ScreenInfo with fallbacks,
 * and creates screen instances by instantiating the screen class as a Fragment. Each instance it
 * creates is kept in a weak map, so release() calls releaseScreen only on instances that are still
 * reachable. Screens that have been garbage-collected drop out of the map without any explicit
 * removal.
 */
package cz.quatano.android.oneapp.lib.addon.component.screen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import cz.quatano.android.oneapp.addonlib.manifest.screen.ScreenInfo;
import cz.quatano.android.oneapp.addonlib.screen.AddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.addon.component.BaseComponent;

import java.util.WeakHashMap;

import timber.log.Timber;

public abstract class ScreenComponent<C extends AddonScreen, I extends ScreenInfo<C>> extends BaseComponent<C, I> {

    // Weakly held screen instances, released in release()
    private final WeakHashMap<C, Void> mReferences = new WeakHashMap<>();

    public ScreenComponent(final I info) {
        super(info);
    }

    /**
     * Uses the label string resource when one is set; otherwise it falls back to the fully
     * qualified class name of the screen.
     */
    public String getScreenLabel(final Context context) {
        if (mInfo.getLabel() != null) {
            return context.getString(mInfo.getLabel());
        }

        return mInfo.getComponentClass().getName();
    }

    /**
     * Uses the placeholder icon when the info has none. mutate() gives the caller its own drawable
     * state, so tinting it does not affect other users of the same resource. Any error while
     * loading yields null.
     */
    public Drawable getScreenIcon(final Context context) {
        try {
            return mInfo.getIcon() != null
                    ? ContextCompat.getDrawable(context, mInfo.getIcon()).mutate()
                    : ContextCompat.getDrawable(context, R.drawable.ic_addon_placeholder).mutate();
        } catch (Throwable ignored) {
        }

        return null;
    }

    public Class<? extends C> getScreenClass() {
        return mInfo.getComponentClass();
    }

    public int getBadgeValue() {
        return mInfo.getBadgeValue();
    }

    @Nullable
    public C getComponentInstance(@NonNull final Context context) {
        try {
            // Fragment.instantiate creates the class by name through its no-argument constructor;
            // the instance is recorded before it is returned so release() can reach it.
            final C instance = (C) Fragment.instantiate(context, mInfo.getComponentClass().getName());
            mReferences.put(instance, null);
            return instance;
        } catch (Fragment.InstantiationException | ClassCastException e) {
            Timber.e(e, "getComponentInstance - Could not instantiate Screen class %s",
                    mInfo.getComponentClass().getName());
            // Returns null after logging the class name when the screen cannot be instantiated.
            return null;
        }
    }

    @Override
    public void release() {
        // The loop runs on the main thread and the caller waits for it to finish, so releaseScreen
        // is always called on the main thread whichever thread calls release().
        ThreadUtils.runOnMainThreadBlocking(new Runnable() {
            @Override
            public void run() {
                if (mReferences.isEmpty()) {
                    return;
                }

                for (C screen : mReferences.keySet()) {
                    screen.releaseScreen();
                }
            }
        }, null);
    }

}
