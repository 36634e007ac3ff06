/*
 * Hosts an addon fullscreen dialog as a child fragment, identified by a class name and an optional
 * argument bundle that getInstance places in this fragment's arguments. onViewCreated reuses a
 * child already stored under the class-name tag or instantiates a new one into the container. Back
 * presses go to child addon screens; releaseScreen sets a flag and triggers the activity's back
 * handling so this host stops consuming it. Any setup failure also ends in releaseScreen.
 */
package cz.quatano.android.oneapp.lib.addon.proxy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.screen.AddonFullscreenDialog;
import cz.quatano.android.oneapp.addonlib.screen.AddonFullscreenDialogHost;
import cz.quatano.android.oneapp.addonlib.screen.AddonScreen;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.fragment.BaseCoreFragment;

import java.util.List;

/**
 * Host fragment for addon fullscreen dialogs
 */

public class ProxyFullscreenDialog extends BaseCoreFragment implements AddonFullscreenDialogHost {

    private static final String ARG_DIALOG_CLASS_NAME = "dialogClassName";
    private static final String ARG_DIALOG_ARGS = "dialogArgs";

    private AddonFullscreenDialog mDialog;
    private boolean mForceBack = false;

    public static ProxyFullscreenDialog getInstance(final String dialogClassName, final Bundle dialogArgs) {
        ProxyFullscreenDialog proxyFullscreenDialog = new ProxyFullscreenDialog();
        // Arguments are written straight into getArguments(), so this relies on the bundle already
        // existing when the fragment is constructed.
        proxyFullscreenDialog.getArguments().putString(ARG_DIALOG_CLASS_NAME, dialogClassName);
        if (dialogArgs != null) {
            proxyFullscreenDialog.getArguments().putBundle(ARG_DIALOG_ARGS, dialogArgs);
        }
        return proxyFullscreenDialog;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_fullscreen_container, container, false);
        // do not dispatch click to views below dialog
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

            }
        });
        return layout;
    }

    @Override
    public void releaseScreen(final AddonScreen requester) {
        if (getActivity() != null) {
            // The flag is set before the back press so onBackPressed returns false and the
            // activity handles it itself; it is never cleared.
            mForceBack = true;

            getActivity().onBackPressed();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (mForceBack) {
            return false;
        }

        boolean handled = false;

        final List<Fragment> childFragments = getChildFragmentManager().getFragments();
        if (childFragments != null) {
            for (Fragment fragment : childFragments) {
                if (fragment instanceof AddonScreen) {
                    // The |= operator does not short-circuit, so every child screen sees the back
                    // press even after one has handled it.
                    handled |= ((AddonScreen) fragment).onBackPressed();
                }
            }
        }

        return handled;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final String dialogClassName = getArguments().getString(ARG_DIALOG_CLASS_NAME);

        if (getContext() != null && !TextUtils.isEmpty(dialogClassName)) {
            // After recreation the child fragment manager restores the dialog under its tag, so
            // reusing it avoids adding a second copy.
            final Fragment fragment = getChildFragmentManager().findFragmentByTag(dialogClassName);
            if (fragment != null && fragment instanceof AddonFullscreenDialog) {
                mDialog = (AddonFullscreenDialog) fragment;
            } else {
                Bundle bundle = getArguments().getBundle(ARG_DIALOG_ARGS);
                // The cast requires the named class to extend AddonFullscreenDialog.
                mDialog = (AddonFullscreenDialog) Fragment.instantiate(getContext(), dialogClassName, bundle);
                if (mDialog != null) {
                    final Fragment[] fragments = { mDialog };
                    final int[] containerViews = { R.id.container };
                    final String[] tags = { dialogClassName };

                    // The class name doubles as the tag, which is what findFragmentByTag looks up
                    // on recreation.
                    replaceFragments(containerViews, fragments, tags, false, null);
                } else {
                    // fail
                    releaseScreen(null);
                }
            }
        } else {
            // fail
            releaseScreen(null);
        }
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }

}
