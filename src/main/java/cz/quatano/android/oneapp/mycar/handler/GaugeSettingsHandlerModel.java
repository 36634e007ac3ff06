/*
 * Holds the left and right gauge entities together with the VIN they belong to, passed between the
 * gauge handler and its callbacks; the VIN starts as UNKNOWN_VIN.
 */
package cz.quatano.android.oneapp.mycar.handler;

import android.text.TextUtils;

import cz.quatano.android.oneapp.mycar.db.CarGaugeSettingsEntity;

public class GaugeSettingsHandlerModel {


    /**
     * Marker for a model whose vehicle is not yet known.
     */
    public static final String UNKNOWN_VIN = "UNKNOWN";

    private CarGaugeSettingsEntity leftGauge;
    private CarGaugeSettingsEntity rightGauge;

    private String vinCode = UNKNOWN_VIN;

    public CarGaugeSettingsEntity getLeftGauge() {
        return leftGauge;
    }

    public void setLeftGauge(CarGaugeSettingsEntity leftGauge) {
        this.leftGauge = leftGauge;
    }

    public CarGaugeSettingsEntity getRightGauge() {
        return rightGauge;
    }

    public void setRightGauge(CarGaugeSettingsEntity rightGauge) {
        this.rightGauge = rightGauge;
    }

    public void setVinCode(String vinCode) {
        this.vinCode = vinCode;
    }

    public String getVinCode() {
        return vinCode;
    }

    /**
     * Requires a real VIN and both gauges to be set.
     */
    public boolean isValid(){
        return isVinCodeValid() && leftGauge != null && rightGauge != null;
    }

    public boolean isVinCodeValid() {
        // A null, empty or "UNKNOWN" VIN all count as invalid.
        return !TextUtils.isEmpty(vinCode) && !UNKNOWN_VIN.equals(vinCode);
    }
}
