/*
 * Holds the user's app-wide preferences (currency and its coefficient, units, temperature,
 * cellular use, default drive type, first-run time, a game flag) and keeps them in step with the
 * rest of the app and a server copy. The constructor picks currency and units from the device
 * locale, trying the country first, then the language, then fixed defaults. Each public setter
 * stores its value and calls onDataChanged, which stamps the change time, sends a local broadcast,
 * hands this object to the authorization manager and, once the settings are complete, syncs them
 * on a background thread. Sync data flows back in through update and updateLocalSyncableItem, and
 * the object can cross process boundaries as a Parcelable.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.data;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cz.quatano.android.oneapp.addonlib.analytics.CtaNames;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DefaultDriveType;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.AddonSyncJob;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.LocalSyncableItem;
import cz.quatano.android.oneapp.addonlib.tools.server.sync.model.SyncableItem;
import cz.quatano.android.oneapp.addonlib.tools.utils.WhateverUtils;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.Application;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.sync.SettingsAddonSyncJob;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.sync.model.SyncAppSettings;

import java.util.Locale;

public class AppSettings implements Parcelable {

    /**
     * Local broadcast action sent by updateLastTimeChange, so listeners hear about both user edits
     * and changes applied from sync.
     */
    public static final String SETTINGS_CHANGE_BROADCAST = "cz.quatano.android.oneapp.SETTINGS_CHANGE";
    /**
     * Fixed key that identifies this single settings record in getLocalSyncableItem.
     */
    public static final String SETTINGS_KEY = "settings";

    /**
     * The currency, unit and temperature fields are set by the constructor, but they can become
     * null if a parcel carries -1 or a sync copy holds null.
     */
    private Currency mCurrency;
    private AppUnitEnum mUnit;
    private AppTemperatureUnit mTemperature;
    private boolean mCellularOn = true;
    private DefaultDriveType mDefaultDriveType = DefaultDriveType.Personal;
    /**
     * -1 means the app has not yet recorded a first run, and isComplete requires a value above
     * zero.
     */
    private long mFirstTimeRun = -1;
    private boolean mIsConnectionWizardAllowed = true;
    /**
     * -1 until the first change, and passed as the update time of the syncable item.
     */
    private long mLastTimeChange = -1L;
    /**
     * Null until the server assigns an id, after which update rejects data that carries a
     * different id.
     */
    private String mRemoteId = null;
    /**
     * 1 by default; getCurrencyCoefficient treats 0 as unset.
     */
    private double mCurrencyCoefficient = 1d;
    private boolean mGame = false;

    /**
     * Example: for an en_US locale the ISO3 country "USA" is not listed, so initByLanguage("eng")
     * sets GBP, Celsius and imperial. This runs no onDataChanged, so a new instance neither
     * broadcasts nor syncs.
     */
    public AppSettings() {
        // Get default currency, units and temperature units by country, then by language.
        final Locale locale = Locale.getDefault();
        if (locale == null || (
                !initByCountry(locale.getISO3Country()) &&
                !initByLanguage(locale.getISO3Language())
        )) {
            initDefault();
        }
    }

    /**
     * Rebuilds instances through the parcel constructor, which reads the fields in the order
     * writeToParcel writes them.
     */
    public static final Creator<AppSettings> CREATOR = new Creator<AppSettings>() {
        @Override
        public AppSettings createFromParcel(Parcel in) {
            return new AppSettings(in);
        }

        @Override
        public AppSettings[] newArray(int size) {
            return new AppSettings[size];
        }
    };

    /**
     * Returns true and sets all three fields only for the listed ISO 3166 alpha-3 codes; for null,
     * empty or unlisted codes it returns false and leaves the fields untouched so the next
     * fallback can run.
     */
    private boolean initByCountry(@Nullable final String country) {
        if (!TextUtils.isEmpty(country)) {
            switch (country) {
                case "CZE":
                    mCurrency = Currency.CZK;
                    mTemperature = AppTemperatureUnit.CELSIUS;
                    mUnit = AppUnitEnum.METRIC;
                    return true;
                case "GBR":
                    mCurrency = Currency.GBP;
                    mTemperature = AppTemperatureUnit.CELSIUS;
                    mUnit = AppUnitEnum.IMPERIAL;
                    return true;
                case "SVK":
                    mCurrency = Currency.EUR;
                    mTemperature = AppTemperatureUnit.CELSIUS;
                    mUnit = AppUnitEnum.METRIC;
                    return true;
                case "SWE":
                    mCurrency = Currency.SEK;
                    mTemperature = AppTemperatureUnit.CELSIUS;
                    mUnit = AppUnitEnum.METRIC;
                    return true;
                case "ESP":
                    mCurrency = Currency.EUR;
                    mTemperature = AppTemperatureUnit.CELSIUS;
                    mUnit = AppUnitEnum.METRIC;
                    return true;
                case "POL":
                    mCurrency = Currency.PLN;
                    mTemperature = AppTemperatureUnit.CELSIUS;
                    mUnit = AppUnitEnum.METRIC;
                    return true;
                case "ITA":
                case "DEU":
                case "FRA":
                case "FIN":
                    mCurrency = Currency.EUR;
                    mTemperature = AppTemperatureUnit.CELSIUS;
                    mUnit = AppUnitEnum.METRIC;
                    return true;
            }
        }
        return false;
    }

    /**
     * Last fallback, used when neither the country nor the language matched.
     */
    private void initDefault() {
        mCurrency = Currency.EUR;
        mTemperature = AppTemperatureUnit.CELSIUS;
        mUnit = AppUnitEnum.METRIC;
    }

    /**
     * Accepts both ISO 639-2 bibliographic and terminology codes (for example "cze"/"ces" and
     * "ger"/"deu"), because either form may be reported for the language.
     */
    private boolean initByLanguage(@Nullable final String language) {
        if (!TextUtils.isEmpty(language)) {
            switch (language) {
                case "cze":
                case "ces":
                    mCurrency = Currency.CZK;
                    mTemperature = AppTemperatureUnit.CELSIUS;
                    mUnit = AppUnitEnum.METRIC;
                    return true;
                case "eng":
                    mCurrency = Currency.GBP;
                    mTemperature = AppTemperatureUnit.CELSIUS;
                    mUnit = AppUnitEnum.IMPERIAL;
                    return true;
                case "slo":
                case "slk":
                    mCurrency = Currency.EUR;
                    mTemperature = AppTemperatureUnit.CELSIUS;
                    mUnit = AppUnitEnum.METRIC;
                    return true;
                case "swe":
                    mCurrency = Currency.SEK;
                    mTemperature = AppTemperatureUnit.CELSIUS;
                    mUnit = AppUnitEnum.METRIC;
                    return true;
                case "spa":
                    mCurrency = Currency.EUR;
                    mTemperature = AppTemperatureUnit.CELSIUS;
                    mUnit = AppUnitEnum.METRIC;
                    return true;
                case "pol":
                    mCurrency = Currency.PLN;
                    mTemperature = AppTemperatureUnit.CELSIUS;
                    mUnit = AppUnitEnum.METRIC;
                    return true;
                case "ita":
                case "ger":
                case "fre":
                case "fin":
                case "deu":
                case "fra":
                    mCurrency = Currency.EUR;
                    mTemperature = AppTemperatureUnit.CELSIUS;
                    mUnit = AppUnitEnum.METRIC;
                    return true;
            }
        }
        return false;
    }

    /**
     * Reads must follow exactly the order and types used in writeToParcel. Enums travel as
     * ordinals, with -1 meaning null, so reordering the constants of any of these enums changes
     * how parcelled data decodes.
     */
    protected AppSettings(Parcel in) {
        int tmpMCurrency = in.readInt();
        mCurrency = tmpMCurrency == -1 ? null : Currency.values()[tmpMCurrency];
        int tmpMUnit = in.readInt();
        mUnit = tmpMUnit == -1 ? null : AppUnitEnum.values()[tmpMUnit];
        int tmpMTemperature = in.readInt();
        mTemperature = tmpMTemperature == -1 ? null : AppTemperatureUnit.values()[tmpMTemperature];
        mCellularOn = in.readByte() != 0;
        int tmpMDefaultDriveType = in.readInt();
        mDefaultDriveType = tmpMDefaultDriveType == -1 ? null : DefaultDriveType.values()[tmpMDefaultDriveType];
        mFirstTimeRun = in.readLong();
        mIsConnectionWizardAllowed = in.readByte() != 0;
        mLastTimeChange = in.readLong();
        mRemoteId = in.readString();
        mCurrencyCoefficient = in.readDouble();
        mGame = in.readByte() != 0;
    }

    /**
     * A new instance has mFirstTimeRun of -1, so it stays incomplete until setFirstTimeRun runs or
     * a sync supplies a positive value.
     */
    public boolean isComplete() {
        return mCurrency != null && mUnit != null && mTemperature != null && mDefaultDriveType != null && mFirstTimeRun > 0L;
    }

    /**
     * Incomplete settings are only stored and broadcast; the server is contacted only once
     * isComplete holds.
     */
    private void onDataChanged() {
        updateLastTimeChange(System.currentTimeMillis());
        App.getInstance().getAuthorizationManager().setAppSettings(this);

        if (isComplete()) {
            // Update server.
            new Thread(() -> {
                AddonSyncJob.AddonSyncJobResult<Long> result = new SettingsAddonSyncJob().synchronize(Application.getInstance(), true);
            }).start();
        }
    }

    public Currency getCurrency() {
        return this.mCurrency;
    }

    public void setCurrency(Currency currency) {
        this.mCurrency = currency;
        onDataChanged();
    }

    public AppUnitEnum getUnit() {
        return this.mUnit;
    }

    public void setUnit(AppUnitEnum unit) {
        this.mUnit = unit;
        onDataChanged();

        // Tagged after the change has been stored and propagated.
        CtaNames.tagCta(App.getInstance(), "app", "units");
    }

    public boolean isConnectionWizardAllowed() {
        return true;
    }

    public void setConnectionWizardAllowed(boolean connectionWizardAllowed) {
        this.mIsConnectionWizardAllowed = connectionWizardAllowed;
        onDataChanged();
    }

    public AppTemperatureUnit getTemperature() {
        return this.mTemperature;
    }

    public void setTemperature(AppTemperatureUnit temperature) {
        this.mTemperature = temperature;
        onDataChanged();

        CtaNames.tagCta(App.getInstance(), "app", "temperature");
    }

    public boolean isCellularOn() {
        return mCellularOn;
    }

    /**
     * Connectivity is sampled before the change so the code can tell whether allowing or blocking
     * cellular data changed the app's connected state.
     */
    public void setCellularOn(boolean cellularOn) {
        final Application app = Application.getInstance();
        final boolean wasNetworkOn = WhateverUtils.isConnected(app);

        this.mCellularOn = cellularOn;
        onDataChanged();

        final App appFramework = App.getInstance();
        // The addon manager may not exist yet, in which case addons get no notice.
        if (appFramework.getAddonManager() != null) {
            appFramework.getAddonManager().sendAddonsOnCellularAllowChange(mCellularOn);
        }

        // A connection change broadcast is sent only when the connected state actually flipped,
        // e.g. on mobile data with no Wi-Fi, turning cellular off changes it from connected to not
        // connected.
        if (wasNetworkOn != WhateverUtils.isConnected(Application.getInstance())) {
            app.sendConnectionChangeBroadcast();
        }
    }

    public DefaultDriveType getDefaultDriveType() {
        return mDefaultDriveType;
    }

    public void setDefaultDriveType(DefaultDriveType defaultDriveType) {
        this.mDefaultDriveType = defaultDriveType;
        onDataChanged();
        CtaNames.tagCta(App.getInstance(), "logbook", "drive type");
    }

    public long getFirstTimeRun() {
        return mFirstTimeRun;
    }

    /**
     * Only the first call stamps the time, and later calls keep it; every call still runs
     * onDataChanged, which can trigger a sync.
     */
    public void setFirstTimeRun() {
        if (mFirstTimeRun <= 0L) {
            mFirstTimeRun = System.currentTimeMillis();
        }

        onDataChanged();
    }

    public boolean isGame() {
        return mGame;
    }

    /**
     * Setting the same value again causes no broadcast and no sync.
     */
    public void setGame(boolean game) {
        if (mGame != game) {
            mGame = game;
            onDataChanged();
        }
    }

    public double getCurrencyCoefficient() {
        // A zero coefficient is replaced by 1 and stored through the setter, so this getter can
        // itself broadcast and start a sync.
        if (mCurrencyCoefficient == 0d) {
            setCurrencyCoefficient(1d);
        }
        return mCurrencyCoefficient;
    }

    public void setCurrencyCoefficient(double currencyCoefficient) {
        this.mCurrencyCoefficient = currencyCoefficient;
        onDataChanged();
    }

    /**
     * The coefficient is assigned directly so that only setCurrency runs onDataChanged, once, and
     * the sync sees both new values together.
     */
    public void setCurrencyAndCoefficient(Currency currency, double coefficient) {
        this.mCurrencyCoefficient = coefficient;
        setCurrency(currency);
        CtaNames.tagCta(App.getInstance(), "app", "currency");
    }

    /**
     * The last change time serves as the update time, and the remote id is null before the first
     * sync.
     */
    public LocalSyncableItem<Long> getLocalSyncableItem() {
        return new LocalSyncableItem<>(mLastTimeChange, false, SETTINGS_KEY, mRemoteId, 0L);
    }

    /**
     * Adopts the server's id and timestamp without running onDataChanged, so storing the sync
     * result does not start another sync.
     */
    public void updateLocalSyncableItem(LocalSyncableItem<Long> syncableItem) {
        mRemoteId = syncableItem.getRemoteId();
        updateLastTimeChange(syncableItem.getUpdateTime());
    }

    /**
     * Returns true only when the server copy was applied. Example: a fresh install (first run -1,
     * incomplete) takes any server copy with a positive first run, while complete local settings
     * ignore an incomplete server copy.
     */
    public boolean update(SyncAppSettings syncAppSettings, String remoteId, SyncableItem syncableItem) {
        // A null remoteId with a stored id also fails equals and is rejected.
        if (mRemoteId != null && !mRemoteId.equals(remoteId)) {
            return false;
        }

        if ((isComplete() && syncAppSettings.isComplete()) || (!isComplete() && syncAppSettings.mFirstTimeRun > 0L)) {
            mCurrency = syncAppSettings.mCurrency;
            mUnit = syncAppSettings.mUnit;
            // Boxed server fields overwrite local values only when present; the enum fields and
            // first run time are copied even when null.
            if (syncAppSettings.mIsConnectionWizardAllowed != null) {
                mIsConnectionWizardAllowed = syncAppSettings.mIsConnectionWizardAllowed;
            }
            mTemperature = syncAppSettings.mTemperature;
            if (syncAppSettings.mCellularOn != null) {
                mCellularOn = syncAppSettings.mCellularOn;
            }
            mDefaultDriveType = syncAppSettings.mDefaultDriveType;
            mFirstTimeRun = syncAppSettings.mFirstTimeRun;
            if (syncAppSettings.mCurrencyCoefficient != null) {
                mCurrencyCoefficient = syncAppSettings.mCurrencyCoefficient;
            }
            // A missing game flag counts as false.
            mGame = syncAppSettings.mGame != null && syncAppSettings.mGame;
            mRemoteId = remoteId;
            // This broadcasts the change but does not call onDataChanged, so applied server data
            // is not pushed back.
            updateLastTimeChange(syncableItem.getUpdateTime());
            return true;
        }
        return false;
    }

    /**
     * Every timestamp change, whether local or from sync, sends the settings broadcast.
     */
    private void updateLastTimeChange(long lastTimeChange) {
        this.mLastTimeChange = lastTimeChange;
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(new Intent(SETTINGS_CHANGE_BROADCAST));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null enums are written as -1, and this write order defines the layout the parcel
        // constructor expects.
        dest.writeInt(mCurrency == null ? -1 : mCurrency.ordinal());
        dest.writeInt(mUnit == null ? -1 : mUnit.ordinal());
        dest.writeInt(mTemperature == null ? -1 : mTemperature.ordinal());
        dest.writeByte((byte) (mCellularOn ? 1 : 0));
        dest.writeInt(mDefaultDriveType != null ? mDefaultDriveType.ordinal() : -1);
        dest.writeLong(mFirstTimeRun);
        dest.writeByte((byte) (mIsConnectionWizardAllowed ? 1 : 0));
        dest.writeLong(mLastTimeChange);
        dest.writeString(mRemoteId);
        dest.writeDouble(mCurrencyCoefficient);
        dest.writeByte((byte) (mGame ? 1 : 0));
    }
}
