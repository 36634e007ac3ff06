/*
 * Price-aware consumption computer for the primary engine. FuelPricePrimary is the price object
 * appended to the source list and looked up by getPrice. CurrentConsumptionPrimary and the primary
 * engine type configure the inherited consumption part, and onFillIn exports only the price.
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
import cz.quatano.android.oneapp.addonlib.mib.data.additional.FuelPrice;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.FuelPricePrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.EngineType;

/**
 * Average consumption computer for primary engine with price info.
 */
public class PrimaryPriceConsumptionComputer extends PriceConsumptionComputer {
	
	private final String mPriceContentKey;
	
	public PrimaryPriceConsumptionComputer(@NonNull Context context, @NonNull Looper looper,
			@NonNull String storageDir, @Nullable String priceContentKey) {
		
		super(context, looper, storageDir);
		mPriceContentKey = priceContentKey;
	}
	
	/**
	 * This class also serves as the map key under which getPrice finds the price object.
	 */
	@Override
	protected Class<? extends FuelPrice> getFuelPriceClassType() {

		return FuelPricePrimary.class;
	}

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
		
		// Only the price is written, not the average or maximum, and nothing is written while the
		// key is empty or the price is null.
		if (! TextUtils.isEmpty(mPriceContentKey) && getPrice() != null) {
			cv.put(mPriceContentKey, getPrice());
		}
	}
}
