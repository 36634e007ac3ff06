/*
 * Shows two maintenance gauges, one for service inspection and one for oil change, driven by
 * service data events that arrive through the base tab's bus. CarStatusUtil turns each event's
 * distance, time and their states into a gauge model. The gauge is then animated from the model it
 * targeted before, which is kept as a view tag, to the new one. One value animator per gauge is
 * held in a field, so a newer event or pausing the tab cancels the running one. View setup seeds
 * both gauges with no-data input and writes the titles in the app's distance unit.
 */
package cz.quatano.android.oneapp.mycar.screen.car.tab;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.ServiceInspection;
import cz.quatano.android.oneapp.addonlib.mib.data.ServiceOil;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TimeState;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.mycar.Application;
import cz.quatano.android.oneapp.mycar.model.CarGaugeModel;
import cz.quatano.android.oneapp.mycar.ui.auto.SimpleMaintenanceGaugeView;
import cz.quatano.android.oneapp.mycar.ui.car.MaintenanceGaugeView;
import cz.quatano.android.oneapp.mycar.util.CarStatusUtil;

import java.util.ArrayList;
import java.util.List;

public class CarTabMaintenance extends CarBaseTab {

    /**
     * Resource ID used as the view tag key that holds the model each gauge last moved towards,
     * read back as the start of the next animation.
     */
    private static final int TAG_CAR_STATUS_GAUGE_MODEL = R.id.mycar_tag_car_status_model;

    private MaintenanceGaugeView mGaugeServiceCheck;
    private MaintenanceGaugeView mGaugeOilChange;
    private TextView mServiceCheckTitleTextView;
    private TextView mOilCheckTitleTextView;
    /**
     * Unit system read from the application in onViewCreated; setupTitles relies on it being set
     * first.
     */
    private AppUnitEnum mAppUnitEnum;

    /**
     * The running animator of each gauge, read and replaced only through
     * getValueAnimatorForGaugeView and setValueAnimatorForGaugeView.
     */
    private ValueAnimator mServiceCheckValueAnimator, mOilCheckValueAnimator;
    private SimpleMaintenanceGaugeView.CaptionFormatter mCaptionFormatter;
    private SimpleMaintenanceGaugeView.ValueFormatter mValueFormatter;
    private String mSecondLineFormatString;

    /**
     * Both formatters convert a kilometre value into the application's current units through
     * DistanceUnit.format; the value formatter takes element 0 of the result and the caption
     * formatter takes element 2.
     */
    public CarTabMaintenance() {
        mValueFormatter = value -> {
            // Falls back to the application context when getContext returns null, so a gauge that
            // redraws while the tab is detached still has a context to format with.
            Context ctx = getContext();

            if (ctx == null) {
                ctx = Application.getInstance()
                        .getApplicationContext();
            }

            return DistanceUnit
                    .format(ctx, value, DistanceUnit.km, Application.getInstance()
                            .getUnits())[0].toString();
        };

        mCaptionFormatter = value -> {
            Context ctx = getContext();

            if (ctx == null) {
                ctx = Application.getInstance()
                        .getApplicationContext();
            }

            return DistanceUnit
                    .format(ctx, value, DistanceUnit.km, Application.getInstance()
                            .getUnits())[2].toString();
        };
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return "carmode_car_status";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mycar_car_tab_maintenance, container,
                false);
        mGaugeServiceCheck = rootView.findViewById(R.id.gauge_service_check);
        mGaugeOilChange = rootView.findViewById(R.id.gauge_oil_change);
        mServiceCheckTitleTextView = rootView.findViewById(R.id.service_check_title);
        mOilCheckTitleTextView = rootView.findViewById(R.id.oil_check_title);
        return rootView;
    }

    @NonNull
    @Override
    public List<Class<? extends DataObject>> getRequiredDataObjects() {
        final List<Class<? extends DataObject>> objects = new ArrayList<>();
        objects.add(ServiceOil.class);
        objects.add(ServiceInspection.class);
        return objects;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Captions of both gauges are set to the empty model's upper bound on every resume.
        final CarGaugeModel gaugeModel = CarStatusUtil.createEmptyGaugeModel();
        if (mGaugeServiceCheck != null) {
            mGaugeServiceCheck.updateCaption(gaugeModel.getMaxBound());
        }
        if (mGaugeOilChange != null) {
            mGaugeOilChange.updateCaption(gaugeModel.getMaxBound());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling both animators stops their frame callbacks from changing the models or
        // redrawing while the tab is paused.
        deactivateValueAnimator(mOilCheckValueAnimator);
        deactivateValueAnimator(mServiceCheckValueAnimator);
    }

    @Override
    public void onEditAvailabilityChanged(final boolean available) {
        // no op
    }

    @Override
    public void onNewArgs(@NonNull final Bundle arguments) {
        // no op
    }

    @Subscribe
    public void onServiceOilChanged(final ServiceOil serviceOil) {
        if (serviceOil != null) {
            setupGauge(mGaugeOilChange, serviceOil.getDistanceState(), serviceOil.getDistance(),
                    serviceOil.getTimeState(), serviceOil.getTime());
        }
    }

    @Subscribe
    public void onServiceInspectionChanged(final ServiceInspection service) {
        if (service != null) {
            setupGauge(mGaugeServiceCheck, service.getDistanceState(), service.getDistance(),
                    service.getTimeState(), service.getTime());
        }
    }

    /**
     * Builds the target model from the raw data and animates towards it, starting from the model
     * in the gauge's tag or, on the first call (as from onViewCreated), from an empty model.
     */
    private void setupGauge(final MaintenanceGaugeView gauge,
            final DistanceState distanceState,
            final double distance,
            final TimeState timeState,
            final double time) {

        CarGaugeModel prevGaugeModel = null;
        Object tag;

        if ((tag = gauge.getTag(TAG_CAR_STATUS_GAUGE_MODEL)) != null) {
            prevGaugeModel = (CarGaugeModel) tag;
        }

        if (prevGaugeModel == null) {
            prevGaugeModel = CarStatusUtil.createEmptyGaugeModel();
        }

        final CarGaugeModel newGaugeModel =
                CarStatusUtil.createCarGaugeModel(distance, distanceState, time, timeState);

        animateGaugeChange(gauge, prevGaugeModel, newGaugeModel);
    }

    /**
     * Matches the gauge by identity, so any other view yields null, which deactivateValueAnimator
     * accepts.
     */
    private ValueAnimator getValueAnimatorForGaugeView(@NonNull final MaintenanceGaugeView gauge) {
        if (gauge == mGaugeServiceCheck) {
            return mServiceCheckValueAnimator;
        } else if (gauge == mGaugeOilChange) {
            return mOilCheckValueAnimator;
        }

        return null;
    }

    /**
     * Any view other than the two gauges leaves both fields untouched, so its animator is not
     * kept.
     */
    private void setValueAnimatorForGaugeView(@NonNull final MaintenanceGaugeView gauge,
            @Nullable final ValueAnimator animator) {
        if (gauge == mGaugeServiceCheck) {
            mServiceCheckValueAnimator = animator;
        } else if (gauge == mGaugeOilChange) {
            mOilCheckValueAnimator = animator;
        }
    }

    /**
     * Removing the update listeners after cancel also drops the listener that writes into the
     * captured model.
     */
    private void deactivateValueAnimator(@Nullable ValueAnimator animator) {
        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
        }
    }

    /**
     * prevModel is changed in place and serves as the frame-by-frame state: alert, bounds and
     * units jump to the new values at once, and only the actual value is animated. For example,
     * going from 12000 to 11800, each frame writes an interpolated value such as 11900 into
     * prevModel and redraws.
     */
    private void animateGaugeChange(@NonNull final MaintenanceGaugeView gauge,
            @NonNull final CarGaugeModel prevModel,
            @NonNull final CarGaugeModel newModel) {

        prevModel.setRedAlert(newModel.isRedAlert());
        prevModel.setMinBound(newModel.getMinBound());
        prevModel.setMaxBound(newModel.getMaxBound());
        prevModel.setUnits(newModel.getUnits());

        // Setup the gauge with the new bounds
        setupGauge(gauge, prevModel);

        // The tag holds the target before animating, so an event that arrives mid-animation starts
        // from this target value, not from the value currently drawn.
        gauge.setTag(TAG_CAR_STATUS_GAUGE_MODEL, newModel);

        // Cancel any previous updates
        deactivateValueAnimator(getValueAnimatorForGaugeView(gauge));

        // Create the animator for the value progress
        ValueAnimator animator =
                ValueAnimator.ofFloat(prevModel.getActualValue(), newModel.getActualValue());
        // Each frame copies the animated value into prevModel and redraws the whole gauge from it.
        animator.addUpdateListener(animation -> {
            prevModel.setActualValue((float) animation.getAnimatedValue());
            setupGauge(gauge, prevModel);
        });

        // Kept so that the next update of this gauge, or onPause, can cancel it.
        setValueAnimatorForGaugeView(gauge, animator);
        animator.start();
    }

    /**
     * Draws one model state. A value below the lower bound sets the gauge to its upper bound with
     * red alert and a fixed "0" label; for example, bounds 0 to 15000 with an actual value of -200
     * draw the gauge at 15000 reading "0". Otherwise the value, alert and normal formatter come
     * from the model.
     */
    private void setupGauge(final MaintenanceGaugeView gauge, final CarGaugeModel gaugeModel) {
        gauge.setValueBounds(gaugeModel.getMinBound().floatValue(),
                gaugeModel.getMaxBound().floatValue());

        if (gaugeModel.getActualValue() < gaugeModel.getMinBound()) {

            gauge.setCurrentValue(gaugeModel.getMaxBound());
            gauge.setRedAlert(true);
            gauge.setValueFormatter(value -> "0");
        } else {
            gauge.setCurrentValue(gaugeModel.getActualValue());
            gauge.setRedAlert(gaugeModel.isRedAlert());
            gauge.setValueFormatter(mValueFormatter);
        }

        gauge.setEndDescription(gaugeModel.getMaxBound());
    }


    private void setupTitles() {
        // Kilometres for metric, miles for every other unit setting.
        String unit = mAppUnitEnum == AppUnitEnum.METRIC ? getString(DistanceUnit.km.symbolsHtml)
                : getString(DistanceUnit.mi.symbolsHtml);

        mServiceCheckTitleTextView.setText(
                getString(R.string.mycar_gauge_title_service_check, unit));
        mOilCheckTitleTextView.setText(getString(R.string.mycar_gauge_title_oil_change, unit));
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final CarGaugeModel gaugeModel = CarStatusUtil.createEmptyGaugeModel();
        // Read before setupTitles below, which picks the title unit from it.
        mAppUnitEnum = Application.getInstance()
                .getUnits();

        // Both gauges start with the empty model's bounds.
        mGaugeServiceCheck.setValueFormatter(mValueFormatter);
        mGaugeServiceCheck.setCaptionFormatter(mCaptionFormatter);
        mGaugeServiceCheck
                .setValueBounds(gaugeModel.getMinBound().floatValue(),
                        gaugeModel.getMaxBound().floatValue(),
                        gaugeModel.getMaxBound().floatValue());

        mGaugeOilChange.setValueFormatter(mValueFormatter);
        mGaugeOilChange.setCaptionFormatter(mCaptionFormatter);
        mGaugeOilChange
                .setValueBounds(gaugeModel.getMinBound().floatValue(),
                        gaugeModel.getMaxBound().floatValue(),
                        gaugeModel.getMaxBound().floatValue());

        mSecondLineFormatString =
                getString(R.string.mycar_maintenance_gauge_second_line_text);

        // Seeding both gauges with no-data input runs the normal path once, so each gauge gets a
        // tag model and an animator before any real event arrives.
        setupGauge(mGaugeServiceCheck, DistanceState.noData, 0, TimeState.noData, 0);
        setupGauge(mGaugeOilChange, DistanceState.noData, 0, TimeState.noData, 0);
        setupTitles();
    }
}
