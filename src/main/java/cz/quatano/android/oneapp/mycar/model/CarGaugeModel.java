/*
 * Mutable holder for one gauge with a lower and an upper bound, the current value, the unit
 * setting and a red-alert flag. ServiceOilItem reads it to draw a gauge and treats a value at or
 * below the lower bound as an empty gauge.
 */
package cz.quatano.android.oneapp.mycar.model;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;

public class CarGaugeModel {
    private Float minBound;
    private Float maxBound;
    private Float actualValue;
    private AppUnitEnum mAppUnitEnum;
    private boolean redAlert;

    /**
     * Because the constructor takes primitives, the bounds and value start out non-null; only the
     * Float setters can store null.
     */
    public CarGaugeModel(float minBound, float maxBound, float actualValue, final AppUnitEnum appUnitEnum, boolean redAlert) {
        this.minBound = minBound;
        this.maxBound = maxBound;
        this.actualValue = actualValue;
        mAppUnitEnum = appUnitEnum;
        this.redAlert = redAlert;
    }


    public Float getMinBound() {
        return minBound;
    }

    public Float getMaxBound() {
        return maxBound;
    }

    public Float getActualValue() {
        return actualValue;
    }

    public boolean isRedAlert() {
        return redAlert;
    }

    public AppUnitEnum getUnits() {
        return mAppUnitEnum;
    }

    public void setMinBound(Float minBound) {
        this.minBound = minBound;
    }

    public void setMaxBound(Float maxBound) {
        this.maxBound = maxBound;
    }

    public void setActualValue(Float actualValue) {
        this.actualValue = actualValue;
    }

    public void setUnits(AppUnitEnum mAppUnitEnum) {
        this.mAppUnitEnum = mAppUnitEnum;
    }

    public void setRedAlert(boolean redAlert) {
        this.redAlert = redAlert;
    }
}
