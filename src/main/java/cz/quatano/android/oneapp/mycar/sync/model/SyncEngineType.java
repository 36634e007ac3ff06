/*
 * Maps each sync engine type onto exactly one local EngineType. getSyncEngineType scans the values
 * in order and returns the first whose EngineType is the same instance. For null or unmatched
 * input it logs an error and returns null.
 */
package cz.quatano.android.oneapp.mycar.sync.model;

import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.EngineType;
import cz.quatano.android.oneapp.mycar.Application;

public enum SyncEngineType {
	NOTINSTALLED(EngineType.not_installed),
	PETROL(EngineType.petrol),
	GAS(EngineType.gas),
	ELECTRIC(EngineType.electric),
	UNKNOWN(EngineType.unknown),
	NOTSUPPORTED(EngineType.not_supported),
	PETROLDIESEL(EngineType.petrol_diesel),
	PETROLGASOLINE(EngineType.petrol_gasoline),
	GASCNG(EngineType.gas_CNG),
	GASLPG(EngineType.gas_LPG),
	NODATA(EngineType.noData);

	/**
	 * saveCar stores this value's name() in the engine type columns.
	 */
	public final EngineType mEngineType;

	SyncEngineType(EngineType engineType) {
		mEngineType = engineType;
	}

	@Nullable
	public static SyncEngineType getSyncEngineType(EngineType engineType) {
		if (engineType != null) {
			for (SyncEngineType type : SyncEngineType.values()) {
				if (type.mEngineType == engineType) {
					return type;
				}
			}
		}

		Application.getInstance().onError(null, "Unknown Engine type: %s", engineType != null ? engineType.name() : "null");
		return null;
	}
}
