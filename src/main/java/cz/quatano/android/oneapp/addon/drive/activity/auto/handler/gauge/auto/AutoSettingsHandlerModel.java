/*
 * Carries one vehicle's VIN and its selected gauge between the settings handler and its callbacks.
 * The VIN starts as UNKNOWN_VIN, and isVinCodeValid rejects that value and empty text, which
 * decides whether the handler stores an entity or only queues it.
 */
package cz.quatano.android.oneapp.addon.drive.activity.auto.handler.gauge.auto;

import android.text.TextUtils;

import cz.quatano.android.oneapp.addon.drive.db.SportGaugeSettingsEntity;

public class AutoSettingsHandlerModel {
    public static final String UNKNOWN_VIN = "UNKNOWN";
    private String vinCode = UNKNOWN_VIN;
    private SportGaugeSettingsEntity gaugeEntity;

    public void setVinCode( String vinCode ) {
        this.vinCode = vinCode;
    }

    public String getVinCode() {
        return vinCode;
    }

    public SportGaugeSettingsEntity getGaugeEntity() {
        return gaugeEntity;
    }

    public void setGaugeEntity( SportGaugeSettingsEntity gaugeEntity ) {
        this.gaugeEntity = gaugeEntity;
    }

    public boolean isValid() {
        return isVinCodeValid() && gaugeEntity != null;
    }

    public boolean isVinCodeValid() {
        return !TextUtils.isEmpty( vinCode ) && !UNKNOWN_VIN.equals( vinCode );
    }
}
