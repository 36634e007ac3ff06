/*
 * Maps each sync vehicle type onto exactly one SkodaModelEnum value. getSyncVehicleType finds the
 * type whose model is the same instance, and logs an error and returns null for null or unmatched
 * input. UNKNOWN is an ordinary entry, so it is matched only when the input is
 * SkodaModelEnum.UNKNOWN.
 */
package cz.quatano.android.oneapp.mycar.sync.model;

import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.SkodaModelEnum;
import cz.quatano.android.oneapp.mycar.Application;

public enum SyncVehicleType {
	FABIA(SkodaModelEnum.FABIA),
	FABIACOMBI(SkodaModelEnum.FABIA_COMBI),
	RAPID(SkodaModelEnum.RAPID),
	RAPIDSPACEBACK(SkodaModelEnum.RAPID_SPACEBACK),
	OCTAVIA(SkodaModelEnum.OCTAVIA),
	OCTAVIACOMBI(SkodaModelEnum.OCTAVIA_COMBI),
	OCTAVIARS(SkodaModelEnum.OCTAVIA_RS),
	OCTAVIACOMBIRS(SkodaModelEnum.OCTAVIA_COMBI_RS),
	SUPERB(SkodaModelEnum.SUPERB),
	SUPERBCOMBI(SkodaModelEnum.SUPERB_COMBI),
	KODIAQ(SkodaModelEnum.KODIAQ),
	YETI(SkodaModelEnum.YETI),
	KAROQ(SkodaModelEnum.KAROQ),
	UNKNOWN(SkodaModelEnum.UNKNOWN);

	/**
	 * saveCar stores this value's name() as modelName and also uses it to derive the default
	 * skodaName.
	 */
	public final SkodaModelEnum mSkodaModelEnum;

	SyncVehicleType(SkodaModelEnum modelEnum) {
		mSkodaModelEnum = modelEnum;
	}

	@Nullable
	public static SyncVehicleType getSyncVehicleType(SkodaModelEnum modelEnum) {
		if (modelEnum != null) {
			for (SyncVehicleType type : SyncVehicleType.values()) {
				if (type.mSkodaModelEnum == modelEnum) {
					return type;
				}
			}
		}

		Application.getInstance().onError(null, "Unknown Skoda model: %s", modelEnum != null ? modelEnum.name() : "null");
		return null;
	}
}
