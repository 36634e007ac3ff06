package cz.quatano.android.oneapp.addonlib.screen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * MAin base addon class. Allows to communicate with {@link AddonScreenHost} via this class or dismiss itself
 */
public abstract class AddonScreen extends BaseFragment implements AddonScreenHost {

    /**
     * Key in the arguments Bundle under which the launching intent is kept.
     */
    private static final String ARG_INTENT = "cz.quatano.android.oneapp.addonlib.screen.INTENT";

    @Nullable
    AddonScreenHost mScreenHost;

    /**
     * Release current state and dismiss screen.
     */
    @CallSuper
    public final void releaseScreen() {
        // With no host, the screen falls back to a back press on the activity.
        if (mScreenHost != null) {
            mScreenHost.releaseScreen(this);
        } else if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Get current parent of this screen
     * @return Parent screen or null.
     */
    @Nullable
    public final AddonScreen getParentScreen() {
        Fragment parent = getParentFragment();

        // Returns null both at top level and when the direct parent is a plain fragment; it does
        // not walk further up.
        if (parent != null && parent instanceof AddonScreen) {
            return (AddonScreen)parent;
        }

        return null;
    }

    @SuppressWarnings("deprecation")
    @Nullable
    private AddonScreenHost getScreenHost() {
        // first try to get screen host from parent fragments
        Fragment parent = getParentFragment();

        // The nearest ancestor wins. Every AddonScreen is itself an AddonScreenHost, so a nested
        // screen gets its enclosing screen as host, not the activity.
        while (parent != null) {
            if (parent instanceof AddonScreenHost) {
                return (AddonScreenHost) parent;
            }

            parent = parent.getParentFragment();
        }

        // second try get screen host from activity.
        FragmentActivity activity = getActivity();

        if (activity != null && activity instanceof AddonScreenHost) {
            return (AddonScreenHost) activity;
        }

        return null;
    }

    @SuppressWarnings("deprecation")
    @CallSuper
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Resolved once per attach; a host that appears later is not picked up.
        mScreenHost = getScreenHost();

        if (mScreenHost == null) {
            releaseScreen();
        }
    }

    /**
     * @see {@link AddonScreenHost#releaseScreen(AddonScreen)}
     */
    @Override
    public void releaseScreen(AddonScreen screen) {
        // Allows state loss so a child can still be removed after state is saved. Such a removal
        // may be lost on restore.
        getChildFragmentManager().beginTransaction().remove(screen).commitAllowingStateLoss();
    }

    /**
     * Some screen are called with specific intent (mostly with Activity suffix) and
     * screen may take some additional params to understand what to do.
     * @return Intent used to show screen
     */
    public Intent getIntent() {
        // Arguments are never null, since BaseFragment installs an empty Bundle. Returns null
        // until setIntent has been called.
        return getArguments().getParcelable(ARG_INTENT);
    }

    /**
     * Set new intent for this screen.
     * Calls {@link #onNewIntent(Intent)} if an intent was already set.
     *
     * @param newIntent New intent
     */
    public final void setIntent(Intent newIntent) {

        // The first intent does not trigger onNewIntent. On later calls onNewIntent runs before
        // the new intent is stored, so getIntent() there still returns the previous one.
        if (getArguments().containsKey(ARG_INTENT)) {
            onNewIntent(newIntent);
        }

        getArguments().putParcelable(ARG_INTENT, newIntent);
    }

    /**
     * Called if screen was created and arguments were received.
     *
     * @param arguments Arguments for screen
     */
    public void onNewArguments(Bundle arguments) {
        /* default do nothing */
    }

    /**
     * Called if screen was created and intent was received.
     *
     * @param i New intent
     */
    public void onNewIntent(Intent i) {
        /* default do nothing */
    }
}
