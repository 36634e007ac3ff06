/*
 * Wizard step that asks the user to turn on GPS. While resumed, a runnable checks every 1.5
 * seconds and continues the wizard once GPS is on. The green button opens the location settings
 * and the white button skips the step.
 */
package cz.quatano.android.oneapp.lib.fragment.car.connection;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.utils.ConnectionUtils;
import cz.quatano.android.oneapp.lib.utils.MiscUtils;

import timber.log.Timber;

/**
 * {@link BaseConnectionFragment} implementation
 */
public class ConnectionGpsFragment extends BaseConnectionFragment {

    private Handler mUIHandler;

    /**
     * Reposts itself on every run, so checking goes on until onPause removes it.
     */
    final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if(ConnectionUtils.isGpsOn(getContext())) {
                continueWizard();
            }
            mUIHandler.postDelayed(this,1500);
        }
    };

    @Override
    public ConnectionUtils.ConnectionState getCurrentState() {
        return ConnectionUtils.ConnectionState.GPS;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.car_fragment_connection, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created with the view so that the runnable and onResume have a handler to post to.
        mUIHandler = new Handler();

        ((TextView) view.findViewById(R.id.title)).setText(R.string.txt_connection_gps_title);

        final ConnectionGpsFragment fragment = this;
        Button greenButton = (Button) view.findViewById(R.id.green_button);
        greenButton.setText(R.string.btn_connection_gps_setting);
        greenButton.setOnClickListener((v) -> {

            try {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // If no activity handles the intent, the click does nothing; a start failure after
                // this check is caught and skips the step.
                if (MiscUtils.isActivityIntentAvailable(fragment.getContext(), intent)) {
                    fragment.startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                Timber.v("GPS settings is not present");
                fragment.onSkipClick();
            }
        });

        Button whiteButton = (Button) view.findViewById(R.id.white_button);
        whiteButton.setText(R.string.btn_connection_gps_skip);
        whiteButton.setOnClickListener((v) -> fragment.onSkipClick());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first check runs 1.5 seconds after resuming.
        mUIHandler.postDelayed(mRunnable, 1500);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the callbacks ends the polling while paused.
        mUIHandler.removeCallbacks(mRunnable);
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return "carmode_connectivity_check_GPS";
    }

}
