/*
 * Connects the car data client to the telemetry pipeline. The constructor registers for client
 * state changes. On CONNECTED it subscribes to a fixed list of data types, and on DISCONNECTED it
 * drops its data listener and posts a flush, which ends the current vehicle session and starts an
 * upload. Every data update is handed to TelemetryDataHandler, so conversion and database writes
 * happen off the callback thread. If the client singleton is null, nothing is registered and only
 * an error is logged.
 */
package cz.quatano.android.oneapp.lib.utils.telemetry;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.data.AcceleratorPosition;
import cz.quatano.android.oneapp.addonlib.mib.data.BrakePressure;
import cz.quatano.android.oneapp.addonlib.mib.data.CarVehicleInformation;
import cz.quatano.android.oneapp.addonlib.mib.data.CarVehicleState;
import cz.quatano.android.oneapp.addonlib.mib.data.ConsumptionShortTermGeneral;
import cz.quatano.android.oneapp.addonlib.mib.data.CoolantTemperature;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentConsumptionPrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentConsumptionSecondary;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentOutputPower;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentTorque;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.EcoHmiScore;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineTypes;
import cz.quatano.android.oneapp.addonlib.mib.data.LateralAcceleration;
import cz.quatano.android.oneapp.addonlib.mib.data.LongitudinalAcceleration;
import cz.quatano.android.oneapp.addonlib.mib.data.MaxOutputPower;
import cz.quatano.android.oneapp.addonlib.mib.data.OilLevel;
import cz.quatano.android.oneapp.addonlib.mib.data.OutsideTemperature;
import cz.quatano.android.oneapp.addonlib.mib.data.ServiceInspection;
import cz.quatano.android.oneapp.addonlib.mib.data.ServiceOil;
import cz.quatano.android.oneapp.addonlib.mib.data.ShortTermConsumptionPrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.ShortTermConsumptionSecondary;
import cz.quatano.android.oneapp.addonlib.mib.data.TankLevelPrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.TankLevelSecondary;
import cz.quatano.android.oneapp.addonlib.mib.data.TotalDistance;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleID;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.FuelPricePrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.FuelPriceSecondary;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.GpsInformation;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.Weather;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.mib.AddonMibClientImpl;

import timber.log.Timber;

public class TelemetryUtils implements ClientStateListener, DataListener {

	@Nullable
	private final AddonMibClientImpl mAddonMibClient;

	public TelemetryUtils() {
		mAddonMibClient = AddonMibClientImpl.getInstance(App.getInstance().getApplicationContext());

		if (mAddonMibClient == null) {
			Timber.e("NULL AddonMibClientImpl");
		} else {
			mAddonMibClient.addClientStateListener(this);
		}
	}

	/**
	 * Runs on each CONNECTED state, so every reconnect subscribes to the full list again.
	 */
	private void subscribeMibData() {

		if (mAddonMibClient != null) {

			// VehicleID supplies the id that the handler saves with every other metric; until it
			// arrives, metrics are only held in memory.
			mAddonMibClient.addDataListener(this, VehicleID.class);

			mAddonMibClient.addDataListener(this, VehicleSpeed.class);
			mAddonMibClient.addDataListener(this, CurrentTorque.class);
			mAddonMibClient.addDataListener(this, CurrentOutputPower.class);

			mAddonMibClient.addDataListener(this, ServiceInspection.class);
			mAddonMibClient.addDataListener(this, ServiceOil.class);

			mAddonMibClient.addDataListener(this, EngineTypes.class);
			mAddonMibClient.addDataListener(this, CarVehicleInformation.class);
			mAddonMibClient.addDataListener(this, CarVehicleState.class);
			mAddonMibClient.addDataListener(this, MaxOutputPower.class);
			mAddonMibClient.addDataListener(this, EngineSpeed.class);
			mAddonMibClient.addDataListener(this, AcceleratorPosition.class);
			mAddonMibClient.addDataListener(this, LateralAcceleration.class);
			mAddonMibClient.addDataListener(this, LongitudinalAcceleration.class);

			mAddonMibClient.addDataListener(this, CurrentConsumptionPrimary.class);
			mAddonMibClient.addDataListener(this, CurrentConsumptionSecondary.class);
			mAddonMibClient.addDataListener(this, ShortTermConsumptionPrimary.class);
			mAddonMibClient.addDataListener(this, ShortTermConsumptionSecondary.class);

			mAddonMibClient.addDataListener(this, TankLevelPrimary.class);
			mAddonMibClient.addDataListener(this, TankLevelSecondary.class);

			mAddonMibClient.addDataListener(this, CoolantTemperature.class);
			mAddonMibClient.addDataListener(this, BrakePressure.class);

			mAddonMibClient.addDataListener(this, TotalDistance.class);

			mAddonMibClient.addDataListener(this, ConsumptionShortTermGeneral.class);
			mAddonMibClient.addDataListener(this, EcoHmiScore.class);
			mAddonMibClient.addDataListener(this, OutsideTemperature.class);

			mAddonMibClient.addDataListener(this, FuelPricePrimary.class);
			mAddonMibClient.addDataListener(this, FuelPriceSecondary.class);
			mAddonMibClient.addDataListener(this, Weather.class);

			mAddonMibClient.addDataListener(this, OilLevel.class);
			mAddonMibClient.addDataListener(this, GpsInformation.class);
		}
	}

	/**
	 * Runs on DISCONNECTED.
	 */
	private void unsubscribeMibData() {

		if (mAddonMibClient != null) {
			mAddonMibClient.releaseDataListener(this);
		}

		// The flush is posted even when the client is null, so the handler still clears the
		// vehicle id and starts an upload. Handler.sendMessage returns false when the message
		// cannot be queued, for example when the looper is quitting.
		if (!TelemetryDataHandler.flushData()) {

			Timber.e("could not flush Car Telemetry data");
		}
	}

	@Override
	public void onStateChanged(ClientState clientState) {

		// States other than CONNECTED and DISCONNECTED are ignored.
		switch (clientState.state) {

			case CONNECTED:
				subscribeMibData();
				break;

			case DISCONNECTED:
				unsubscribeMibData();
				break;
		}
	}

	@Override
	public void onDataUpdate(@NonNull DataObject dataObject) {

		// Only queues the object, so this callback returns without converting or saving anything
		// itself.
		if (!TelemetryDataHandler.postData(dataObject)) {

			Timber.e("Could not post Telemetry data: %s", dataObject.toString());
		}
	}
}
