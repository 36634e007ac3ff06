/*
 * Shows the current engine torque as a whole number with an "Nm" caption, using the text value of
 * BaseSmallWidget2 rather than a level gauge. The constructor applies the client's last connection
 * state. While visible, the widget listens for state and CurrentTorque updates, and it releases
 * them when hidden; preview mode shows a fixed 135 Nm sample. Unlike the gauge widgets, it shows
 * no error drawable: not-connected states reset the number to 0, and connected states leave it
 * until data arrives.
 */
package cz.quatano.android.oneapp.mycar.widget.small;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannedString;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentTorque;
import cz.quatano.android.oneapp.addonlib.tools.DataFormatUtils;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.mycar.Application;
import cz.quatano.android.oneapp.smallwidget.BaseSmallWidget2;

/**
 * Small widget for showing torque level
 */

public class TorqueSmallWidget extends BaseSmallWidget2 implements DataListener<CurrentTorque>, ClientStateListener {
    public TorqueSmallWidget(final Context context, AddonWidgetHost widgetHost, int widgetId, boolean preview) {
        super(context, widgetHost, widgetId, preview);
        MibClient mibDataClient = Application.getInstance().getMibDataClient();
        // Applies the last known state at construction so a disconnected client shows 0 at once.
        onStateChanged(mibDataClient.getLastClientState());
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, boolean preview) {
        super.createView(inflater, parent, preview);
        // The caption is set after the base class has built its views in super.createView.
        setCaption(SpannedString.valueOf("Nm"));
    }

    @Override
    protected void onBecomeVisible(boolean preview) {
        // Preview sets a connected state and a 135 Nm sample without registering on the live
        // client.
        if (preview) {
            onStateChanged(new ClientState(ClientState.State.CONNECTED));
            onDataUpdate(new CurrentTorque((double) 135));
            return;
        }
        MibClient mibDataClient = Application.getInstance().getMibDataClient();
        if (mibDataClient != null) {
            mibDataClient.addClientStateListener(this);
            mibDataClient.addDataListener(this, CurrentTorque.class);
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

    @Override
    public void onDataUpdate(@NonNull CurrentTorque data) {
        // The int cast truncates, so 135.7 Nm is shown as 135.
        updateValue((int) data.getCurrentTorque());
    }

    @Override
    public void onStateChanged(ClientState state) {
        if (state == null) {
            return;
        }
        // Only the three not-connected states reset the value to 0; CONNECTED and
        // CONNECTION_UNSTABLE keep whatever was last shown.
        switch (state.state) {
            case CONNECTING:
            case DISCONNECTED:
            case DISCOVERING:
                updateValue(0);
                break;
        }
    }

    /**
     * set data into views for this widget
     */
    private void updateValue(int value) {
        // Formats with zero decimals and wraps the text as a SpannedString for setValue.
        setValue(SpannedString.valueOf(DataFormatUtils.formatDoubleZeroDecimal(value)));
    }
}
