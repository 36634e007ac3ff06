/*
 * Turns the entries of a vehicle state into display items, keeping only entries whose warning ID
 * matches one of seven handled cases. Each match gets its text from string resources read through
 * the given Context, plus a warning or stop state. Every other entry is dropped.
 */
package cz.quatano.android.oneapp.addon.otherwidgets.model;

import android.content.Context;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.mib.data.CarVehicleState;
import cz.quatano.android.oneapp.lib.R;

import java.util.ArrayList;
import java.util.List;

public class Util {

    /**
     * Builds a new list on each call. A null state or a null entry list gives an empty list, not
     * null. Items follow the entry order, and repeated IDs give repeated items.
     */
    public static List<OilProblemsModel> getAcceptedOilProblemsEntries(@Nullable final CarVehicleState carVehicleState, final Context context) {
        final List<OilProblemsModel> acceptedOilData = new ArrayList<>();
        if (carVehicleState == null || carVehicleState.getEntries() == null)
            return acceptedOilData;

        for (CarVehicleState.Entry entryModel : carVehicleState.getEntries()) {
            // The ID is cast to int because switch cases are int constants. An entry that matches
            // no case adds nothing.
            switch ((int) entryModel.getWarnID()) {
                case 41507:
                    // The first two cases give a single-line item at warning level, with the
                    // second line left null.
                    acceptedOilData.add(new OilProblemsModel(context.getString(R.string.other_widgets_oil_overfilled_first_line), null, OilProblemsModel.State.warning));
                    break;
                case 41508:
                    acceptedOilData.add(new OilProblemsModel(context.getString(R.string.other_widgets_oil_underfilled_first_line), null, OilProblemsModel.State.warning));
                    break;
                // This case has two lines but is still warning level. Every case after it uses the
                // stop state.
                case 42568:
                    acceptedOilData.add(new OilProblemsModel(context.getString(R.string.other_widgets_oil_inspection_first_line), context.getString(R.string.other_widgets_oil_inspection_second_line), OilProblemsModel.State.warning));
                    break;
                case 41232:
                    acceptedOilData.add(new OilProblemsModel(context.getString(R.string.other_widgets_oil_extreme_underfilled_first_line), context.getString(R.string.other_widgets_oil_extreme_underfilled_second_line), OilProblemsModel.State.stop));
                    break;
                case 41509:
                    acceptedOilData.add(new OilProblemsModel(context.getString(R.string.other_widgets_oil_level_sensor_defect_first_line), context.getString(R.string.other_widgets_oil_level_sensor_defect_second_line), OilProblemsModel.State.stop));
                    break;
                case 41222:
                    acceptedOilData.add(new OilProblemsModel(context.getString(R.string.other_widgets_oil_pressure_first_line), context.getString(R.string.other_widgets_oil_pressure_second_line), OilProblemsModel.State.stop));
                    break;
                case 41956:
                    acceptedOilData.add(new OilProblemsModel(context.getString(R.string.other_widgets_oil_pressure_sensor_defect_first_line), context.getString(R.string.other_widgets_oil_pressure_sensor_defect_second_line), OilProblemsModel.State.stop));
                    break;

            }
        }
        return acceptedOilData;
    }
}
