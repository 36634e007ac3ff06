/*
 * Describes one widget by its class, server identifier and label resource, plus an availability
 * flag that starts as true. Listeners registered here hear about availability changes, and
 * setAvailable notifies them only when the flag actually flips. Each notification passes the
 * component class name together with the new value.
 */
package cz.quatano.android.oneapp.addonlib.manifest.widget;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import cz.quatano.android.oneapp.addonlib.manifest.BaseInfo;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidget;

import java.util.HashSet;

public abstract class WidgetInfo<T extends AddonWidget> extends BaseInfo<T> {
    public interface OnAvailabilityChangeListener {
        void onAvailabilityChange(String name, boolean available);
    }
    public final String mServerId;
    private int mLabel;
    private boolean mAvailable;
    /**
     * Being a HashSet, adding the same listener twice registers it once, and the order in which
     * listeners are notified is unspecified.
     */
    private final HashSet<OnAvailabilityChangeListener> mListeners;

    public WidgetInfo(@NonNull Class<? extends T> clazz, String serverId,
                      @StringRes int label) {
        super(clazz);
        mServerId = serverId;
        mLabel = label;
        mAvailable = true;
        mListeners = new HashSet<>();
    }

    public int getLabel() {
        return mLabel;
    }

    public boolean isAvailable() {
        return mAvailable;
    }

    public void setAvailable(boolean available) {
        // Setting the value the flag already has is a no-op, so repeated calls notify nothing.
        if (mAvailable != available) {
            mAvailable = available;
            for (OnAvailabilityChangeListener listener : mListeners) {
                // The name passed is the fully qualified name of the class returned by
                // getComponentClass, not mServerId.
                listener.onAvailabilityChange(getComponentClass().getName(), available);
            }
        }
    }

    public void addOnAvailabilityChangeListener(OnAvailabilityChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeOnAvailabilityChangeListener(OnAvailabilityChangeListener listener) {
        mListeners.remove(listener);
    }
}
