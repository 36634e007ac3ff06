/*
 * Dialog fragment whose context comes from an enclosing AddonScreen. getContext returns the parent
 * screen's context when the parent fragment is an AddonScreen and falls back to the fragment's own
 * context otherwise. onCreateDialog builds its Dialog from that context and the fragment theme.
 */
package cz.quatano.android.oneapp.addonlib.tools.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import cz.quatano.android.oneapp.addonlib.screen.AddonScreen;

/**
 * Dialog fragment that uses the context of its parent {@link AddonScreen} when available.
 */
@SuppressWarnings({"unused"})
public class AddonDialogFragment extends DialogFragment {

    /**
     * Simplified {@link AddonDialogFragment} implementation respecting parent screen context
     */
    public AddonDialogFragment() {
        super();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        return new Dialog(getContext(), getTheme());
    }

    @Nullable
    public final AddonScreen getParentScreen() {
        // Null when this fragment is not nested in another fragment, or when the parent is some
        // other fragment type.
        final Fragment result = getParentFragment();
        if (result != null && result instanceof AddonScreen) {
            return (AddonScreen) result;
        }
        return null;
    }

    @Override
    public Context getContext() {
        final AddonScreen screen = getParentScreen();
        if (screen != null) {
            return screen.getContext();
        }

        return super.getContext();
    }
}
