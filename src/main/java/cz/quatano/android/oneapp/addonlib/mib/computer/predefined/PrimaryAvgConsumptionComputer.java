/*
 * Binds AvgConsumptionComputer to the primary engine. It supplies CurrentConsumptionPrimary as the
 * consumption data type and picks the primary entry from EngineTypes. It then exports the
 * inherited average, maximum and time of maximum to ContentValues under three optional keys.
 */
package cz.quatano.android.oneapp.addonlib.mib.computer.predefined;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cz.quatano.android.oneapp.addonlib.mib.data.Consumption;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentConsumptionPrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineTypes;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.EngineType;

/**
 * Average consumption computer for primary engine.
 */
public class PrimaryAvgConsumptionComputer extends AvgConsumptionComputer {
	
	private final String mAvgContentKey;
	private final String mMaxContentKey;
	private final String mMaxTimeContentKey;
	
	public PrimaryAvgConsumptionComputer(@NonNull Context context, @NonNull Looper looper, @NonNull String storageDir,
										 @Nullable String avgContentKey, @Nullable String maxContentKey, @Nullable String maxTimeContentKey) {
		
		super(context, looper, storageDir);
		mAvgContentKey = avgContentKey;
		mMaxContentKey = maxContentKey;
		mMaxTimeContentKey = maxTimeContentKey;
	}
	
	/**
	 * Pairs with getEngineType below, and both point at the primary engine.
	 */
	@Override
	protected Class<? extends Consumption> getConsumptionClassType() {

		return CurrentConsumptionPrimary.class;
	}
	
	@Override
	protected EngineType getEngineType(EngineTypes types) {

		return types.getPrimary();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onFillIn(@NonNull final ContentValues cv) {
		
		// Each of the three values is written only when its key is non-empty and the inherited
		// getter returns non-null, so any subset of them can be exported.
		if (! TextUtils.isEmpty(mAvgContentKey) && getAverage() != null) {
			cv.put(mAvgContentKey, getAverage());
		}
		
		if (! TextUtils.isEmpty(mMaxContentKey) && getMax() != null) {
			cv.put(mMaxContentKey, getMax());
		}
		
		if (! TextUtils.isEmpty(mMaxTimeContentKey) && getMaxTime() != null) {
			cv.put(mMaxTimeContentKey, getMaxTime());
		}
	}
}
