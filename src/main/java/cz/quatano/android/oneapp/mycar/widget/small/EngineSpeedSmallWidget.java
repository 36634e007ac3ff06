/*
 * Shows engine speed in rpm as a level gauge with a text value, fed by the MIB data client. The
 * constructor applies the client's last known connection state, so the widget shows either the
 * error drawable or a zero reading before any listener exists. While visible it subscribes to
 * connection-state and EngineSpeed updates, and it releases both when hidden; in preview it uses
 * fixed sample values instead. Every reading goes through updateValue, which stores the text that
 * getValue returns, sets the gauge progress and requests a redraw.
 */
package cz.quatano.android.oneapp.mycar.widget.small;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineSpeed;
import cz.quatano.android.oneapp.addonlib.tools.DataFormatUtils;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.mycar.Application;
import cz.quatano.android.oneapp.smallwidget.BaseLevelSmallWidget;

/**
 * Small widget for showing engine speed.
 */
public class EngineSpeedSmallWidget extends BaseLevelSmallWidget implements DataListener<EngineSpeed>, ClientStateListener {

    /**
     * Text returned by getValue; it starts as "0" so a number is shown before any update arrives.
     */
    String mValue = "0";

    public EngineSpeedSmallWidget(final Context context, AddonWidgetHost widgetHost, int myCarWidgetId, boolean preview) {
        super(context, widgetHost, myCarWidgetId, preview);
        // Sets the top of the range that setProgress values are drawn against.
        setMax(12282);
        MibClient mibDataClient = Application.getInstance().getMibDataClient();
        // The client can be null, and then the widget starts without applying any state.
        if (mibDataClient != null) {
            onStateChanged(mibDataClient.getLastClientState());
        }
    }

    @Override
    protected void onBecomeVisible(boolean preview) {
        // Preview widgets register no listeners; a connected state followed by a 3200 rpm sample
        // gives them a filled-in look without touching the live client.
        if (preview) {
            onStateChanged(new ClientState(ClientState.State.CONNECTED));
            onDataUpdate(new EngineSpeed(3200));
            return;
        }
        MibClient mibDataClient = Application.getInstance().getMibDataClient();
        if (mibDataClient != null) {
            mibDataClient.addClientStateListener(this);
            // These registrations are paired with the release calls in onBecomeInvisible.
            mibDataClient.addDataListener(this, EngineSpeed.class);
        }
    }

    @Override
    protected void onBecomeInvisible() {
        MibClient mibDataClient = Application.getInstance().getMibDataClient();
        if (mibDataClient != null) {
            mibDataClient.releaseClientStateListener(this);
            mibDataClient.releaseDataListener(this);
        }
    }

    @NonNull
    @Override
    protected String getBottomText() {
        return getResources().getString(R.string.mycar_widget_small_engine_power);
    }

    @NonNull
    @Override
    protected String getUnit() {
        return "rpm";
    }

    @NonNull
    @Override
    protected String getValue() {
        return this.mValue;
    }

    @Override
    public void onDataUpdate(@NonNull EngineSpeed data) {
        // The int cast truncates toward zero, so a speed of 3200.9 is shown and drawn as 3200.
        updateValue((int) data.getSpeed());
    }

    @Override
    public void onStateChanged(ClientState state) {
        // A null state is ignored and the current display stays as it is.
        if (state != null) {
            switch (state.state) {
                case CONNECTING:
                case DISCONNECTED:
                case DISCOVERING:
                    // Each not-yet-connected state replaces the value with the no-connection
                    // drawable.
                    setError(ContextCompat.getDrawable(getContext(), R.drawable.no_connection));
                    break;
                case CONNECTED:
                case CONNECTION_UNSTABLE:
                    // On connection the error is cleared and the reading is reset to 0 until the
                    // next EngineSpeed update.
                    clearError();
                    updateValue(0);
                    break;
            }
        }
    }

    /**
     * set data into views for this widget
     */
    private void updateValue(int value) {
        // The text is set before setProgress and postInvalidate so the redraw shows a matching
        // number and level; postInvalidate can also be called off the UI thread.
        mValue = DataFormatUtils.formatDoubleZeroDecimal(value);
        setProgress(value);
        postInvalidate();
    }
}
