/*
 * Gson-mapped copy of the application settings sent to and read from the server sync. Each field
 * carries @Expose and a fixed JSON name. The copy constructor fills the fields from an AppSettings
 * before upload. isComplete tells whether the core values are present.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.sync.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DefaultDriveType;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.data.AppSettings;

public class SyncAppSettings {

    @SerializedName("currency")
    @Expose
    public Currency mCurrency;

    @SerializedName("units")
    @Expose
    public AppUnitEnum mUnit;

    @SerializedName("temperatureUnits")
    @Expose
    public AppTemperatureUnit mTemperature;

    /**
     * Boxed so that a key missing from the JSON leaves null rather than false;
     * mIsConnectionWizardAllowed, mCurrencyCoefficient and mGame are boxed for the same reason.
     */
    @SerializedName("cellularData")
    @Expose
    public Boolean mCellularOn;

    @SerializedName("logbookType")
    @Expose
    public DefaultDriveType mDefaultDriveType;

    /**
     * Primitive, so a missing key leaves 0, and isComplete then reports the settings as
     * incomplete.
     */
    @SerializedName("firstRun")
    @Expose
    public long mFirstTimeRun;

    @SerializedName("isConnectionWizardAllowed")
    @Expose
    public Boolean mIsConnectionWizardAllowed;

    @SerializedName("currencyCoefficient")
    @Expose
    public Double mCurrencyCoefficient;

    @SerializedName("game")
    @Expose
    public Boolean mGame;

    /**
     * Empty constructor for Gson object mapping
     */
    public SyncAppSettings() {
    }

    /**
     * Transfer data to Json objects
     *
     * @param appSettings original settings
     */
    public SyncAppSettings(AppSettings appSettings) {
        mCurrency = appSettings.getCurrency();
        mUnit = appSettings.getUnit();
        mTemperature = appSettings.getTemperature();
        mCellularOn = appSettings.isCellularOn();
        mDefaultDriveType = appSettings.getDefaultDriveType();
        mFirstTimeRun = appSettings.getFirstTimeRun();
        mIsConnectionWizardAllowed = appSettings.isConnectionWizardAllowed();
        mCurrencyCoefficient = appSettings.getCurrencyCoefficient();
        mGame = appSettings.isGame();
    }

    /**
     * Determinate if there are settings that be able to transfer to server
     */
    public boolean isComplete() {
        // Only the four enum fields and a positive first-run time are checked; the boxed flags and
        // the coefficient may still be null. For example, all enums set with mFirstTimeRun 0 gives
        // false.
        return mCurrency != null
                && mUnit != null
                && mTemperature != null
                && mDefaultDriveType != null
                && mFirstTimeRun > 0;
    }
}
