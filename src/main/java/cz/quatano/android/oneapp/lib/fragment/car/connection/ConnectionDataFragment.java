/*
 * Wizard step that asks the user to turn on mobile data. While resumed, a runnable checks every
 * 1.5 seconds and continues the wizard once data is on. The green button opens the system
 * data-usage screen and the white button skips the step.
 */
package cz.quatano.android.oneapp.lib.fragment.car.connection;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.utils.ConnectionUtils;

import timber.log.Timber;

/**
 * {@link BaseConnectionFragment} implementation
 */
public class ConnectionDataFragment extends BaseConnectionFragment {

    /**
     * Explicit component for the settings app's data-usage screen; if the device lacks it, the
     * click falls back to skipping.
     */
    final private static String SETTINGS_PACKAGE = "com.android.settings";
    final private static String SETTINGS_CLASS_DATA_USAGE_SETTINGS= "com.android.settings.Settings$DataUsageSummaryActivity";

    private Handler mUIHandler;

    /**
     * Reposts itself on every run, whether or not data is on, so checking goes on until onPause
     * removes it.
     */
    final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if(ConnectionUtils.isDataOn(getContext())) {
                continueWizard();
            }
            mUIHandler.postDelayed(this,1500);
        }
    };


    @Override
    public ConnectionUtils.ConnectionState getCurrentState() {
        return ConnectionUtils.ConnectionState.DATA;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.car_fragment_connection, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created with the view; onResume uses it, and in the fragment lifecycle onResume comes
        // after view creation.
        mUIHandler = new Handler();

        ((TextView) view.findViewById(R.id.title)).setText(R.string.txt_connection_data_title);

        final ConnectionDataFragment fragment = this;
        Button greenButton = (Button) view.findViewById(R.id.green_button);
        greenButton.setText(R.string.btn_connection_data_setting);
        greenButton.setOnClickListener((v) -> {

            try {
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                // The component is named directly instead of resolved, so a missing screen
                // surfaces as ActivityNotFoundException.
                intent.setComponent(new ComponentName(SETTINGS_PACKAGE, SETTINGS_CLASS_DATA_USAGE_SETTINGS));
                fragment.getContext().startActivity(intent);

            } catch (ActivityNotFoundException e) {
                Timber.v("Data settings usage Activity is not present");
                fragment.onSkipClick();
            }
        });

        Button whiteButton = (Button) view.findViewById(R.id.white_button);
        whiteButton.setText(R.string.btn_connection_data_skip);
        whiteButton.setOnClickListener((v) -> fragment.onSkipClick());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first check runs 1.5 seconds after resuming, not at once.
        mUIHandler.postDelayed(mRunnable, 1500);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the loop, so no checks run while paused.
        mUIHandler.removeCallbacks(mRunnable);
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return "carmode_connectivity_check_internet";
    }

}
