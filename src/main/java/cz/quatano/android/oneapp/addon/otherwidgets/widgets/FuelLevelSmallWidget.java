/*
 * Shows the primary fuel tank level as a percentage in a small caption-and-value widget captioned
 * with the fuel string. Tank level readings from the MIB data client go straight to onDataUpdate,
 * which formats the level fraction as percent text. When the connection state changes, the widget
 * either just redraws or, if the link is down, feeds a zero level through the same path. Listeners
 * are registered only while the widget is visible and are released when it is hidden.
 */
package cz.quatano.android.oneapp.addon.otherwidgets.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannedString;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addon.otherwidgets.Application;
import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.TankLevelPrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;
import cz.quatano.android.oneapp.addonlib.tools.DataFormatUtils;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.smallwidget.BaseSmallWidget2;

public class FuelLevelSmallWidget extends BaseSmallWidget2 implements
        DataListener<TankLevelPrimary>,
        ClientStateListener
{
	
	
	public FuelLevelSmallWidget(final Context context, final AddonWidgetHost host, final int widgetId,
			final boolean isPreviewMode)
	{
		super(context, host, widgetId, isPreviewMode);
	}

	
	/* ***************************************************************************************** */
	/*                                   Methods                                                 */
	/* ***************************************************************************************** */
	
	@Override
	public void createView(final LayoutInflater inflater, final ViewGroup container,
			final boolean ignored)
	{
		super.createView(inflater, container, ignored);
		// Set caption
		setCaption(SpannedString.valueOf(getResources().getString(R.string.fuel)));
	}


	@Override
	protected void onBecomeVisible(final boolean first)
	{
		// The first appearance shows a sample level of 0.75, displayed as 75 %, without
		// subscribing. Later appearances register for tank data and connection state if a client
		// exists.
		if (first)
		{
			// Put some dummy data
			onDataUpdate(new TankLevelPrimary(PropertyState.valid, 0.75));
		}
		else
		{
			final MibClient client = Application.getInstance().getMibDataClient();
			if (client != null)
			{
				client.addDataListener(this, TankLevelPrimary.class);
				client.addClientStateListener(this);
			}
		}
	}


	@Override
	protected void onBecomeInvisible()
	{
		final MibClient client = Application.getInstance().getMibDataClient();
		if (client != null)
		{
			// Releases both listeners added in onBecomeVisible.
			client.releaseDataListener(this);
			client.releaseClientStateListener(this);
		}
	}


	/* ***************************************************************************************** */
	/*                                   MibClient Callbacks                                     */
	/* ***************************************************************************************** */

	@Override
	public void onStateChanged(final ClientState state)
	{
		// A null state is ignored.
		if (state != null)
		{
			switch (state.state)
			{
			case CONNECTED:
			case CONNECTION_UNSTABLE:
				// Just invalidate
				postInvalidate();
				break;
			case DISCONNECTED:
			case DISCOVERING:
			case CONNECTING:
				// Show an empty level while not connected
				onDataUpdate(new TankLevelPrimary(PropertyState.valid, 0));
				break;
			}
		}
	}


	@Override
	public void onDataUpdate(@NonNull final TankLevelPrimary dataObject)
	{
		// The level is a fraction, so 0.75 becomes 75 before formatting and 0 shows an empty tank.
		setValue(new SpannedString(DataFormatUtils.formatPercents(dataObject.getLevel() * 100)));
	}
}
