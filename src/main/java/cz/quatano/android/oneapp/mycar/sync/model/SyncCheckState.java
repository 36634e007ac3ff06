/*
 * Pairs each sync check state with one TimeState and one DistanceState, so the same server value
 * can stand for either kind of check. The two lookups scan values() in declaration order, compare
 * by identity and return the first match. A null or unmatched input logs an error and returns
 * null, and SyncCar then leaves that state column unwritten.
 */
package cz.quatano.android.oneapp.mycar.sync.model;

import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TimeState;
import cz.quatano.android.oneapp.mycar.Application;

public enum SyncCheckState {
	NO_DATA(TimeState.noData, DistanceState.noData),
	NOT_CALCULATED(TimeState.not_calculated, DistanceState.not_calculated),
	SERVICE_IN(TimeState.service_in, DistanceState.service_in),
	SERVICE_AGO(TimeState.service_ago, DistanceState.service_ago);

	/**
	 * Its name() is what saveCar stores in the service and oil time state columns.
	 */
	public final TimeState mTimeState;
	public final DistanceState mDistanceState;

	SyncCheckState(TimeState timeState, DistanceState distanceState) {
		mTimeState = timeState;
		mDistanceState = distanceState;
	}

	@Nullable
	public static SyncCheckState getSyncCheckState(TimeState timeState) {
		if (timeState != null) {
			for (SyncCheckState state : SyncCheckState.values()) {
				if (state.mTimeState == timeState) {
					return state;
				}
			}
		}
		// Also reached for null input, in which case the logged name is "null".
		Application.getInstance().onError(null, "Unknown TimeState: %s", timeState != null ? timeState.name() : "null");
		return null;
	}

	@Nullable
	public static SyncCheckState getSyncCheckState(DistanceState distanceState) {
		if (distanceState != null) {
			for (SyncCheckState state : SyncCheckState.values()) {
				if (state.mDistanceState == distanceState) {
					return state;
				}
			}
		}

		Application.getInstance().onError(null, "Unknown DistanceState: %s", distanceState != null ? distanceState.name() : "null");
		return null;
	}
}
