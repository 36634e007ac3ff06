/*
 * Shows the engine's current output power in kW as a whole number in a small widget. Readings from
 * the MIB client are rounded and formatted with no decimals into the base widget's value, and
 * losing the connection resets the value to 0. Subscriptions last from onBecomeVisible to
 * onBecomeInvisible, and the constructor applies the client's last known state.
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
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentOutputPower;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.tools.DataFormatUtils;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.mycar.Application;
import cz.quatano.android.oneapp.smallwidget.BaseSmallWidget2;

public class CurrentOutputPowerSmallWidget extends BaseSmallWidget2 implements DataListener<DataObject>, ClientStateListener {

    /**
     * Creates the widget.
     *
     * @param context Context.
     * @param widgetHost Widget host.
     * @param instanceId Id of the widget.
     * @param previewMode Whether the widget is in preview mode.
     */
    public CurrentOutputPowerSmallWidget(Context context, AddonWidgetHost widgetHost, int instanceId, boolean previewMode) {
        super(context, widgetHost, instanceId, previewMode);

        // Without a client, no initial state is applied.
        MibClient mibDataClient = Application.getInstance().getMibDataClient();
        if (mibDataClient != null) {
            onStateChanged(mibDataClient.getLastClientState());
        }
    }

    @Override
    public void onDataUpdate(@NonNull DataObject dataObject) {
        // The listener is typed on DataObject, so every other data type is ignored here.
        if (dataObject instanceof CurrentOutputPower) {
            // Rounded to the nearest kW with halves rounding up, so 89.5 gives 90 and 89.4 gives
            // 89.
            updateValue((int) Math.round(((CurrentOutputPower) dataObject).getCurrentPower()));
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup root, boolean previewMode) {
        super.createView(inflater, root, previewMode);

        // The caption is set after the base class has created the view.
        setCaption(SpannedString.valueOf(getContext().getString(R.string.mycar_kw)));
    }

    @Override
    protected void onBecomeVisible(boolean isMocked) {
        if (isMocked) {
            onStateChanged(new ClientState(ClientState.State.CONNECTED));
            // Preview shows a fixed 90 kW.
            onDataUpdate(new CurrentOutputPower(90));
        } else {
            MibClient mibDataClient = Application.getInstance().getMibDataClient();
            if (mibDataClient != null) {
                mibDataClient.addClientStateListener(this);
                mibDataClient.addDataListener(this, CurrentOutputPower.class);
            }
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
    public void onStateChanged(ClientState state) {
        // A null state is ignored. CONNECTED keeps the last value, and CONNECTION_UNSTABLE falls
        // to default, which also keeps it.
        if (state != null) {
            switch (state.state) {
                case CONNECTED:
                    break;
                case CONNECTING:
                case DISCONNECTED:
                case DISCOVERING:
                    // While connecting or disconnected, the widget shows 0 instead of a stale
                    // reading.
                    updateValue(0);
                    break;
                default:
                    // do nothing
            }
        }
    }

    private void updateValue(int value) {
         setValue(SpannedString.valueOf(DataFormatUtils.formatDoubleZeroDecimal(value)));
    }
}
