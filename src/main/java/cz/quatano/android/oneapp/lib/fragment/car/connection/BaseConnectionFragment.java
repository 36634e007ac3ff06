/*
 * Base for connection wizard steps. Each subclass names its state, and skip and continue are
 * forwarded to the parent fragment when it is a ConnectionWizard; otherwise they do nothing.
 */
package cz.quatano.android.oneapp.lib.fragment.car.connection;

import android.support.v4.app.FragmentActivity;

import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.android.oneapp.lib.fragment.BaseCoreFragment;
import cz.quatano.android.oneapp.lib.utils.ConnectionUtils;

/**
 * {@link BaseCoreFragment} implementation
 */
public abstract class BaseConnectionFragment extends BaseCoreFragment {

    public abstract ConnectionUtils.ConnectionState getCurrentState();

    /**
     * The state reported on skip comes from the subclass's getCurrentState.
     */
    protected void onSkipClick() {
        if (getParentFragment() instanceof ConnectionWizard) {
            ((ConnectionWizard) getParentFragment()).onStateSkip(getCurrentState());
        }
    }

    protected void continueWizard() {
        if (getParentFragment() instanceof ConnectionWizard) {
            ((ConnectionWizard) getParentFragment()).onContinueWizard();
        }
    }

    /**
     * True only while hosted by a CarActivity that reports a MirrorLink connection; false when
     * detached.
     */
    protected boolean isMlConnected() {
        FragmentActivity act = getActivity();
        return act != null && act instanceof CarActivity && ((CarActivity) act).isMirrorLinkConnected();
    }

    /**
     * Called when the MirrorLink connection state has changed
     * @param connected if ML is connected
     */
    public void onMlConnectionChanged(boolean connected) {}
}
