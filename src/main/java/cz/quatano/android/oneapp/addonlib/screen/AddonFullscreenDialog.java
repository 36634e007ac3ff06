package cz.quatano.android.oneapp.addonlib.screen;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import cz.quatano.android.oneapp.addonlib.AddonApplication;

/**
 * Abstraction of {@link AddonScreen} which may be shown in fullscreen dialog.
 */
public abstract class AddonFullscreenDialog extends AddonScreen {

    /**
     * Stays null unless the resolved host implements AddonFullscreenDialogHost.
     */
    @Nullable
    private AddonFullscreenDialogHost mFullscreenDialogHost;

    @SuppressWarnings("deprecation")
    @CallSuper
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host of any other kind makes this screen release itself.
        if (mScreenHost instanceof AddonFullscreenDialogHost) {
            mFullscreenDialogHost = (AddonFullscreenDialogHost)mScreenHost;
        } else if (mScreenHost != null) {
            releaseScreen();
        }
    }

    /**
     * Dismiss fullscreen screen.
     *
     * @param app Instance of current {@link AddonApplication}
     * @return True if fullscreen was dismissed.
     */
    public boolean dismiss(AddonApplication app) {
        // Hides the enclosing parent fragment rather than this screen. A screen with no parent
        // fragment hides nothing and returns false.
        Fragment fragment = getParentFragment();

        if (fragment != null) {
            return app.hideFullscreenFragment(fragment);
        }

        return false;
    }
}
