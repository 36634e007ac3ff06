/*
 * Drives a car-data screen with two swappable side gauges, a fixed brake/accelerator double gauge
 * and a steering deviation bar. Vehicle values arrive through Otto @Subscribe handlers, one for
 * each data class returned by getDataListeners. The gauge layout comes from
 * CarGaugeSettingsHandler, whose callback is registered only while the screen is resumed;
 * onGaugeSettingsLoaded rebuilds the side gauges on the main thread. When a fresh power or torque
 * sample arrives, that side switches to the matching gauge, and the choice is posted back to the
 * handler. The two visibility flags are shared state that decide which data stream writes into
 * each side gauge view.
 */
package cz.quatano.android.oneapp.addon.drive.screen.auto;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import cz.quatano.android.oneapp.addonlib.mib.data.AcceleratorPosition;
import cz.quatano.android.oneapp.addonlib.mib.data.BrakePressure;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentOutputPower;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentTorque;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.FuelLevelState;
import cz.quatano.android.oneapp.addonlib.mib.data.MaxOutputPower;
import cz.quatano.android.oneapp.addonlib.mib.data.OilTemperature;
import cz.quatano.android.oneapp.addonlib.mib.data.TankLevelPrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.WheelAngle;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TemperatureUnit;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.mycar.Application;
import cz.quatano.android.oneapp.mycar.OnSeekBarChangeListenerImpl;
import cz.quatano.android.oneapp.mycar.db.CarGaugeSettingsEntity;
import cz.quatano.android.oneapp.mycar.handler.CarGaugeSettingsHandler;
import cz.quatano.android.oneapp.mycar.handler.GaugeSettingsHandlerModel;
import cz.quatano.android.oneapp.mycar.model.EGaugeType;
import cz.quatano.android.oneapp.mycar.model.EGaugeViewPosition;
import cz.quatano.android.oneapp.mycar.screen.auto.BaseAutoStatusScreen;
import cz.quatano.android.oneapp.mycar.ui.DeviationView;
import cz.quatano.android.oneapp.mycar.ui.DoubleGaugeView;
import cz.quatano.android.oneapp.mycar.ui.SimpleGaugeView;

import java.util.ArrayList;
import java.util.List;

public class SportScreen extends BaseAutoStatusScreen implements CarGaugeSettingsHandler.GaugeSettingsHandlerCallback {

    /**
     * Set to true when a power gauge is built; no method here sets either flag back to false.
     * While this one is true, power values drive mLeftGaugeView and tank-level values are ignored.
     */
    private boolean isHorsepowerGaugeVisible = false;
    private boolean isTorqueGaugeVisible = false;

    /**
     * Top of the power scale. It keeps this default until a MaxOutputPower arrives while the power
     * gauge is visible.
     */
    private int mMaxOutputPower = 206;
    /**
     * Oil temperature range, chosen by addOilTemperatureGauge from the app's unit setting. The oil
     * seek bar listener reads both fields at event time.
     */
    private int maxOilTemperature;
    private int minOilTemperature;

    /**
     * Holds the current left/right gauge settings and the VIN. It is replaced wholesale when
     * settings load and updated one side at a time by saveAcceptedSignalInDatabase.
     */
    private GaugeSettingsHandlerModel mGaugeModel = new GaugeSettingsHandlerModel();

    @Nullable
    @Override
    protected String getGtmValue() {
        return "aa_drive_sport";
    }

    @Override
    public int getScreenTitle() {
        return R.string.drive_sport_menu_title;
    }

    @Override
    public void onResume() {
        super.onResume();
        CarGaugeSettingsHandler.getInstance().registerCallback(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        CarGaugeSettingsHandler.getInstance().unregisterCallback(this);
    }

    @Override
    public List<Class<? extends DataObject>> getDataListeners() {
        List<Class<? extends DataObject>> dataClass = new ArrayList<>();
        dataClass.add(CurrentOutputPower.class);
        dataClass.add(MaxOutputPower.class);
        dataClass.add(CurrentTorque.class);
        dataClass.add(BrakePressure.class);
        dataClass.add(AcceleratorPosition.class);
        dataClass.add(WheelAngle.class);
        dataClass.add(OilTemperature.class);
        dataClass.add(TankLevelPrimary.class);
        return dataClass;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // The views are bound here, before onViewCreated, because setupFixedGauges already uses
        // the pedal gauge and its two seek bars.
        View view = inflater.inflate(R.layout.drive_auto_sport_screen, viewGroup, false);
        mLeftGaugeView = (SimpleGaugeView) view.findViewById(R.id.gauge_power);
        mRightGaugeView = (SimpleGaugeView) view.findViewById(R.id.gauge_torque);
        mGaugePedalPressure = (DoubleGaugeView) view.findViewById(R.id.gauge_pedal_pressure);
        mDeviation = (DeviationView) view.findViewById(R.id.deviation);
        mLeftGaugeTitle = (TextView) view.findViewById(R.id.leftGaugeTitle);
        mRightGaugeTitle = (TextView) view.findViewById(R.id.rightGaugeTitle);
        mLeftGaugeValue = (AppCompatSeekBar) view.findViewById(R.id.gauge_power_value);
        mRightGaugeValue = (AppCompatSeekBar) view.findViewById(R.id.gauge_torque_value);
        mGaugePedalPressureBrakeValue = (AppCompatSeekBar) view.findViewById(R.id.gauge_pedal_pressure_brake_value);
        mGaugePedalPressureGasValue = (AppCompatSeekBar) view.findViewById(R.id.gauge_pedal_pressure_gas_value);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);

        // The fixed pedal gauge gets its bounds before listeners are registered, so early brake or
        // accelerator values land on a configured gauge.
        setupFixedGauges();

        registerRequiredDataListeners();
    }

    @Override
    public void onGaugeSettingsLoaded(@NonNull final GaugeSettingsHandlerModel model) {
        // Views are touched only on the main thread, because the settings callback may arrive on
        // another thread.
        ThreadUtils.runOnMainThread(() -> {
            // save the model
            mGaugeModel = model;

            // Only sides that have a stored setting are rebuilt. With both sides null, the list is
            // empty, so createGauges just re-registers listeners and leaves the views as they are.
            List<CarGaugeSettingsEntity> gauges = new ArrayList<>();

            if (model.getLeftGauge() != null) {
                gauges.add(model.getLeftGauge());
            }
            if (model.getRightGauge() != null) {
                gauges.add(model.getRightGauge());
            }

            createGauges(gauges);
        }, null);

    }

    @Override
    public void onEditAvailabilityChanged(boolean enabled) {

    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onCurrentOutputPowerChanged(final CurrentOutputPower horsepower) {
        if (horsepower == null) {
            return;
        }
        // The first power sample stamped within 30 s of now switches the left side to power,
        // stores that choice and sets the flag, so this block runs at most once. Older samples are
        // dropped until then.
        if (!isHorsepowerGaugeVisible && isActualTime(horsepower.getUpdatedAtTimestamp())) {
            saveAcceptedSignalInDatabase(EGaugeType.HORSE_POWER, EGaugeViewPosition.LEFT);

            addHorsePowerGauge(EGaugeViewPosition.LEFT);
            isHorsepowerGaugeVisible = true;
            unregisterDataListener(FuelLevelState.class);
        }

        if (isHorsepowerGaugeVisible) {
            float power = (float) horsepower.getCurrentPower();
            // Clamped to the gauge bounds: with max 206, a reading of 250 shows 206 and -5 shows
            // 0.
            mLeftGaugeView.setCurrentValue(Math.max(0f, Math.min(mMaxOutputPower, power)));
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onTorqueChanged(final CurrentTorque torque) {
        if (torque == null) {
            return;
        }
        // Same switch-once logic as power, but for the right side. Until the flag is set, stale
        // torque samples are dropped.
        if (!isTorqueGaugeVisible && isActualTime(torque.getUpdatedAtTimestamp())) {
            saveAcceptedSignalInDatabase(EGaugeType.TORQUE, EGaugeViewPosition.RIGHT);

            addTorqueGauge(EGaugeViewPosition.RIGHT);
            isTorqueGaugeVisible = true;
            unregisterDataListener(OilTemperature.class);
        }

        if (isTorqueGaugeVisible) {
            float torqueN = (float) torque.getCurrentTorque();
            // Clamped to the -30..400 bounds set in addTorqueGauge: 450 shows 400.
            mRightGaugeView.setCurrentValue((Math.max(-30f, Math.min(400f, torqueN))));
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onBrakePressureChanged(final BrakePressure pressure) {
        if (pressure == null) {
            return;
        }
        // Pressure is clamped to 0..180 and then scaled to a percentage: 90 gives 50, 200 gives
        // 100.
        final float value = (float) (Math.max(0.0d, Math.min(180.0d, (float) pressure.getBrakePressure())) / 180.0d) * 100.0f;
        mGaugePedalPressure.setCurrentValue(DoubleGaugeView.GaugePosition.LEFT, value);
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onAcceleratorPositionChanged(final AcceleratorPosition position) {
        if (position == null) {
            return;
        }
        final float maxPosition = 1.0f;
        // Position 0..1 maps to 0..100: 0.42 gives 42, and 1.3 is clamped to 100.
        final float value = 100.0f / maxPosition * Math.max(0.0f, Math.min(maxPosition, (float) position.getAcceleratorPosition()));
        mGaugePedalPressure.setCurrentValue(DoubleGaugeView.GaugePosition.RIGHT, value);
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onWheelAngleChanged(final WheelAngle angle) {
        if (angle == null) {
            return;
        }
        final double maxAngle = 450;
        // The sign is flipped, clamped to ±450 and divided by 450, giving -1..1. For example,
        // angle 90 gives -0.2, and angle -600 gives 600, clamped to 450, which gives 1.0.
        double value = -1 * angle.getAngle();
        int direction = value > 0 ? 1 : -1;
        // only below 450 and above -450
        value = (Math.abs(value) > maxAngle) ? (direction * maxAngle) : (value);

        mDeviation.setValue((float) (value / 450.0));
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onMaxOutputPowerChanged(final MaxOutputPower maxOutputPower) {
        // A maximum received before the power gauge is shown is discarded, and the gauge is later
        // built with the last stored mMaxOutputPower.
        if (maxOutputPower == null || !isHorsepowerGaugeVisible) {
            return;
        }
        // Rounded up so the scale covers the full value: 187.2 becomes 188, used for both the
        // bound and the end label.
        mMaxOutputPower = (int) Math.ceil(maxOutputPower.getPower());
        mLeftGaugeView.setValueBounds(0, mMaxOutputPower);
        mLeftGaugeView.setEndDescription(mMaxOutputPower + "");
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onOilTemperatureChanged(final OilTemperature temperature) {
        // Used only while the right side is not showing torque. The value is converted to the
        // app's unit first, and format[0] must read as a plain number or Float.valueOf throws
        // NumberFormatException.
        if (temperature == null || isTorqueGaugeVisible) {
            return;
        }
        final AppTemperatureUnit units = Application.getInstance().getTemperatureUnits();
        final Object[] format = TemperatureUnit.format(getContext(), temperature.getTemperature(), temperature.getUnit(), units);
        float value = Float.valueOf(format[0].toString());
        // The same bounds as addOilTemperatureGauge: 50..150 in Celsius, otherwise -60..360.
        mRightGaugeView.setCurrentValue(Math.max(units == AppTemperatureUnit.CELSIUS ? 50f : -60f,
                Math.min(units == AppTemperatureUnit.CELSIUS ? 150f : 360f, value)));
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onTankLevelChanged(final TankLevelPrimary level) {
        // Used only while the left side is not showing power. The level is multiplied by 100 onto
        // the fuel gauge's 0..100 scale, so 0.35 shows 35.
        if (level == null || isHorsepowerGaugeVisible) {
            return;
        }
        mLeftGaugeView.setCurrentValue((float) level.getLevel() * 100);
    }

    /**
     * Rebuilds each listed side from its stored gauge type and sets the power/torque flags for
     * those types. Types with no case are skipped.
     */
    private void createGauges(List<CarGaugeSettingsEntity> gauges) {

        // disable all listener first
        unregisterAllListeners();

        for (CarGaugeSettingsEntity gauge : gauges) {

            switch (gauge.getGaugeId()) {

                case FUEL_LEVEL:
                    addFuelLevelGauge(gauge.getPosition());
                    break;

                case OIL_TEMPERATURE:
                    addOilTemperatureGauge(gauge.getPosition());
                    break;

                case TORQUE:
                    addTorqueGauge(gauge.getPosition());
                    isTorqueGaugeVisible = true;
                    break;

                case HORSE_POWER:
                    addHorsePowerGauge(gauge.getPosition());
                    isHorsepowerGaugeVisible = true;
                    break;
            }

        }

        // register listeners for missing values
        registerRequiredDataListeners();
    }

    /**
     * Puts fuel level on the left and oil temperature on the right.
     */
    private void showDefaultChangelableGauges() {

        addFuelLevelGauge(EGaugeViewPosition.LEFT);
        addOilTemperatureGauge(EGaugeViewPosition.RIGHT);

    }

    /**
     * The pedal gauge is the only gauge whose layout never changes.
     */
    private void setupFixedGauges() {
        addBreakGasGuage();
    }

    private SimpleGaugeView getGaugeView(EGaugeViewPosition position) {
        // Maps a side to its gauge view. Any position other than LEFT or RIGHT throws.
        switch (position) {
            case LEFT:
                return mLeftGaugeView;

            case RIGHT:
                return mRightGaugeView;

            default:
                throw new IllegalStateException("Uknown Gauge position " + position.getValue());
        }
    }

    private TextView getGaugeTitleView(EGaugeViewPosition position) {
        switch (position) {
            case LEFT:
                return mLeftGaugeTitle;

            case RIGHT:
                return mRightGaugeTitle;

            default:
                throw new IllegalStateException("Uknown Gauge position " + position.getValue());
        }
    }

    private void addHorsePowerGauge(EGaugeViewPosition position) {
        // Resets the gauge to a 0..mMaxOutputPower power scale starting at 0, then wires the left
        // seek bar to it.
        final SimpleGaugeView gaugeView = getGaugeView(position);

        gaugeView.reset();
        gaugeView.setValueBounds(0, mMaxOutputPower);
        gaugeView.setMarks(9, 4);
        gaugeView.setExtreme(0.75f, 0.9f);
        gaugeView.setStartDescription("0");
        gaugeView.setEndDescription(mMaxOutputPower + "");
        gaugeView.setCurrentValue(0f);

        getGaugeTitleView(position).setText(getString(R.string.mycar_gauge_title_power));

        mLeftGaugeValue.setMax(1000);
        mLeftGaugeValue.setOnSeekBarChangeListener(new OnSeekBarChangeListenerImpl() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                final int minValue = -50;
                // Read on each progress event, so a later change of maximum applies. With max 206,
                // progress 0 gives -50 and progress 1000 gives 306, covering 50 below to 100 above
                // the scale.
                final int maxValue = mMaxOutputPower + 100 + 50;
                gaugeView.setCurrentValue(progress / 1000.0f * maxValue + minValue);
            }
        });
    }

    private void addBreakGasGuage() {
        // Both halves share a 0..100 scale, matching the percentages computed by the brake and
        // accelerator handlers.
        final int minValue = 0;
        final int maxValue = 100;
        mGaugePedalPressure.setMarks(5, 4);
        mGaugePedalPressure.setExtreme(0.75f, 0.90f);
        mGaugePedalPressure.setValueBounds(minValue, maxValue);
        mGaugePedalPressure.setLeftValueLimitToBlockRight(1);

        mGaugePedalPressureBrakeValue.setMax(1000);
        mGaugePedalPressureBrakeValue.setOnSeekBarChangeListener(new OnSeekBarChangeListenerImpl() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // Progress 0..1000 maps linearly to 0..100: progress 500 gives 50.
                mGaugePedalPressure.setCurrentValue(DoubleGaugeView.GaugePosition.LEFT, progress / 1000.0f * maxValue);
            }
        });

        mGaugePedalPressureGasValue.setMax(1000);
        mGaugePedalPressureGasValue.setOnSeekBarChangeListener(new OnSeekBarChangeListenerImpl() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                mGaugePedalPressure.setCurrentValue(DoubleGaugeView.GaugePosition.RIGHT, progress / 1000.0f * maxValue);
            }
        });
    }

    private void addTorqueGauge(EGaugeViewPosition position) {
        // Torque runs from -30 to 400, with a "0" label for the zero point inside the range.
        final SimpleGaugeView gaugeView = getGaugeView(position);
        final float minValue = -30.0f;
        final float maxValue = 400.0f;

        gaugeView.reset();
        gaugeView.setValueBounds(minValue, maxValue);
        gaugeView.setMarks(9, 4);
        gaugeView.setExtreme(0.812f, (float) 15 / 16);
        gaugeView.setStartDescription((int) minValue + "");
        gaugeView.setEndDescription((int) maxValue + "");
        gaugeView.setZeroDescription("0");
        gaugeView.setCurrentValue(0f);

        getGaugeTitleView(position).setText(getString(R.string.mycar_gauge_title_torque));

        mRightGaugeValue.setMax(1000);
        // Sets the start position before the new listener is attached. If moved to 125 later, the
        // listener shows 125/1000 × 430 − 30 = 23.75.
        mRightGaugeValue.setProgress(Math.round(125.0f));
        mRightGaugeValue.setOnSeekBarChangeListener(new OnSeekBarChangeListenerImpl() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // Span of the scale: 400 − (−30) = 430, so progress 1000 gives 400.
                final float realValue = maxValue - minValue;
                gaugeView.setCurrentValue(progress / 1000.0f * realValue + minValue);
            }
        });
    }

    private void addOilTemperatureGauge(EGaugeViewPosition position) {
        final SimpleGaugeView gaugeView = getGaugeView(position);
        gaugeView.reset();
        gaugeView.setMarks(9, 4);
        gaugeView.setExtreme(0.70f, (float) 15 / 16);
        gaugeView.setZeroDescription("0");
        gaugeView.setCurrentValue(0f);

        String oilTempLegend;
        // The unit is read once, at build time. Celsius uses 50..150; any other setting uses
        // −60..360. The matching degree symbol goes into the title.
        if (Application.getInstance().getTemperatureUnits() == AppTemperatureUnit.CELSIUS) {
            minOilTemperature = 50;
            maxOilTemperature = 150;
            oilTempLegend = "\u2103";
        } else {
            minOilTemperature = -60;
            maxOilTemperature = 360;
            oilTempLegend = "\u2109";
        }
        gaugeView.setValueBounds(minOilTemperature, maxOilTemperature);
        gaugeView.setStartDescription(minOilTemperature + "");
        gaugeView.setEndDescription(maxOilTemperature + "");

        getGaugeTitleView(position).setText(getString(R.string.mycar_gauge_title_oil_temperature, oilTempLegend));

        mRightGaugeValue.setMax(1000);
        mRightGaugeValue.setProgress(Math.round(125.0f));
        mRightGaugeValue.setOnSeekBarChangeListener(new OnSeekBarChangeListenerImpl() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // With Celsius bounds, progress 500 gives 0.5 × 100 + 50 = 100.
                gaugeView.setCurrentValue(progress / 1000.0f * (maxOilTemperature - minOilTemperature) + minOilTemperature);
            }
        });
    }

    private void addFuelLevelGauge(EGaugeViewPosition position) {
        // Fuel runs from 0 to 100, with the end label taken from resources.
        final SimpleGaugeView gaugeView = getGaugeView(position);
        final float minValue = 0.0f;
        final float maxValue = 100.0f;

        gaugeView.reset();
        gaugeView.setMarks(9, 4);
        gaugeView.setValueBounds(minValue, maxValue);
        gaugeView.setStartDescription("0");
        gaugeView.setEndDescription(getString(R.string.mycar_gauge_fuel_level_max_desc));
        gaugeView.setZeroDescription("0");
        gaugeView.setCurrentValue(0f);

        getGaugeTitleView(position).setText(getString(R.string.mycar_gauge_title_fuel_level));

        mLeftGaugeValue.setMax(1000);
        mLeftGaugeValue.setProgress(Math.round(125.0f));
        mLeftGaugeValue.setOnSeekBarChangeListener(new OnSeekBarChangeListenerImpl() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                final float realValue = maxValue - minValue;
                // Progress 125 gives 12.5, and progress 1000 gives 100.
                gaugeView.setCurrentValue(progress / 1000.0f * realValue + minValue);
            }
        });
    }


    /**
     * Bound in onCreateView; they stay null until the view has been inflated.
     */
    SimpleGaugeView mLeftGaugeView;
    SimpleGaugeView mRightGaugeView;
    DoubleGaugeView mGaugePedalPressure;
    DeviationView mDeviation;

    private TextView mLeftGaugeTitle;
    private TextView mRightGaugeTitle;

    /**
     * Each seek bar uses a 0..1000 range, and its listener maps that range onto the gauge it
     * controls.
     */
    AppCompatSeekBar mLeftGaugeValue;


    AppCompatSeekBar mRightGaugeValue;


    AppCompatSeekBar mGaugePedalPressureBrakeValue;

    AppCompatSeekBar mGaugePedalPressureGasValue;

    /**
     * Saves Gauge into local data object and posts it to the gauge settings handler.
     *
     * @param item     - data object which identifies stored gauge
     * @param position - position where it was added
     */
    private void saveAcceptedSignalInDatabase(EGaugeType item, EGaugeViewPosition position) {
        // The VIN comes from mGaugeModel, so before any settings load it is whatever the default
        // model holds.
        CarGaugeSettingsEntity entity = createGaugeSettingsEntity(item, position);

        switch (position) {
            case LEFT:
                mGaugeModel.setLeftGauge(entity);
                break;

            case RIGHT:
                mGaugeModel.setRightGauge(entity);
                break;

            default:
                throw new IllegalStateException("Uknown Gauge position " + position.getValue());
        }

        // save also into database
        CarGaugeSettingsHandler.postData(mGaugeModel);
    }

    private CarGaugeSettingsEntity createGaugeSettingsEntity(EGaugeType item, EGaugeViewPosition position) {
        // Builds a new entity on each call, holding the VIN, the gauge type and the side.
        CarGaugeSettingsEntity entity = new CarGaugeSettingsEntity();
        entity.setVinCode(mGaugeModel.getVinCode());
        entity.setGaugeId(item);
        entity.setPosition(position);
        return entity;
    }

    private void registerDataListener(Class<? extends DataObject> item) {
        getMibClient().addDataListener(this, item);
    }

    private void unregisterDataListener(Class<? extends DataObject> item) {
        // Releases the subscription for one data class only; the other listeners stay active.
        getMibClient().releaseDataListener(this, item);
    }

    private boolean isActualTime(final long time) {
        final int maxAllowedDeltaInSeconds = 30;

        final long deltaTime = System.currentTimeMillis() - time;
        // Integer division truncates, so up to 30.999 s counts as fresh: 30 999 ms gives 30 and
        // passes, while 31 000 ms gives 31 and fails. Timestamps in the future give a negative
        // delta and also pass.
        final long deltaTimeInSeconds = deltaTime / 1000;

        return deltaTimeInSeconds <= maxAllowedDeltaInSeconds;
    }

}
