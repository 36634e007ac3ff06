/*
 * A concrete fuel price that adds nothing to FuelPrice. Its constructor passes all six values
 * straight to the base class, so it keeps the base's getters and its equality by date alone.
 */
package cz.quatano.android.oneapp.addonlib.mib.data.additional;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TankVolumeUnit;

public class FuelPricePrimary extends FuelPrice {

    public FuelPricePrimary(TankVolumeUnit unit, Double price, Currency currency, Long refuelingDate, Double refuelingGpsLat, Double refuelingGpsLon) {
        super(unit, price, currency, refuelingDate, refuelingGpsLat, refuelingGpsLon);
    }
}
