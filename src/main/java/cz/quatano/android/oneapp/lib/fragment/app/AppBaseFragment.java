package cz.quatano.android.oneapp.lib.fragment.app;

import cz.quatano.android.oneapp.lib.fragment.BaseCoreFragment;

/**
 * Base fragment used for the fragments which are displayed in app mode outside of addon screens
 * (login flow, wizard pages).
 */
public abstract class AppBaseFragment extends BaseCoreFragment {
}
