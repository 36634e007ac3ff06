/*
 * Accumulates a running distance from vehicle speed samples. Each compute call receives the
 * collected data objects and a timeDiff, and adds speed times that time to the inherited mSum.
 * Only VehicleSpeed is requested as a source object. getDistance reads the sum through
 * runOnLooper, and onFillIn copies it into ContentValues under the configured key.
 */
package cz.quatano.android.oneapp.addonlib.mib.computer.predefined;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cz.quatano.android.oneapp.addonlib.mib.computer.TimeWeightedAvgComputer;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;

import java.util.Hashtable;

/**
 * Computer computes driven distance.
 */
public class DistanceComputer extends TimeWeightedAvgComputer {
	
	private final String mDistanceContentKey;
	
	public DistanceComputer(@NonNull Context context, @NonNull Looper looper, @NonNull String storageDir,
			@Nullable String distanceContentKey) {
		
		super(context, looper, storageDir);
		mDistanceContentKey = distanceContentKey;
	}
	
	@Override
	@NonNull
	protected Class<? extends DataObject>[] getComputerSourceDataObjects() {
		
		return new Class[] {
				VehicleSpeed.class
		};
	}
	
	@Override
	protected void compute(@NonNull Hashtable<String, DataObject> dataObjects, long timeDiff) {
		
		
		// get speed
		final VehicleSpeed speed = (VehicleSpeed)dataObjects.get(VehicleSpeed.class.getName());
		// A missing speed adds nothing, and a conversion that throws leaves mSum unchanged.
		// Otherwise the speed in m/s is scaled by timeDiff / 1000; for example, 20 m/s with
		// timeDiff 500 adds 20 / 1000 * 500 = 10.0.
		if (speed != null) {
			
			try {
				
				// convert speed to m/s, divide by 1000 and multiply by elapsed time
				final double distance = SpeedUnit.convert(speed.getSpeed(),
						speed.getUnit(), SpeedUnit.mps) / 1000.0 * timeDiff;
				
				// total sum
				mSum = (mSum != null ? mSum : 0.0) + distance;
			}
			catch (final Exception e) {
				/* do nothing */
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onFillIn(@NonNull final ContentValues cv) {
		
		// Nothing is written if the key is null or empty, or if no distance has been summed yet.
		if (! TextUtils.isEmpty(mDistanceContentKey) && getDistance() != null) {
			cv.put(mDistanceContentKey, getDistance());
		}
	}

	/**
	 * @return total distance computed by object
	 */
	@Nullable
	public Double getDistance() {
		
		// A one-element array carries the value out of the lambda, because a lambda cannot assign
		// a local variable.
		final Double distance[] = {null};
		runOnLooper(() -> distance[0] = mSum, true);
		return distance[0];
	}
}
