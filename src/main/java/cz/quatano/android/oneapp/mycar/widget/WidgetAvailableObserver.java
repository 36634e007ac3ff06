package cz.quatano.android.oneapp.mycar.widget;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleID;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.mycar.AddonManifest;
import cz.quatano.android.oneapp.mycar.Application;

/**
 * Observer of car entity changes, which updates availability of MyCar small widgets
 * for the connected car.
 */

public class WidgetAvailableObserver extends ContentObserver
	implements DataListener<VehicleID>, ClientStateListener {

	/**
	 * Shared by every caller of getInstance(). It holds only the application context, so it keeps
	 * no activity alive.
	 */
	private static WidgetAvailableObserver sInstance;
	private static Handler sHandler;
	private final Context mContext;
	private String mConnectedVin;

	/**
	 * Get {@link WidgetAvailableObserver} instance, optionally create it.
	 *
	 * @param context context
	 * @return observer instance
	 */
	public static WidgetAvailableObserver getInstance(Context context) {
		// The handler must exist before the constructor runs, because the constructor hands
		// sHandler to ContentObserver. That makes onChange run on this background thread.
		if (sInstance == null) {
			// create handler thread
			if (sHandler == null) {
				HandlerThread thread = ThreadUtils.initHandlerThread(
					WidgetAvailableObserver.class.getName());
				sHandler = new Handler(thread.getLooper());
			}

			sInstance = new WidgetAvailableObserver(context);
		}

		return sInstance;
	}

	private WidgetAvailableObserver(Context context) {
		super(sHandler);

		mContext = context.getApplicationContext();

		// With notifyForDescendants set to true, a change to any URI under CarEntity.CONTENT_URI
		// triggers onChange.
		mContext.getContentResolver().registerContentObserver(
			CarEntity.CONTENT_URI,
			true,
			this);

		// we will be called on state change
		Application.getInstance().getMibDataClient().addClientStateListener(this);
	}

	/**
	 * Called on car entity change.
	 *
	 * @param selfChange 'isSelf' flag as in super callback
	 * @param uri        'Uri' as in super callback
	 */
	@Override
	public void onChange(boolean selfChange, Uri uri) {
		// function body will be called on handler thread
		String vin;
		// get VIN in threadsafe manner
		synchronized (WidgetAvailableObserver.class) {
			// Read once under the lock, so the rest of the method works on one VIN even if
			// onStateChanged or onDataUpdate changes it meanwhile.
			vin = mConnectedVin;
		}
		// no VIN, widgets are available
		if (vin == null) {
			// we can be called on different thread
			ThreadUtils.runOnMainThread(() -> {
				AddonManifest.sSmallOutputPowerInfo.setAvailable(true);
				AddonManifest.sSmallTorqueInfo.setAvailable(true);
			}, null);
		} else {
			// query with VIN in selection
			Cursor cursor = mContext.getContentResolver().query(
				CarEntity.CONTENT_URI,
				null,
				"vin = ?",
				new String[] {
					vin
				},
				null);
			// When no car row matches the VIN, availability is left as it was.
			if (cursor != null && cursor.moveToFirst()) {
				// create entity from cursor
				CarEntity entity = new CarEntity(cursor);
				// a car that has sent neither power nor torque yet is not known to lack either
				boolean unknown = !entity.outputPowerAvailable && !entity.torqueAvailable;
				// we can be called on different thread
				ThreadUtils.runOnMainThread(() -> {
					// set availability: car data only switches a widget on; only the change for the
					// VIN of the connected car (selfChange) switches off one the car is known to lack
					if (selfChange || entity.outputPowerAvailable) {
						AddonManifest.sSmallOutputPowerInfo.setAvailable(unknown || entity.outputPowerAvailable);
					}
					if (selfChange || entity.torqueAvailable) {
						AddonManifest.sSmallTorqueInfo.setAvailable(unknown || entity.torqueAvailable);
					}

				}, null);
			}
			// Runs for every query result, including an empty one.
			CursorUtils.closeCursor(cursor);
		}
	}

	/**
	 * The reset is posted through sHandler, so any onChange already queued there posts its
	 * main-thread update first and this reset lands after it.
	 */
	@Override
	public void onStateChanged(ClientState clientState) {
		// get MIB data client
		MibClient client = Application.getInstance().getMibDataClient();
		// check if we have connection
		if (clientState.state == null || !isConnectedState(clientState.state)) {
			// we don't have connection, or in unknown state
			client.releaseDataListener(this);
			// clear VIN in threadsafe manner
			synchronized (WidgetAvailableObserver.class) {
				mConnectedVin = null;
			}
			// reset availability of widgets, posted through the handler thread
			sHandler.post(() -> {
				ThreadUtils.runOnMainThread(() -> {
					AddonManifest.sSmallOutputPowerInfo.setAvailable(true);
					AddonManifest.sSmallTorqueInfo.setAvailable(true);
				}, null);

			});
		} else {
			// client is connected, subscribe for VIN changes
			client.addDataListener(this, VehicleID.class);
		}
	}

	/**
	 * Only CONNECTED and CONNECTION_UNSTABLE count as connected.
	 */
	private boolean isConnectedState(ClientState.State state) {
		switch (state) {
			case CONNECTED:
			case CONNECTION_UNSTABLE:
				return true;
		}
		return false;
	}

	@Override
	public void onDataUpdate(@NonNull VehicleID data) {
		// update VIN in thread safe manner
		synchronized (WidgetAvailableObserver.class) {
			// the unit repeats the VIN: only its arrival is dispatched, as the one change that may
			// switch a widget off
			if (data.getId().equals(mConnectedVin)) {
				return;
			}
			// Store the VIN first, then dispatch, so the onChange this triggers reads the new VIN.
			mConnectedVin = data.getId();
		}
		// notify this, we will track VIN change, as well as car entity change
		dispatchChange(true, CarEntity.CONTENT_URI);
	}

	/**
	 * Self-originated change notifications also reach onChange.
	 */
	@Override
	public boolean deliverSelfNotifications() {
		return true;
	}
}
