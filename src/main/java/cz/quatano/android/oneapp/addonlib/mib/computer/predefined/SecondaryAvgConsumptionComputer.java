/*
 * Binds AvgConsumptionComputer to the secondary engine through CurrentConsumptionSecondary and the
 * secondary entry of EngineTypes, and exports only the inherited average.
 */
package cz.quatano.android.oneapp.addonlib.mib.computer.predefined;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cz.quatano.android.oneapp.addonlib.mib.data.Consumption;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentConsumptionSecondary;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineTypes;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.EngineType;

/**
 * Average consumption computer for secondary engine.
 */
public class SecondaryAvgConsumptionComputer extends AvgConsumptionComputer {
	
	private final String mAvgContentKey;
	
	public SecondaryAvgConsumptionComputer(@NonNull Context context, @NonNull Looper looper, @NonNull String storageDir,
										   @Nullable String avgContentKey) {
		
		super(context, looper, storageDir);
		mAvgContentKey = avgContentKey;
	}
	
	/**
	 * Pairs with getEngineType below, and both select the secondary engine.
	 */
	@Override
	protected Class<? extends Consumption> getConsumptionClassType() {

		return CurrentConsumptionSecondary.class;
	}
	
	@Override
	protected EngineType getEngineType(EngineTypes types) {

		return types.getSecondary();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onFillIn(@NonNull final ContentValues cv) {
		
		// Written only for a non-empty key and a non-null average. Unlike the primary version, no
		// maximum or time of maximum is exported.
		if (! TextUtils.isEmpty(mAvgContentKey) && getAverage() != null) {
			cv.put(mAvgContentKey, getAverage());
		}
	}
}
