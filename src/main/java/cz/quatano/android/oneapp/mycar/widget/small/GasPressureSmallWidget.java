/*
 * Shows how far the accelerator pedal is pressed as a 0–100 percent level gauge, fed by the MIB
 * data client. The constructor applies the client's last connection state. Visibility callbacks
 * register or release the state and AcceleratorPosition listeners, and preview mode uses a fixed
 * sample instead. Position updates arrive as a fraction; they are scaled to a whole percent and
 * passed to updateValue, which keeps the text for getValue, sets the progress and asks for a
 * redraw. A not-connected state shows a no-connection drawable, and a connected state clears it
 * and resets the value to 0.
 */
package cz.quatano.android.oneapp.mycar.widget.small;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.AcceleratorPosition;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.mycar.Application;
import cz.quatano.android.oneapp.smallwidget.BaseLevelSmallWidget;

/**
 * Small widget for showing level of gas pressing as percentage
 */

public class GasPressureSmallWidget extends BaseLevelSmallWidget implements DataListener<AcceleratorPosition>, ClientStateListener {

    /**
     * Multiplier that turns the accelerator fraction into a percentage.
     */
    private static final double MAX_PERCENTAGE = 100;
    /**
     * Stays empty until the first state or data update sets it; getValue returns it as is.
     */
    private String mValue = "";

    public GasPressureSmallWidget(Context context, AddonWidgetHost widgetHost, final int widgetId, boolean preview) {
        super(context, widgetHost, widgetId, preview);
        // The range 0 to 100 matches the percentages passed to setProgress.
        setMin(0);
        setMax(100);

        MibClient mibClient = Application.getInstance().getMibDataClient();
        // Applies the last known state so the error or a 0 reading appears before any listener is
        // registered.
        onStateChanged(mibClient.getLastClientState());
    }

    @Override
    protected void onBecomeVisible(boolean preview) {
        // In preview the 0.75 sample becomes 75 %, and no listener is registered on the live
        // client.
        if(preview){
            onStateChanged(new ClientState(ClientState.State.CONNECTED));
            onDataUpdate(new AcceleratorPosition(0.75));
            return;
        }

        MibClient mibClient = Application.getInstance().getMibDataClient();
        if (mibClient != null) {
            mibClient.addClientStateListener(this);
            // These registrations are paired with the release calls in onBecomeInvisible.
            mibClient.addDataListener(this,AcceleratorPosition.class);
        }
    }

    @Override
    protected void onBecomeInvisible() {
        // Unregister listeners
        MibClient mibClient = Application.getInstance().getMibDataClient();
        if (mibClient != null) {
            mibClient.releaseClientStateListener(this);
            mibClient.releaseDataListener(this);
        }
    }

    @NonNull
    @Override
    protected String getBottomText() {
        return getContext().getString(R.string.mycar_gas_small_widget);
    }

    @NonNull
    @Override
    protected String getUnit() {
        return "%";
    }

    @NonNull
    @Override
    protected String getValue() {
        return this.mValue;
    }

    @Override
    public void onStateChanged(ClientState state) {
        // A null state leaves the display unchanged.
        if (state == null) {
            return;
        }
        switch (state.state) {
            case CONNECTING:
            case DISCONNECTED:
            case DISCOVERING:
                // Not-connected states show the no-connection drawable in place of the value.
                setError(ContextCompat.getDrawable(getContext(), R.drawable.no_connection));
                break;
            case CONNECTED:
            case CONNECTION_UNSTABLE:
                // On connection the error is cleared and the gauge starts from 0 until accelerator
                // data arrives.
                clearError();
                updateValue(0);
                break;
        }
    }

    private void updateValue(int value) {
        // Plain String.valueOf with no number formatting, so 75 becomes "75".
        mValue = String.valueOf(value);
        setProgress(value);
        postInvalidate();
    }

    @Override
    public void onDataUpdate(@NonNull AcceleratorPosition data) {
        // convert accelerator position fraction to percentage value
        int percentageValue = (int) (data.getAcceleratorPosition() * MAX_PERCENTAGE);
        // The int cast truncates, so a fraction of 0.756 gives 75.6 and then 75, never rounding
        // up.
        updateValue(percentageValue);
    }
}
