/*
 * Shows the battery voltage as one-decimal text with a "V" suffix under a fixed battery caption,
 * using the layout and setters inherited from BaseSmallWidget2. While the widget is visible and
 * not a preview, it registers with the shared MIB client for BatteryVoltage data and connection
 * state, and it releases both listeners when it becomes invisible. When the connection is lost or
 * is being re-established, the value is reset to 0 V.
 */
package cz.quatano.android.oneapp.addon.otherwidgets.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannedString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addon.otherwidgets.Application;
import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.BatteryVoltage;
import cz.quatano.android.oneapp.addonlib.tools.DataFormatUtils;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.smallwidget.BaseSmallWidget2;

public class BatterySmallWidget extends BaseSmallWidget2 implements DataListener<BatteryVoltage>, ClientStateListener {

	public BatterySmallWidget(Context context, AddonWidgetHost widgetHost,
							  int appWidgetId, boolean preview) {
		super(context, widgetHost, appWidgetId, preview);
	}

	@Override
	public void createView(LayoutInflater inflater, ViewGroup container, boolean isPreview) {
		// The base view is built first, and only then is the caption set on it.
		super.createView(inflater, container, isPreview);
		setCaption(SpannedString.valueOf(getResources().getString(R.string.other_widget_battery)));
	}

	@Override
	protected void onBecomeVisible(boolean isPreview) {
		// In preview show a sample value instead of listening for data
		if (isPreview) {
			// In preview, a fixed 12 V sample stands in for live data, and no listeners are
			// registered.
			onDataUpdate(new BatteryVoltage(12d));
		} else {
			// Register this class as listener; onDataUpdate is called whenever new data arrives
			MibClient client = Application.getInstance().getMibDataClient();
			if (client != null) {
				// Each listener added here is released in onBecomeInvisible, so callbacks arrive
				// only while the widget is shown.
				client.addDataListener(this, BatteryVoltage.class);
				client.addClientStateListener(this);
			}
		}
	}

	@Override
	protected void onBecomeInvisible() {
		// Release the listeners from the client
		MibClient client = Application.getInstance().getMibDataClient();
		if (client != null) {
			client.releaseDataListener(this);
			client.releaseClientStateListener(this);
		}
	}

	@Override
	public void onDataUpdate(@NonNull BatteryVoltage t) {
		// Unlike the big widget, this class passes the value to setValue directly and does no
		// thread switch of its own.
		setValue(SpannedString.valueOf(TextUtils.concat(DataFormatUtils.formatDoubleOneDecimal(t.getVoltage()), "V")));
	}

	@Override
	public void onStateChanged(ClientState state) {
		if (state != null) {
			switch (state.state) {
				case CONNECTED:
				case CONNECTION_UNSTABLE:
					// A live connection only requests a redraw; the text changes on the next data
					// update.
					postInvalidate();
					break;
				case DISCONNECTED:
				case CONNECTING:
				case DISCOVERING:
					// A 0 V placeholder replaces the last reading while there is no usable
					// connection.
					onDataUpdate(new BatteryVoltage(0d));
					break;
			}
		}
	}

}
