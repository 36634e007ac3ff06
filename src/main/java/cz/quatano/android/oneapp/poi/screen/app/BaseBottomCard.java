package cz.quatano.android.oneapp.poi.screen.app;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import cz.quatano.android.oneapp.addonlib.screen.BaseFragment;

/**
 * Base Fragment for Bottom card with some methods for activation/deactivation and checking of parent map screen
 *
 */

public abstract class BaseBottomCard extends BaseFragment {
    /**
     * Cards start inactive. Only onActive and onInactive change this flag, and nothing is notified
     * when it changes.
     */
    private boolean mActive = false;

    /**
     * Marks this card as active
     */
    public void onActive() {
        mActive = true;
    }

    /**
     * Marks this card as inactive
     */
    public void onInactive() {
        mActive = false;
    }

    /**
     * @return true if the card is active
     */
    public boolean isActive() {
        return mActive;
    }

    /**
     * Returns null unless the direct parent fragment is a MapScreen, including when the card is
     * not attached to a parent, so callers must check the result before use.
     */
    @Nullable
    protected MapScreen getMapScreen() {
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof MapScreen) {
            return (MapScreen) fragment;
        }
        return null;
    }
}
