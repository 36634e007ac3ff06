/*
 * Screen for app mode that forwards status-bar, drawer and action-bar requests to an
 * AppModeAddonScreenHost bound on attach. It also implements that host interface itself, so nested
 * screens can find it as their host. Each forwarding method does nothing, or returns null, until
 * onAttach has cast the host, so calls made before attach or under a host of another kind are
 * dropped.
 */
package cz.quatano.android.oneapp.addonlib.screen;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

public abstract class AppModeAddonScreen extends AddonScreen implements AppModeAddonScreenHost {

    @Nullable
    private AppModeAddonScreenHost mAppScreenHost;

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // super.onAttach has already looked up mScreenHost and released the screen if none was
        // found; here a host of the wrong kind also releases it, leaving mAppScreenHost null.
        if (mScreenHost != null && mScreenHost instanceof AppModeAddonScreenHost) {
            mAppScreenHost = (AppModeAddonScreenHost)mScreenHost;
        } else if (mScreenHost != null) {
            releaseScreen();
        }
    }

    /**
     * @see AppModeAddonScreenHost#showContentBelowStatusBar(boolean)
     */
    @Override
    public final void showContentBelowStatusBar(boolean showContentBelowStatusBar) {
        if (mAppScreenHost != null) {
            mAppScreenHost.showContentBelowStatusBar(showContentBelowStatusBar);
        }
    }

    /**
     * @see AppModeAddonScreenHost#setNavigationDrawerEnabled(boolean, Class)
     */
    @CallSuper
    @Override
    public void setNavigationDrawerEnabled(boolean isEnabled, Class<? extends AppModeAddonScreen> source) {
        if (mAppScreenHost != null) {
            mAppScreenHost.setNavigationDrawerEnabled(isEnabled, source);
        }
    }

    /**
     * @see AppModeAddonScreenHost#getSupportActionBar()
     */
    @Nullable
    @Override
    public ActionBar getSupportActionBar() {
        if (mAppScreenHost != null) {
            return mAppScreenHost.getSupportActionBar();
        }

        return null;
    }

    /**
     * @see AppModeAddonScreenHost#setSupportActionBar(Toolbar)
     */
    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        if (mAppScreenHost != null) {
            mAppScreenHost.setSupportActionBar(toolbar);
        }
    }
}
