/*
 * Recycler row with two gauges, one for the service check and one for the oil change. For each
 * gauge, bind passes the distance and time readings and their states to CarStatusUtil, which
 * builds a CarGaugeModel. When there is no car it uses an empty model instead. The second
 * setupGauge then fills an AppGaugeView with the bounds, the value and formatters for their
 * labels.
 */
package cz.quatano.android.oneapp.mycar.holder.status;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TimeState;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.mycar.model.CarGaugeModel;
import cz.quatano.android.oneapp.mycar.ui.AppGaugeView;
import cz.quatano.android.oneapp.mycar.util.CarStatusUtil;

public class ServiceOilItem extends RecyclerView.ViewHolder {

    AppGaugeView mServiceGauge;
    AppGaugeView mOilGauge;

    public ServiceOilItem(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.mycar_service_oil_item, parent, false));
        mServiceGauge = itemView.findViewById(R.id.gauge_service_check);
        mOilGauge = itemView.findViewById(R.id.gauge_oil_change);
    }

    public void bind(CarEntity carEntity) {

        if (carEntity != null) {
            // SERVICE
            setupGauge(carEntity.serviceCheckDistance,
                    carEntity.serviceCheckDistanceState,
                    carEntity.serviceCheckTime,
                    carEntity.serviceCheckTimeState,
                    mServiceGauge);

            // OIL
            setupGauge(carEntity.oilCheckDistance,
                    carEntity.oilCheckDistanceState,
                    carEntity.oilCheckTime,
                    carEntity.oilCheckTimeState,
                    mOilGauge);

        } else {
            // Without a car both gauges are still reset, so a recycled row does not keep old
            // readings.
            setupGauge(CarStatusUtil.createEmptyGaugeModel(), mServiceGauge);
            setupGauge(CarStatusUtil.createEmptyGaugeModel(), mOilGauge);
        }
    }


    /**
     * Builds the model from raw readings through CarStatusUtil, then renders it with the other
     * overload.
     */
    private void setupGauge(Double distance,
                            DistanceState distanceState,
                            Double time,
                            TimeState timeState,
                            AppGaugeView view) {

        CarGaugeModel model = CarStatusUtil.createCarGaugeModel(distance,
                distanceState,
                time,
                timeState);

        setupGauge(model, view);
    }


    private void setupGauge(CarGaugeModel model, AppGaugeView view) {

        Context c = view.getContext();


        // Both bound labels are formatted alike: the number is passed as km with the model's
        // units, and element 2 of the result is shown.
        final AppGaugeView.Formatter minFormatter = d -> DistanceUnit.format(c, d, DistanceUnit.km, model.getUnits())[2].toString();
        final AppGaugeView.Formatter maxFormatter = d -> DistanceUnit.format(c, d, DistanceUnit.km, model.getUnits())[2].toString();

        // value at or below the minimum: show a full red gauge labelled as zero
        final boolean displayZeroAsMaxValue = model.getActualValue() <= model.getMinBound();
        // The value label uses element 0 of the formatted result and formats 0.0 in place of the
        // value whenever displayZeroAsMaxValue is set.
        final AppGaugeView.Formatter unitFormatter = d -> DistanceUnit.format(c, displayZeroAsMaxValue ? 0.0 : d, DistanceUnit.km, model.getUnits())[0].toString();
        // Example with min 0, max 15000 and actual -200: the value is at or below min, so the
        // gauge gets 15000 as its value, the label is formatted from 0.0, and the red flag is set
        // even if the model's red alert is false.
        view.setValues(model.getMaxBound(),
                maxFormatter,

                model.getMinBound(),
                minFormatter,

                displayZeroAsMaxValue ? model.getMaxBound() : model.getActualValue(),
                unitFormatter,

                model.isRedAlert() || displayZeroAsMaxValue);
    }


}
