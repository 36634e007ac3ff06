/*
 * Abstract base for a fuel price recorded at a refueling: the unit, price, currency, a date held
 * as a Long and an optional position. Every value is boxed, so any of them may be null. The
 * constructor stores the values as given and the getters return them. Through DataObject's
 * isEqualsInternal hook, equality is decided by the date.
 */
package cz.quatano.android.oneapp.addonlib.mib.data.additional;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TankVolumeUnit;

public abstract class FuelPrice extends DataObject {

    private TankVolumeUnit mUnit;
    private Double mPrice;
    private Currency mCurrency;
    private Long mRefuelingDate;
    private Double mRefuelingGpsLat;
    private Double mRefuelingGpsLon;

    public FuelPrice(TankVolumeUnit mUnit, Double mPrice, Currency mCurrency, Long mRefuelingDate, Double mRefuelingGpsLat, Double mRefuelingGpsLon) {
        this.mUnit = mUnit;
        this.mPrice = mPrice;
        this.mCurrency = mCurrency;
        this.mRefuelingDate = mRefuelingDate;
        this.mRefuelingGpsLat = mRefuelingGpsLat;
        this.mRefuelingGpsLon = mRefuelingGpsLon;
    }

    @Override
    protected boolean isEqualsInternal(@NonNull DataObject obj, boolean ignoreUnits) {
        // The cast is unchecked, so obj must be a FuelPrice. Because the cast targets the base
        // class, a primary price and a secondary price with the same date compare equal here.
        FuelPrice other = ((FuelPrice) obj);

        // Identity rests on the refueling date alone, and ignoreUnits has no effect. Unit, price,
        // currency and position are ignored, and a price with no date never equals anything, not
        // even itself.
        return mRefuelingDate != null
                && mRefuelingDate.equals(other.getRefuelingDate());
    }

    public TankVolumeUnit getUnit() {
        return mUnit;
    }

    public Double getPrice() {
        return mPrice;
    }

    public Currency getCurrency() {
        return mCurrency;
    }

    public Long getRefuelingDate() {
        return mRefuelingDate;
    }

    public Double getRefuelingGpsLat() {
        return mRefuelingGpsLat;
    }

    public Double getRefuelingGpsLon() {
        return mRefuelingGpsLon;
    }
}
