/*
 * Drives one sport gauge view that shows either engine output power or oil temperature, plus brake
 * and accelerator bars, from car data events delivered to the @Subscribe methods. Stored gauge
 * settings arrive through AutoGaugeSettingsHandler while the tab is resumed, and createGauges then
 * picks the gauge, falling back to oil temperature when nothing is stored. The
 * isHorsepowerGaugeVisible flag is the shared state that decides whether power or oil temperature
 * samples reach the gauge. When a recent power sample arrives, the tab switches to the power gauge
 * and posts that choice back through the handler.
 */
package cz.quatano.android.oneapp.addon.drive.screen.car.tab.sport;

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
import cz.quatano.android.oneapp.addon.drive.screen.car.tab.BaseCarStatusTab;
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

import java.util.ArrayList;
import java.util.List;

public class CarTabSport extends BaseCarStatusTab implements AutoGaugeSettingsHandler.GaugeSettingsHandlerCallback {

    /**
     * True while the gauge shows output power; oil temperature events are ignored while it is set.
     */
    private boolean isHorsepowerGaugeVisible = false;

    private SportGaugeView sportView;
    private int minOilTemperature;
    private int maxOilTemperature;

    /**
     * Upper bound of the power gauge, used until a MaxOutputPower event replaces it.
     */
    private int mMaxOutputPower = 206;

    /**
     * Holds the last loaded settings; its vin code is copied into any gauge entity saved later.
     */
    private AutoSettingsHandlerModel mGaugeModel = new AutoSettingsHandlerModel();

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the handler calls back only while the tab is
        // resumed.
        AutoGaugeSettingsHandler.getInstance().registerCallback(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AutoGaugeSettingsHandler.getInstance().unregisterCallback(this);
    }

    @Override
    public void onNewArgs(@NonNull Bundle args) {

    }

    @Override
    public List<Class<? extends DataObject>> getDataListeners() {
        // Lists the five data types this tab consumes, each matched by one @Subscribe method
        // below.
        List<Class<? extends DataObject>> list = new ArrayList<>();
        list.add(CurrentOutputPower.class);
        list.add(MaxOutputPower.class);
        list.add(BrakePressure.class);
        list.add(AcceleratorPosition.class);
        list.add(OilTemperature.class);
        return list;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.drive_car_sport_new_screen, container, false);

        sportView = (SportGaugeView) view.findViewById(R.id.sportGaugeView);

        return view;
    }

    @Override
    public void onGaugeSettingsLoaded(@NonNull AutoSettingsHandlerModel model) {
        // The view and the gauge state are changed only on the main thread, whatever thread
        // delivers the callback.
        ThreadUtils.runOnMainThread(() -> {
            mGaugeModel = model;
            List<SportGaugeSettingsEntity> gaugeDataEntities = new ArrayList<>();
            // With no stored entity the list is empty. The default gauge is shown, and the
            // listeners are registered again.
            if (model.getGaugeEntity() != null) {
                gaugeDataEntities.add(model.getGaugeEntity());
            }
            createGauges(gaugeDataEntities);
        }, null);
    }

    @Subscribe
    public void onCurrentOutputPowerChanged(CurrentOutputPower outputPower) {
        if (outputPower != null) {

            // Save accepted & available gauge from auto in local database.
            if (!isHorsepowerGaugeVisible) {
                // Only a sample at most about 30 seconds old switches the gauge, so an old value
                // does not.
                if (isActualTime(outputPower.getUpdatedAtTimestamp())) {
                    saveAcceptedSignalInDatabase(EGaugeType.HORSE_POWER);
                    addHorsePowerGauge();
                    isHorsepowerGaugeVisible = true;
                    unregisterDataListener(FuelLevelState.class);
                }
            }

            //Check for existence and changing availability of gauge
            if (isHorsepowerGaugeVisible) {
                float actualOutputPower = (float) outputPower.getCurrentPower();

                // Clamps to 0..mMaxOutputPower; with the default of 206, a reading of 250 shows as
                // 206 and -5 shows as 0.
                actualOutputPower = Math.max(0, Math.min(mMaxOutputPower, actualOutputPower));

                sportView.updateGaugeValue(actualOutputPower, getString(R.string.unit_output_power_hp), false);
            }
        }
    }

    @Subscribe
    public void onBrakePressureChanged(BrakePressure brakePressure) {
        if (brakePressure != null) {
            // Clamps the pressure to 0..180 and scales it to a percentage: 90 gives 50, and 200
            // gives 100.
            float percentValue = (float) (Math.max(0.0, Math.min(180.0, (float) brakePressure.getBrakePressure())) / 180.0) * 100f;
            sportView.updateBrakes(percentValue);
        }
    }

    @Subscribe
    public void onAcceleratorPositionChanged(AcceleratorPosition accelerator) {
        if (accelerator != null) {
            // The position is treated as a fraction clamped to 0..1, so 0.25 becomes 25 percent.
            float percentValue = Math.max(0, Math.min(1.0f, (float) accelerator.getAcceleratorPosition())) * 100f;

            sportView.updateGas(percentValue);
        }
    }

    @Subscribe
    public void onMaxOutputPowerChanged(MaxOutputPower outputPower) {
        if (outputPower != null) {
            // Rounded up so the bound never falls below the reported maximum: 205.3 gives 206.
            mMaxOutputPower = (int) Math.ceil(outputPower.getPower());
            // Applied now only if the power gauge is on screen; otherwise addHorsePowerGauge reads
            // the stored value later.
            if (isHorsepowerGaugeVisible) {
                sportView.setGaugeValueBounds(0, mMaxOutputPower);
            }
        }
    }

    @Subscribe
    public void onOilTemperatureChanged(OilTemperature oilTemperature) {
        if (oilTemperature != null && !isHorsepowerGaugeVisible) {
            AppTemperatureUnit currentUnit = Application.getInstance().getTemperatureUnits();

            CharSequence[] temp = TemperatureUnit.format(getContext(), oilTemperature.getTemperature(),
                    oilTemperature.getUnit(), currentUnit);

            // The first element of the formatted result is parsed as the number in the app's
            // temperature unit.
            float actual = Float.valueOf(temp[0].toString());

            // Same range that addOilTemperatureGauge sets as bounds: 50..150 for Celsius and
            // -60..360 for any other unit.
            actual = Math.max(currentUnit == AppTemperatureUnit.CELSIUS ? 50 : -60,
                    Math.min(currentUnit == AppTemperatureUnit.CELSIUS ? 150 : 360, actual));

            sportView.updateGaugeValue(actual,
                    getString(TemperatureUnit.getUnit(currentUnit).symbolsHtml), false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are registered only once the view, and so sportView, exists.
        registerRequiredDataListeners();
    }

    @Override
    public void onEditAvailabilityChanged(boolean isAvailable) {

    }

    private void createGauges(List<SportGaugeSettingsEntity> gaugeDataEntities) {
        // All listeners are dropped first and registered again at the end, so a settings reload
        // starts from a fresh listener set.
        unregisterAllListeners();
        for (SportGaugeSettingsEntity entity : gaugeDataEntities) {
            switch (entity.getGaugeId()) {
                case HORSE_POWER:
                    addHorsePowerGauge();
                    isHorsepowerGaugeVisible = true;
                    break;
                case OIL_TEMPERATURE:
                    addOilTemperatureGauge();
                    isHorsepowerGaugeVisible = false;
                    break;
            }
        }
        // With no stored entity and the power gauge not already showing, oil temperature is shown;
        // if the power gauge is showing, it stays.
        if (gaugeDataEntities.isEmpty() && !isHorsepowerGaugeVisible) {
            showDefaultChangelableGauges();
        }

        registerRequiredDataListeners();
    }

    private void showDefaultChangelableGauges() {
        addOilTemperatureGauge();
    }

    private void addHorsePowerGauge() {
        // Starts the power gauge at zero, with the current maximum as its upper bound.
        sportView.setGaugeValueBounds(0, mMaxOutputPower);
        sportView.setGaugeCaption(getString(R.string.drive_sport_car_gauge_title_power).toUpperCase());
        sportView.updateGaugeValue(0, getString(R.string.unit_output_power_hp), false);
    }

    private void addOilTemperatureGauge() {
        final AppTemperatureUnit currentUnit = Application.getInstance().getTemperatureUnits();
        // Bounds depend on the unit in use when the gauge is added, and the needle starts at the
        // minimum.
        if (currentUnit == AppTemperatureUnit.CELSIUS) {
            minOilTemperature = 50;
            maxOilTemperature = 150;
        } else {
            minOilTemperature = -60;
            maxOilTemperature = 360;
        }

        sportView.setGaugeValueBounds(minOilTemperature, maxOilTemperature);
        sportView.setGaugeCaption(getString(R.string.mycar_sport_title_oil_temperature));
        sportView.updateGaugeValue(minOilTemperature,
                getString(TemperatureUnit.getUnit(currentUnit).symbolsHtml), false);
    }

    private void saveAcceptedSignalInDatabase(EGaugeType gaugeType) {
        SportGaugeSettingsEntity entity = createGaugeSettingsEntity(gaugeType);

        // Replaces only the entity in the held model and posts the whole model, keeping its other
        // fields.
        mGaugeModel.setGaugeEntity(entity);

        AutoGaugeSettingsHandler.postData(mGaugeModel);
    }

    private SportGaugeSettingsEntity createGaugeSettingsEntity(EGaugeType type) {
        SportGaugeSettingsEntity entity = new SportGaugeSettingsEntity();
        entity.setVinCode(mGaugeModel.getVinCode());
        entity.setGaugeId(type);
        return entity;
    }

    private void registerDataListener(Class<? extends DataObject> clazz) {
        getMibClient().addDataListener(this, clazz);
    }

    private void unregisterDataListener(Class<? extends DataObject> clazz) {
        getMibClient().releaseDataListener(this, clazz);
    }

    private boolean isActualTime(long timestamp) {
        long diff = System.currentTimeMillis() - timestamp;

        // Integer division lets anything under 31 000 ms pass: 30 999 ms gives 30 and is accepted,
        // and 31 000 gives 31 and is rejected. A timestamp in the future gives a negative
        // difference and also passes.
        if (diff / 1000 <= 30)
            return true;
        else
            return false;
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return "carmode_drive_sport";
    }
}
