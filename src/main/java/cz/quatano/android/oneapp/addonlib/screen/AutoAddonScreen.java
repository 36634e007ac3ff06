package cz.quatano.android.oneapp.addonlib.screen;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

/**
 * Base class for screens used in Auto mode
 */
public abstract class AutoAddonScreen extends AddonScreen {
    /**
     * Special id for string resource indicating that screen has no title.
     */
    public static final int NO_TITLE_RESOURCE = -1;

    @Nullable
    private AutoAddonScreenHost mAutoScreenHost;

    /**
     * Called if screen should enter/leave edit mode because of car movement.
     * Change detection may be made in {@link AutoAddonScreen#onResume()}
     * via {@link AutoAddonScreen#isEditAvailable()}
     *
     * @param isEnabled If edit mode should be applied or not.
     */
    public abstract void onEditAvailabilityChanged(boolean isEnabled);

    /**
     * Must provide valid Screen Host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // AutoAddonScreenHost does not extend AddonScreenHost, so the resolved host must implement
        // both interfaces.
        if (mScreenHost != null && mScreenHost instanceof AutoAddonScreenHost) {
            mAutoScreenHost = (AutoAddonScreenHost) mScreenHost;
        } else if (mScreenHost != null) {
            releaseScreen();
        }

    }

    /**
     * Must call super.onResume() or onEditAvailabilityChanged() must be called manually
     */
    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, because availability may have changed while paused.
        // Implementations may receive the same value repeatedly.
        onEditAvailabilityChanged(isEditAvailable());
    }

    /**
     * @return If current screen should be in edit mode or not.
     */
    public boolean isEditAvailable() {
        if (mAutoScreenHost != null) {
            return mAutoScreenHost.isEditAvailable();
        }

        // Without an auto host, editing is allowed.
        return true;
    }

    /**
     * Returns NO_TITLE_RESOURCE, which is -1, unless overridden. Callers must check for it before
     * resolving a string.
     */
    @StringRes
    public int getScreenTitle() {
        /* default no title */
        return NO_TITLE_RESOURCE;
    }
}
