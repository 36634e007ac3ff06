/*
 * Drives a sport gauge screen with one switchable main gauge, oil temperature by default or engine
 * power, plus brake and accelerator bars, all drawn on one SportGaugeView. Stored gauge settings
 * arrive through AutoGaugeSettingsHandler between onResume and onPause. onGaugeSettingsLoaded then
 * rebuilds the gauge on the main thread and registers the data listeners again. Data events reach
 * the @Subscribe handlers, which clamp each value to the gauge's range before drawing it. The
 * first recent power reading switches the main gauge to power and saves that choice through the
 * handler; from then on oil temperature events are ignored unless loaded settings select oil
 * again.
 */
package cz.quatano.android.oneapp.addon.drive.screen.auto;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;

import cz.quatano.android.oneapp.addon.drive.activity.auto.handler.gauge.auto.AutoGaugeSettingsHandler;
import cz.quatano.android.oneapp.addon.drive.activity.auto.handler.gauge.auto.AutoSettingsHandlerModel;
import cz.quatano.android.oneapp.addon.drive.db.SportGaugeSettingsEntity;
import cz.quatano.android.oneapp.addon.drive.ui.SportGaugeView;
import cz.quatano.android.oneapp.addonlib.mib.data.AcceleratorPosition;
import cz.quatano.android.oneapp.addonlib.mib.data.BrakePressure;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentOutputPower;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.FuelLevelState;
import cz.quatano.android.oneapp.addonlib.mib.data.MaxOutputPower;
import cz.quatano.android.oneapp.addonlib.mib.data.OilTemperature;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TemperatureUnit;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.mycar.Application;
import cz.quatano.android.oneapp.mycar.model.EGaugeType;
import cz.quatano.android.oneapp.mycar.screen.auto.BaseAutoStatusScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * Sport screen
 */
public class SportAutoScreen extends BaseAutoStatusScreen implements
        AutoGaugeSettingsHandler.GaugeSettingsHandlerCallback {

    private SportGaugeView mSportGaugeView;
    /**
     * Oil gauge bounds, rewritten by each addOilTemperatureGauge call to suit the user's
     * temperature unit.
     */
    private int minOilTemperature;
    private int maxOilTemperature;
    /**
     * Upper bound of the power gauge until a MaxOutputPower event replaces it; addHorsePowerGauge
     * and the clamp in onCurrentOutputPowerChanged both read it.
     */
    private int mMaxOutputPower = 206;
    /**
     * Decides which main gauge is live: while true, power updates are drawn and oil updates are
     * dropped. It is set true by a recent power reading or a stored HORSE_POWER entity, and false
     * only by a stored OIL_TEMPERATURE entity.
     */
    private boolean isHorsepowerGaugeVisible = false;
    /**
     * Replaced by each loaded settings model and reused by saveAcceptedSignalInDatabase, which
     * takes its VIN and stores the new gauge entity in it.
     */
    private AutoSettingsHandlerModel mGaugeModel = new AutoSettingsHandlerModel();

    @Override
    public int getScreenTitle() {
        return R.string.drive_sport_menu_title;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings callbacks reach this screen only while it is resumed; onPause removes the
        // registration.
        AutoGaugeSettingsHandler.getInstance().registerCallback(this);
    }

    @Override
    public void onEditAvailabilityChanged(boolean isAvailable) {
    }

    @Override
    public void onPause() {
        super.onPause();
        AutoGaugeSettingsHandler.getInstance().unregisterCallback(this);
    }

    @Override
    public List<Class<? extends DataObject>> getDataListeners() {
        // Each data type listed here has a matching @Subscribe handler below.
        List<Class<? extends DataObject>> dataListeners = new ArrayList<>();
        dataListeners.add(CurrentOutputPower.class);
        dataListeners.add(MaxOutputPower.class);
        dataListeners.add(BrakePressure.class);
        dataListeners.add(AcceleratorPosition.class);
        dataListeners.add(OilTemperature.class);
        return dataListeners;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.drive_auto_sport_new_screen, container, false);
        // Every gauge method and data handler draws through this view, so it must be set before
        // settings or data arrive.
        mSportGaugeView = view.findViewById(R.id.sportGaugeView);
        return view;
    }

    @Override
    public void onGaugeSettingsLoaded(@NonNull AutoSettingsHandlerModel model) {
        // The model assignment and the gauge rebuild happen together on the main thread, where the
        // gauge view is drawn.
        ThreadUtils.runOnMainThread(() -> {
            mGaugeModel = model;
            List<SportGaugeSettingsEntity> items = new ArrayList<>();
            // A model with no stored gauge yields an empty list; the default gauge is shown and the
            // listeners are registered again.
            if (model.getGaugeEntity() != null) {
                items.add(model.getGaugeEntity());
            }
            createGauges(items);
        }, null);
    }

    @Subscribe
    public void onCurrentOutputPowerChanged(@Nullable CurrentOutputPower power) {
        if (power != null) {
            // Switching happens once. Only the first reading that passes isActualTime while power
            // is not yet shown saves the HORSE_POWER choice, draws the power gauge and sets the
            // flag. Stale readings are skipped and the oil gauge stays in place.
            if (!isHorsepowerGaugeVisible) {
                if (isActualTime(power.getUpdatedAtTimestamp())) {
                    saveAcceptedSignalInDatabase(EGaugeType.HORSE_POWER);
                    addHorsePowerGauge();
                    isHorsepowerGaugeVisible = true;
                    unregisterDataListener(FuelLevelState.class);
                }
            }
            // Checked again so the reading that caused the switch is drawn at once. The value is
            // clamped to 0..mMaxOutputPower; with the default 206, a reading of 250 shows as 206
            // and -5 shows as 0.
            if (isHorsepowerGaugeVisible) {
                float value = (float) power.getCurrentPower();
                value = Math.max(0, Math.min(mMaxOutputPower, value));
                mSportGaugeView.updateGaugeValue(value,
                        getString(R.string.unit_output_power_hp), false);
            }
        }
    }

    private boolean isActualTime(long updatedAtTimestamp) {
        long currentTimeMs = System.currentTimeMillis();
        long deltaMs = currentTimeMs - updatedAtTimestamp;
        // Integer division truncates the seconds, so a delta up to 30,999 ms counts as recent and
        // 31,000 ms does not. A timestamp ahead of the clock gives a negative delta, which also
        // counts as recent.
        return (deltaMs / 1000) <= 30L;
    }

    @Subscribe
    public void onBrakePressureChanged(@Nullable BrakePressure brakePressure) {
        if (brakePressure != null) {
            float value = (float) brakePressure.getBrakePressure();
            // Pressure is clamped to 0..180 and turned into a percentage of 180, so 90 becomes 50
            // and 200 becomes 100.
            value = Math.max(0, Math.min(180, value));
            float percentage = (float) (value / 180.0) * 100;
            mSportGaugeView.updateBrakes(percentage);
        }
    }

    @Subscribe
    public void onAcceleratorPositionChanged(@Nullable AcceleratorPosition acceleratorPosition) {
        if (acceleratorPosition != null) {
            float value = (float) acceleratorPosition.getAcceleratorPosition();
            // The position is clamped to 0..1 and scaled to percent, so 0.25 becomes 25 and 1.4
            // becomes 100.
            value = Math.max(0, Math.min(1, value));
            float percentage = value * 100;
            mSportGaugeView.updateGas(percentage);
        }
    }

    @Subscribe
    public void onMaxOutputPowerChanged(@Nullable MaxOutputPower maxOutputPower) {
        // The maximum is kept for the horsepower gauge and applied once it is shown. It is rounded
        // up, so 205.3 becomes a bound of 206.
        if (maxOutputPower != null) {
            mMaxOutputPower = (int) Math.ceil(maxOutputPower.getPower());
            if (isHorsepowerGaugeVisible) {
                mSportGaugeView.setGaugeValueBounds(0, mMaxOutputPower);
            }
        }
    }

    @Subscribe
    public void onOilTemperatureChanged(OilTemperature oilTemperature) {
        // Oil readings are drawn only while the oil gauge is the live one.
        if (oilTemperature != null && !isHorsepowerGaugeVisible) {
            AppTemperatureUnit userUnit = Application.getInstance().getTemperatureUnits();
            // The reading is converted into the user's unit. The first formatted element must be a
            // plain number string, or Float.valueOf throws NumberFormatException.
            Object[] formatted = TemperatureUnit.format(getContext(),
                    oilTemperature.getTemperature(), oilTemperature.getUnit(), userUnit);
            float value = Float.valueOf(formatted[0].toString());
            // Same bounds as addOilTemperatureGauge: 50..150 for Celsius, -60..360 otherwise, so
            // 160 °C shows as 150.
            value = Math.max(AppTemperatureUnit.CELSIUS == userUnit ? 50 : -60, Math.min(
                    AppTemperatureUnit.CELSIUS == userUnit ? 150 : 360, value));
            mSportGaugeView.updateGaugeValue(value,
                    getString(TemperatureUnit.getUnit(userUnit).symbolsHtml), false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subscribes as soon as the view exists, before stored settings arrive; createGauges later
        // clears and repeats this.
        registerRequiredDataListeners();
    }

    /**
     * Remove previous listeners and add gauges based on existing settings
     */
    private void createGauges(List<SportGaugeSettingsEntity> history) {
        // Subscriptions are cleared before the gauge is redrawn and registered again as the last
        // step.
        unregisterAllListeners();
        for (SportGaugeSettingsEntity item : history) {
            // Each entity sets both the drawn gauge and the flag; gauge ids other than these two
            // change nothing.
            switch (item.getGaugeId()) {
                case OIL_TEMPERATURE:
                    addOilTemperatureGauge();
                    isHorsepowerGaugeVisible = false;
                    break;
                case HORSE_POWER:
                    addHorsePowerGauge();
                    isHorsepowerGaugeVisible = true;
                    break;
            }
        }
        // With no stored entity the oil default is drawn only if power is not already showing, so
        // a power gauge switched on earlier stays.
        if (history.isEmpty() && !isHorsepowerGaugeVisible) {
            showDefaultChangelableGauges();
        }
        registerRequiredDataListeners();
    }

    /**
     * Set default (oil temperature) gauge
     */
    private void showDefaultChangelableGauges() {
        addOilTemperatureGauge();
    }

    /**
     * Set Horse power gauge
     */
    private void addHorsePowerGauge() {
        // Bounds come from the latest known maximum, so a MaxOutputPower event received while oil
        // was shown takes effect here. The needle starts at 0 until the next power reading.
        mSportGaugeView.setGaugeValueBounds(0, mMaxOutputPower);
        mSportGaugeView.setGaugeCaption(getString(R.string.mycar_gauge_title_power).toUpperCase());
        mSportGaugeView.updateGaugeValue(0,
                getString(R.string.unit_output_power_hp), false);
    }

    /**
     * Set Oil temperature gauge
     */
    private void addOilTemperatureGauge() {
        // The unit is read on each call, so the bounds follow the unit set at the moment the gauge
        // is drawn.
        final AppTemperatureUnit userUnit = Application.getInstance().getTemperatureUnits();
        if (userUnit == AppTemperatureUnit.CELSIUS) {
            minOilTemperature = 50;
            maxOilTemperature = 150;
        } else {
            minOilTemperature = -60;
            maxOilTemperature = 360;
        }
        mSportGaugeView.setGaugeValueBounds(minOilTemperature, maxOilTemperature);
        mSportGaugeView
                .setGaugeCaption(getString(R.string.mycar_sport_title_oil_temperature));
        mSportGaugeView.updateGaugeValue(0,
                getString(TemperatureUnit.getUnit(userUnit).symbolsHtml), false);
    }

    /**
     * save accepted gauge object in database
     */
    private void saveAcceptedSignalInDatabase(EGaugeType type) {
        // The new entity replaces the one in the shared model and the whole model is posted, so
        // the saved record carries that model's VIN.
        SportGaugeSettingsEntity entity = createGaugeSettingsEntity(type);
        mGaugeModel.setGaugeEntity(entity);
        AutoGaugeSettingsHandler.postData(mGaugeModel);
    }

    private SportGaugeSettingsEntity createGaugeSettingsEntity(EGaugeType type) {
        SportGaugeSettingsEntity entity = new SportGaugeSettingsEntity();
        entity.setVinCode(mGaugeModel.getVinCode());
        entity.setGaugeId(type);
        return entity;
    }

    /**
     * Register MIB data listener
     */
    private void registerDataListener(Class<? extends DataObject> objectClass) {
        getMibClient().addDataListener(this, objectClass);
    }

    /**
     * Unregister MIB data listener
     */
    private void unregisterDataListener(Class<? extends DataObject> objectClass) {
        // Called when the power gauge takes over, releasing the fuel level subscription for this
        // screen.
        getMibClient().releaseDataListener(this, objectClass);
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return "aa_drive_sport";
    }
}
