/*
 * Keeps the most recent GpsInformation and exports its latitude and longitude. compute stores each
 * incoming GpsInformation in the data-object map under its class name, replacing the previous one,
 * and ignores any other object. getLastGps looks up that entry in mObjects through runOnLooper.
 * onFillIn writes the coordinates under whichever keys are set.
 */
package cz.quatano.android.oneapp.addonlib.mib.computer.predefined;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cz.quatano.android.oneapp.addonlib.mib.computer.Computer;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.GpsInformation;

import java.util.Hashtable;

/**
 * Computer stores last gps location.
 */
public class GpsComputer extends Computer {
	
	private final String mLatContentKey;
	private final String mLonContentKey;

	public GpsComputer(@NonNull Context context, @NonNull Looper looper, @NonNull String storageDir,
			@Nullable String latContentKey, @Nullable String lonContentKey) {
		
		super(context, looper, storageDir);
		mLatContentKey = latContentKey;
		mLonContentKey = lonContentKey;
	}
	
	@Override
	@NonNull
	protected Class<? extends DataObject>[] getComputerSourceDataObjects() {
		
		return new Class[] {
				GpsInformation.class
		};
	}
	
	@Override
	protected void compute(@NonNull Hashtable<String, DataObject> dataObjects, @Nullable DataObject dataObject) {
			
		// A null object, or any object that is not GpsInformation, leaves the stored location as
		// it is.
		if (dataObject != null && dataObject instanceof GpsInformation) {
			dataObjects.put(dataObject.getClass().getName(), dataObject);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onFillIn(@NonNull final ContentValues cv) {
		
		// With no location, neither coordinate is written. With a location, each coordinate still
		// needs its own non-empty key.
		if (getLastGps() != null) {
			
			if (! TextUtils.isEmpty(mLatContentKey)) {
				cv.put(mLatContentKey, getLastGps().getLatitude());
			}
			
			if (! TextUtils.isEmpty(mLonContentKey)) {
				cv.put(mLonContentKey, getLastGps().getLongitude());
			}
		}
	}
	
	@Nullable
	public GpsInformation getLastGps() {
		
		final GpsInformation gps[] = {null};
		runOnLooper(() -> gps[0] = (GpsInformation)mObjects.get(GpsInformation.class.getName()), true);
		return gps[0];
	}
}
