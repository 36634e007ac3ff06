package cz.quatano.android.oneapp.mycar.adapter;

import android.graphics.Bitmap;

import cz.quatano.android.oneapp.addonlib.mib.data.CarVehicleState;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineTypes;
import cz.quatano.android.oneapp.addonlib.mib.data.MaxOutputPower;
import cz.quatano.android.oneapp.addonlib.mib.data.TotalDistance;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SkodaModelEnum;

/**
 * Interface used to construct car problem list,
 * which is adapted with some data information.
 */
public interface CarproblemsUpdateI {

    /**
     * Set car problems to be represented in layout.
     *
     * @param carVehicleState Car problems.
     */
    void setProblems(CarVehicleState carVehicleState);

    /**
     * Set maximum output power.
     *
     * @param power Maximum output power value.
     */
    void setMaxOutputPower(MaxOutputPower power);

    /**
     * Set total car distance.
     *
     * @param distance Total car distance.
     */
    void setTotalDistance(TotalDistance distance);

    /**
     * Set car engine types.
     *
     * @param engineTypes Car engine types.
     */
    void setEngineTypes(EngineTypes engineTypes);


    /**
     * Update layout data by changed skoda rendering car.
     *
     * @param vehicleUserName  Vehicle name to be used inside layout.
     * @param skodaModel       Skoda model name, for showing on background.
     * @param vehicleRender Render car image data.
     */
    void setVehicle(String vehicleUserName,
            SkodaModelEnum skodaModel, Bitmap vehicleRender);
}
