/*
 * Shows the battery voltage as one-decimal text with a "V" suffix, plus three indicator views
 * coloured by two voltage thresholds. While the widget is visible and not a preview, it registers
 * with the shared MIB client for BatteryVoltage data and connection-state changes, and it releases
 * both listeners when it becomes invisible. Data callbacks arrive on a separate thread, so all
 * view updates are posted to the main thread. When the connection drops or is being
 * re-established, the display is reset to 0 V.
 */
package cz.quatano.android.oneapp.addon.otherwidgets.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.otherwidgets.Application;
import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.BatteryVoltage;
import cz.quatano.android.oneapp.addonlib.tools.DataFormatUtils;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.addonlib.widget.BigWidget;
import cz.quatano.android.oneapp.lib.R;

public class BatteryBigWidget extends BigWidget implements DataListener<BatteryVoltage>, ClientStateListener {
	/**
	 * At or above this voltage all three indicators are green; for example, 12.3 V gives green,
	 * green, green.
	 */
	private static final double BATTERY_OK = 12d;
	/**
	 * From this value up to just below BATTERY_OK, two indicators are orange and one is gray;
	 * below it, only the first is red and the others are gray.
	 */
	private static final double BATTERY_BAD = 10d;
	private TextView mTxtValue;
	/**
	 * These views stay null until createView has run, which is why every update checks them first.
	 */
	private View mIndicator1, mIndicator2, mIndicator3;

	public BatteryBigWidget(Context context, AddonWidgetHost widgetHost,
							int appWidgetId, boolean preview) {
		super(context, widgetHost, appWidgetId, preview);
	}

	@Override
	public void createView(LayoutInflater inflater, ViewGroup container, boolean isPreview) {
		inflate(getContext(), R.layout.other_battery_widget_big, container);
		// The findViewById results are not checked here, so a layout without these ids leaves the
		// fields null and updates silently skip them.
		this.mTxtValue = (TextView) findViewById(R.id.txt_value);
		this.mIndicator1 = findViewById(R.id.indicator_1);
		this.mIndicator2 = findViewById(R.id.indicator_2);
		this.mIndicator3 = findViewById(R.id.indicator_3);
	}

	@Override
	protected void onBecomeVisible(boolean isPreview) {
		// In preview show a sample value instead of listening for data
		if (isPreview) {
			// A 12 V sample meets BATTERY_OK, so the preview always shows all three indicators
			// green.
			onDataUpdate(new BatteryVoltage(12d));
		} else {
			// Register this class as listener; onDataUpdate is called whenever new data arrives
			MibClient client = Application.getInstance().getMibDataClient();
			if (client != null) {
				// Each listener added here is released in onBecomeInvisible; if that pairing
				// breaks, updates keep arriving while the widget is hidden.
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
		// This part is running on separate thread - lets switch it into main
		// then UI would be updated correctly
		ThreadUtils.runOnMainThread(() -> {
			if (mTxtValue != null)
				mTxtValue.setText(TextUtils.concat(DataFormatUtils.formatDoubleOneDecimal(t.getVoltage()), "V"));
			if (null != mIndicator1 && null != mIndicator2 && null != mIndicator3) {
				// Worked case: 11.4 V is below 12 but at least 10, so it takes the
				// orange-orange-gray branch.
				if (t.getVoltage() >= BATTERY_OK) {
					mIndicator1.setBackgroundResource(R.drawable.other_widget_battery_indicator_green);
					mIndicator2.setBackgroundResource(R.drawable.other_widget_battery_indicator_green);
					mIndicator3.setBackgroundResource(R.drawable.other_widget_battery_indicator_green);
				} else if (t.getVoltage() >= BATTERY_BAD) {
					mIndicator1.setBackgroundResource(R.drawable.other_widget_battery_indicator_orange);
					mIndicator2.setBackgroundResource(R.drawable.other_widget_battery_indicator_orange);
					mIndicator3.setBackgroundResource(R.drawable.other_widget_battery_indicator_gray);
				} else {
					mIndicator1.setBackgroundResource(R.drawable.other_widget_battery_indicator_red);
					mIndicator2.setBackgroundResource(R.drawable.other_widget_battery_indicator_gray);
					mIndicator3.setBackgroundResource(R.drawable.other_widget_battery_indicator_gray);
				}
			}
		}, null);
	}

	@Override
	public void onStateChanged(ClientState state) {
		if (state != null) {
			switch (state.state) {
				case CONNECTED:
				case CONNECTION_UNSTABLE:
					// A live connection only requests a redraw; the shown value changes on the
					// next data update.
					postInvalidate();
					break;
				case DISCONNECTED:
				case CONNECTING:
				case DISCOVERING:
					// A 0 V reading falls below BATTERY_BAD, so the widget shows zero volts and
					// one red indicator until fresh data arrives.
					onDataUpdate(new BatteryVoltage(0d));
					break;
			}
		}
	}

}
