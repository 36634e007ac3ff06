/*
 * A concrete FuelPrice with the same shape as FuelPricePrimary. Its constructor forwards all six
 * values unchanged, so it keeps the base's getters and its equality by date alone.
 */
package cz.quatano.android.oneapp.addonlib.mib.data.additional;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TankVolumeUnit;

public class FuelPriceSecondary extends FuelPrice {

    public FuelPriceSecondary(TankVolumeUnit unit, Double price, Currency currency, Long refuelingDate, Double refuelingGpsLat, Double refuelingGpsLon) {
        super(unit, price, currency, refuelingDate, refuelingGpsLat, refuelingGpsLon);
    }
}
