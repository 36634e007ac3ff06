/*
 * Adds a cost estimate to average consumption. It appends a FuelPrice type, chosen by the
 * subclass, to the parent's source objects, and multiplies the inherited mCount by that price.
 */
package cz.quatano.android.oneapp.addonlib.mib.computer.predefined;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.FuelPrice;

import java.util.Arrays;

/**
 * Average consumption computer with price info
 */
public abstract class PriceConsumptionComputer extends AvgConsumptionComputer {
	
	public PriceConsumptionComputer(@NonNull Context context, @NonNull Looper looper, @NonNull String storageDir) {
		
		super(context, looper, storageDir);
	}
	
	@NonNull
	@Override
	protected Class<? extends DataObject>[] getComputerSourceDataObjects() {
		
		final Class<? extends DataObject> parentClasses[] = super.getComputerSourceDataObjects();
		// The parent's array is copied one slot longer and the price class goes last; for example,
		// [A, B] becomes [A, B, price class].
		final Class<? extends DataObject> classes[] = Arrays.copyOf(parentClasses, parentClasses.length + 1);
		classes[parentClasses.length] = getFuelPriceClassType();
		return classes;
	}
	
	@Nullable
	public Double getPrice() {
		
		final Double price[] = {null};
		runOnLooper(() -> {
			
			// get price
			final FuelPrice struct = (FuelPrice)mObjects.get(getFuelPriceClassType().getName());
			
			// The result is null if the price object is absent, holds no price, or mCount is still
			// null. Otherwise, for example, mCount 4.0 and price 30.0 give 120.0.
			price[0] = (struct != null && struct.getPrice() != null && mCount != null) ? mCount * struct.getPrice() : null;
		}, true);
		return price[0];
	}
	
	
	/**
	 * The returned class is both appended to the source objects and used as the mObjects key in
	 * getPrice.
	 */
	protected abstract Class<? extends FuelPrice> getFuelPriceClassType();
}
