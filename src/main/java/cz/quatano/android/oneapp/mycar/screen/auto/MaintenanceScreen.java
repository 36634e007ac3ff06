/*
 * Shows two maintenance gauges, one for service inspection and one for oil change, fed by
 * ServiceInspection and ServiceOil objects from the base class bus. CarStatusUtil turns each
 * update into a CarGaugeModel. The gauge then animates from the model stored in its view tag to
 * the new one. Each gauge has one ValueAnimator held in a field, which is cancelled before a new
 * one starts and when the screen pauses. Gauges start at noData values and return to them when the
 * MIB client reports a disconnect.
 */
package cz.quatano.android.oneapp.mycar.screen.auto;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.ServiceInspection;
import cz.quatano.android.oneapp.addonlib.mib.data.ServiceOil;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TimeState;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.mycar.Application;
import cz.quatano.android.oneapp.mycar.model.CarGaugeModel;
import cz.quatano.android.oneapp.mycar.ui.auto.SimpleMaintenanceGaugeView;
import cz.quatano.android.oneapp.mycar.util.CarStatusUtil;

import java.util.ArrayList;
import java.util.List;

public class MaintenanceScreen extends BaseAutoStatusScreen implements ClientStateListener {

    /**
     * View tag id under which each gauge keeps the last CarGaugeModel it was animated to;
     * setupGauge reads it as the starting point of the next animation.
     */
    private static final int TAG_CAR_STATUS_GAUGE_MODEL = R.id.mycar_tag_car_status_model;

    private SimpleMaintenanceGaugeView mGaugeServiceCheck;
    private SimpleMaintenanceGaugeView mGaugeOilChange;
    private ValueAnimator mOilCheckValueAnimator;
    private ValueAnimator mServiceCheckValueAnimator;

    /**
     * The value is treated as kilometres and converted to the app's units through
     * DistanceUnit.format; element 0 of the result becomes the gauge text.
     */
    private SimpleMaintenanceGaugeView.ValueFormatter mValueFormatter =
            new SimpleMaintenanceGaugeView.ValueFormatter() {
                @Override
                public String formatValue(float value) {
                    Application app = Application.getInstance();
                    Context context = getContext();
                    // Falls back to the application context when getContext returns null, so
                    // formatting still works when the screen is not attached.
                    if (context == null) context = app.getApplicationContext();
                    return DistanceUnit.format(
                            context, value, DistanceUnit.km,
                            app.getUnits()
                    )[0].toString();
                }
            };

    /**
     * Same conversion as mValueFormatter, but element 2 of the formatted result is used for the
     * caption.
     */
    private SimpleMaintenanceGaugeView.CaptionFormatter mCaptionFormatter =
            new SimpleMaintenanceGaugeView.CaptionFormatter() {
                @Override
                public String formatValue(float value) {
                    Application app = Application.getInstance();
                    Context context = getContext();
                    if (context == null) context = app.getApplicationContext();
                    return DistanceUnit.format(context, value, DistanceUnit.km,
                            Application.getInstance().getUnits()
                    )[2].toString();
                }
            };


    @Override
    public int getScreenTitle() {
        return R.string.mycar_auto_car_status_menu_maintenance;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Kept only between onStart and onStop; onStateChanged resets the gauges on disconnect.
        Application.getInstance().getMibDataClient().addClientStateListener(this);
    }

    @Override
    public void onStop() {
        Application.getInstance().getMibDataClient().releaseClientStateListener(this);

        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On every resume the captions go back to the empty model's max bound; the null checks
        // cover a resume before onCreateView has set the fields.
        CarGaugeModel emptyModel = CarStatusUtil.createEmptyGaugeModel();
        if (mGaugeServiceCheck != null)
            mGaugeServiceCheck.updateCaption(emptyModel.getMaxBound());
        if (mGaugeOilChange != null)
            mGaugeOilChange.updateCaption(emptyModel.getMaxBound());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancelling and removing listeners stops frames from updating the gauges while paused;
        // the fields still hold the stopped animators.
        deactivateValueAnimator(mOilCheckValueAnimator);
        deactivateValueAnimator(mServiceCheckValueAnimator);
    }

    @Override
    public List<Class<? extends DataObject>> getDataListeners() {
        // The two classes match the two @Subscribe handlers below.
        List<Class<? extends DataObject>> result = new ArrayList<>();
        result.add(ServiceOil.class);
        result.add(ServiceInspection.class);
        return result;
    }

    @Override
    public void onEditAvailabilityChanged(boolean isEditAvailable) {
        // no editing
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mycar_auto_maintenance_screen, container, false);
        mGaugeServiceCheck = (SimpleMaintenanceGaugeView) view.findViewById(R.id.gauge_service_check);
        mGaugeOilChange = (SimpleMaintenanceGaugeView) view.findViewById(R.id.gauge_oil_change);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CarGaugeModel emptyModel = CarStatusUtil.createEmptyGaugeModel();
        mGaugeServiceCheck.setValueFormatter(mValueFormatter);
        mGaugeServiceCheck.setCaptionFormatter(mCaptionFormatter);
        // Uses the three-argument form, passing the empty model's max bound twice; later frames
        // use the two-argument form.
        mGaugeServiceCheck.setValueBounds(emptyModel.getMinBound().floatValue(),
                emptyModel.getMaxBound().floatValue(), emptyModel.getMaxBound().floatValue());

        mGaugeOilChange.setValueFormatter(mValueFormatter);
        mGaugeOilChange.setCaptionFormatter(mCaptionFormatter);
        mGaugeOilChange.setValueBounds(emptyModel.getMinBound().floatValue(),
                emptyModel.getMaxBound().floatValue(), emptyModel.getMaxBound().floatValue());

        // Zero distance and time with noData states go through the normal animation path, which
        // also stores the first model in the tag.
        setupGauge(mGaugeServiceCheck, DistanceState.noData, 0.0, TimeState.noData, 0.0);
        setupGauge(mGaugeOilChange, DistanceState.noData, 0.0, TimeState.noData, 0.0);
    }

    @Subscribe
    public void onServiceOilChanged(ServiceOil serviceOil) {
        if (serviceOil == null) return;

        // Arguments follow this class's setupGauge order: distance state, distance, time state,
        // time.
        setupGauge(mGaugeOilChange, serviceOil.getDistanceState(), serviceOil.getDistance(),
                serviceOil.getTimeState(), serviceOil.getTime());
    }

    @Subscribe
    public void onServiceInspectionChanged(ServiceInspection serviceInspection) {
        if (serviceInspection == null) return;

        setupGauge(mGaugeServiceCheck, serviceInspection.getDistanceState(),
                serviceInspection.getDistance(), serviceInspection.getTimeState(), serviceInspection.getTime());
    }

    /**
     * The time value arrives as timeRemaining. createCarGaugeModel takes distance value, distance
     * state, time value, then time state, which is not this method's order.
     */
    private void setupGauge(SimpleMaintenanceGaugeView gaugeView, DistanceState distanceState, double distanceRemaining,
                            TimeState timeState, double timeRemaining) {

        // get last gauge model from tag
        Object tag = gaugeView.getTag(TAG_CAR_STATUS_GAUGE_MODEL);
        CarGaugeModel lastModel = tag == null ? null : (CarGaugeModel) tag;

        // The first update for a gauge animates from the empty model's actual value.
        if (lastModel == null) lastModel = CarStatusUtil.createEmptyGaugeModel();

        CarGaugeModel newModel = CarStatusUtil.createCarGaugeModel(distanceRemaining, distanceState,
                timeRemaining, timeState);

        // animate transition from previous value to next
        animateGaugeChange(gaugeView, lastModel, newModel);
    }

    /**
     * Matches a gauge to its animator field by identity; any other view gets null, which
     * deactivateValueAnimator ignores.
     */
    private ValueAnimator getValueAnimatorForGaugeView(SimpleMaintenanceGaugeView gaugeView) {
        if (gaugeView == mGaugeServiceCheck) return mServiceCheckValueAnimator;
        if (gaugeView == mGaugeOilChange) return mOilCheckValueAnimator;
        return null;
    }

    private void setValueAnimatorForGaugeView(SimpleMaintenanceGaugeView gaugeView, ValueAnimator valueAnimator) {
        if (gaugeView == mGaugeServiceCheck) mServiceCheckValueAnimator = valueAnimator;
        else if (gaugeView == mGaugeOilChange) mOilCheckValueAnimator = valueAnimator;
    }

    private void deactivateValueAnimator(ValueAnimator valueAnimator) {
        // Accepts null, so it can run before any animation has been created.
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator.removeAllUpdateListeners();
        }
    }

    private void animateGaugeChange(SimpleMaintenanceGaugeView gaugeView, CarGaugeModel lastModel,
                                    CarGaugeModel newModel) {
        // Bounds, units and the red alert flag jump straight to the new model; only the actual
        // value animates. lastModel is changed in place and becomes the frame model that the
        // listener keeps updating.
        lastModel.setRedAlert(newModel.isRedAlert());
        lastModel.setMinBound(newModel.getMinBound());
        lastModel.setMaxBound(newModel.getMaxBound());
        lastModel.setUnits(newModel.getUnits());
        setupGauge(gaugeView, lastModel);

        // save new model as tag
        gaugeView.setTag(TAG_CAR_STATUS_GAUGE_MODEL, newModel);

        // The previous animation for this gauge is cancelled before it is replaced, so two
        // animators never drive one gauge at once.
        deactivateValueAnimator(getValueAnimatorForGaugeView(gaugeView));

        // For example, from 0 to 15000 the listener receives floats moving from 0 toward 15000,
        // and each frame redraws the gauge through the two-argument setupGauge.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(lastModel.getActualValue(), newModel.getActualValue());
        valueAnimator.addUpdateListener(valueAnimator1 -> {
            lastModel.setActualValue((float) valueAnimator1.getAnimatedValue());
            setupGauge(gaugeView, lastModel);
        });
        setValueAnimatorForGaugeView(gaugeView, valueAnimator);

        valueAnimator.start();
    }

    private void setupGauge(SimpleMaintenanceGaugeView gaugeView, CarGaugeModel model) {
        // Bounds are applied again on every frame, because lastModel already carries the new
        // model's bounds.
        gaugeView.setValueBounds(model.getMinBound().floatValue(), model.getMaxBound().floatValue());

        // Values at or below the min bound are pinned to it and shown as "0"; with a min bound of
        // 0, an actual value of -300 shows 0, not a negative distance.
        if (model.getActualValue() <= model.getMinBound()) {
            gaugeView.setCurrentValue(model.getMinBound());
            // The formatter is set on every frame, so a later frame above the min bound restores
            // mValueFormatter.
            gaugeView.setValueFormatter(value -> "0");
        } else {
            gaugeView.setCurrentValue(model.getActualValue());
            gaugeView.setValueFormatter(mValueFormatter);
        }

        gaugeView.setEndDescription(model.getMaxBound());
    }

    @Override
    public void onStateChanged(ClientState state) {
        // Client state callbacks pass through ThreadUtils.runOnMainThread before they touch the
        // gauge views.
        ThreadUtils.runOnMainThread(() -> {
            // Only DISCONNECTED is handled; each existing gauge animates to noData values through
            // the same path as a data update.
            switch (state.state) {
                case DISCONNECTED:
                    if (mGaugeServiceCheck != null)
                        setupGauge(mGaugeServiceCheck, DistanceState.noData, 0.0, TimeState.noData, 0.0);
                    if (mGaugeOilChange != null)
                        setupGauge(mGaugeOilChange, DistanceState.noData, 0.0, TimeState.noData, 0.0);
                    break;
            }
        }, null);
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return "aa_car_status";
    }
}
