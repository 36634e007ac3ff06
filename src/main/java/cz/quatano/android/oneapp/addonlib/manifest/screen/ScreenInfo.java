/*
 * Holds what every addon screen entry shares: optional label and icon resource ids, the intent
 * actions the screen handles, and a mutable badge value. The badge starts at zero. setBadgeValue
 * stores a new value and pushes it to each registered listener, while setting the current value
 * again notifies nobody.
 */
package cz.quatano.android.oneapp.addonlib.manifest.screen;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import cz.quatano.android.oneapp.addonlib.manifest.BaseInfo;
import cz.quatano.android.oneapp.addonlib.screen.AddonScreen;

import java.util.HashSet;

/**
 * Base description of an {@link AddonScreen}
 */
public abstract class ScreenInfo<T extends AddonScreen> extends BaseInfo<T> {

    private final Integer mLabel;
    private final Integer mIcon;
    private final String[] mScreenActions;
    /**
     * Kept as a set, so adding the same listener twice registers it only once and it is told once
     * per change.
     */
    private final HashSet<OnBadgeValueChangeListener> mBadgeListeners;
    private int mBadgeValue;

    /**
     * Create screen info for the given screen class.
     *
     * @param screenClass    class of the screen
     * @param label          label resource of the screen
     * @param icon           icon resource of the screen
     * @param screenActions  actions handled by the screen
     */
    public ScreenInfo(@NonNull Class<? extends T> screenClass, @Nullable @StringRes Integer label,
                      @DrawableRes @Nullable Integer icon, @Nullable String[] screenActions) {
        super(screenClass);
        this.mLabel = label;
        this.mIcon = icon;
        this.mScreenActions = screenActions;

        this.mBadgeListeners = new HashSet<>();
        mBadgeValue = 0;
    }

    @Nullable
    @StringRes
    public Integer getLabel() {
        return mLabel;
    }

    @DrawableRes
    @Nullable
    public Integer getIcon() {
        return mIcon;
    }

    @Nullable
    public String[] getScreenActions() {
        return mScreenActions;
    }

    public int getBadgeValue() {
        return mBadgeValue;
    }

    public void setBadgeValue(int value) {
        // Unchanged values are skipped, so setting 3 while the badge is 3 fires no callback, while
        // setting 4 calls each listener with 4.
        if (value != mBadgeValue) {
            this.mBadgeValue = value;
            // Listeners are called while the set is being iterated, so a callback that adds or
            // removes a listener makes HashSet throw ConcurrentModificationException.
            for (OnBadgeValueChangeListener listener : mBadgeListeners) {
                listener.onBadgeValueChange(value);
            }
        }
    }

    public void addOnBadgeValueChangeListener(OnBadgeValueChangeListener listener) {
        mBadgeListeners.add(listener);
    }

    public void removeOnBadgeValueChangeListener(OnBadgeValueChangeListener listener) {
        mBadgeListeners.remove(listener);
    }

    public interface OnBadgeValueChangeListener {

        void onBadgeValueChange(int value);
    }
}
