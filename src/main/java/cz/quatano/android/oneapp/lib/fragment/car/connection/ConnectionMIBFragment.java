/*
 * Wizard step that waits for the MIB client to connect. While resumed, it subscribes to
 * MibClientStateBus and continues the wizard on a CONNECTED event; the skip button moves past the
 * step.
 */
package cz.quatano.android.oneapp.lib.fragment.car.connection;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.mib.MibClientStateBus;
import cz.quatano.android.oneapp.lib.utils.ConnectionUtils;

import rx.Subscription;

/**
 * {@link BaseConnectionFragment} implementation
 */
public class ConnectionMIBFragment extends BaseConnectionFragment {

    /**
     * Present only between onResume and onPause.
     */
    Subscription mSubscription;

    @Override
    public ConnectionUtils.ConnectionState getCurrentState() {
        return ConnectionUtils.ConnectionState.MIB;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.car_fragment_connection_mib, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btn_skip).setOnClickListener((v) -> onSkipClick());
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new subscription is made on each resume, so no events are handled while paused.
        mSubscription = MibClientStateBus.getInstance().subscribe(clientStateEvent -> {
            // Events with any state other than CONNECTED are ignored.
            if (clientStateEvent.state == ClientState.State.CONNECTED) {
                continueWizard();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // The null check covers a pause with no subscription; clearing the field prevents a second
        // unsubscribe.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return "carmode_connectivity_check_mib";
    }

}
