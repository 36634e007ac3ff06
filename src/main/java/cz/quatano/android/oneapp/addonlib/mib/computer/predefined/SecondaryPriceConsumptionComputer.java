/*
 * Price-aware consumption computer for the secondary engine. FuelPriceSecondary is added to the
 * source objects and used by getPrice as its lookup key. CurrentConsumptionSecondary and the
 * secondary engine type drive the inherited consumption part, and only the price is exported.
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
import cz.quatano.android.oneapp.addonlib.mib.data.additional.FuelPrice;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.FuelPriceSecondary;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.EngineType;

/**
 * Average consumption computer for secondary engine with price info.
 */
public class SecondaryPriceConsumptionComputer extends PriceConsumptionComputer {
	
	private final String mPriceContentKey;
	
	public SecondaryPriceConsumptionComputer(@NonNull Context context, @NonNull Looper looper,
			@NonNull String storageDir, @Nullable String priceContentKey) {
		
		super(context, looper, storageDir);
		mPriceContentKey = priceContentKey;
	}
	
	/**
	 * This class is also the key under which getPrice looks up the price object in mObjects.
	 */
	@Override
	protected Class<? extends FuelPrice> getFuelPriceClassType() {
		
		return FuelPriceSecondary.class;
	}
	
	
	/**
	 * Matches getEngineType and FuelPriceSecondary in selecting the secondary engine.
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
		
		// Nothing is written while the key is empty or getPrice returns null, which means until a
		// price object with a price and a count are both present.
		if (! TextUtils.isEmpty(mPriceContentKey) && getPrice() != null) {
			cv.put(mPriceContentKey, getPrice());
		}
	}
}
