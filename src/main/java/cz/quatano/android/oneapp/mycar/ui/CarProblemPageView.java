/*
 * Shows a car picture with its problem points, or an OK or no-car state when no problem entry is
 * given. The constructor fixes the entry and picks one of two layouts from it. Each refresh passes
 * the entry and the current vehicle data to CarProblemsUtil to build a CarProblemsModel, then
 * copies that model onto the views. The fields that can be used depend on which layout was
 * inflated.
 */
package cz.quatano.android.oneapp.mycar.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cz.quatano.android.oneapp.addonlib.mib.data.CarVehicleState;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineTypes;
import cz.quatano.android.oneapp.addonlib.mib.data.MaxOutputPower;
import cz.quatano.android.oneapp.addonlib.mib.data.TotalDistance;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SkodaModelEnum;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.mycar.model.CarProblemsModel;
import cz.quatano.android.oneapp.mycar.util.CarProblemsUtil;

/**
 * View for showing car with possible problems on overview pages
 */
public class CarProblemPageView extends FrameLayout {

    private TextView mTitle;
    /**
     * Fixed at construction. Null means the no-problem layout was inflated. It is passed into
     * every model build, so later refreshes cannot switch between the problem and no-problem
     * layouts.
     */
    @Nullable
    private final CarVehicleState.Entry mEntry;
    private SkodaProblemImageView mCarImage;
    private TextView mCarInfo;
    private ViewGroup noProblemDataLayout;
    private ViewGroup noProblemNoCarlayout;

    public CarProblemPageView(Context context, @Nullable CarVehicleState.Entry entry,
                              MaxOutputPower maxOutputPower, TotalDistance distance, EngineTypes engineTypes,
                              String username, SkodaModelEnum skodaModelEnum, Bitmap vinCarImage) {
        super(context);
        mEntry = entry;
        // Only the no-problem layout sets mCarInfo and the two state groups, and only the problem
        // layout sets mTitle. The fields for the other layout stay null.
        if (entry == null) {
            View.inflate(getContext(), R.layout.mycar_car_page_no_problem, this);
            mCarInfo = findViewById(R.id.car_info);
            noProblemDataLayout = findViewById(R.id.car_ok_layout);
            noProblemNoCarlayout = findViewById(R.id.no_car_layout);
        } else {
            View.inflate(getContext(), R.layout.mycar_car_page_problem, this);
            mTitle = findViewById(R.id.problems_title);
        }
        // This lookup runs after either inflate, so both layouts must contain a car_image view.
        mCarImage = findViewById(R.id.car_image);

        updateVehicle(maxOutputPower, distance, engineTypes, username, skodaModelEnum, vinCarImage);
    }

    @Nullable
    public CarVehicleState.Entry getEntry() {
        return mEntry;
    }


    /**
     * Call this to refresh the page with new vehicle data. The same stored entry is reused each
     * time.
     */
    public void updateVehicle(MaxOutputPower maxOutputPower, TotalDistance distance, EngineTypes engineTypes,
                              String vehicleUserName, SkodaModelEnum skodaModelEnum, Bitmap carImageBitmap) {
        CarProblemsModel carProblemsModel = CarProblemsUtil.getCarProblemsModel(mEntry,
                skodaModelEnum, getContext(), maxOutputPower, distance, engineTypes, vehicleUserName, carImageBitmap);
        updateView(carProblemsModel);
    }

    private void updateView(CarProblemsModel carProblemsModel) {
        mCarImage.setImageBitmap(carProblemsModel.image);

        // This branch uses mCarInfo and the two state groups, which exist only when the entry was
        // null. It therefore relies on the model reporting the OK state only for a null entry.
        if (carProblemsModel.isInOKstate) {
            mCarInfo.setText(getContext().getString(R.string.car_info_compose,
                    carProblemsModel.carName, carProblemsModel.carEngine));
            // A null or empty car name shows the no-car group in place of the car data group.
            if (carProblemsModel.carName == null || carProblemsModel.carName.isEmpty()) {
                noProblemNoCarlayout.setVisibility(VISIBLE);
                noProblemDataLayout.setVisibility(GONE);
            } else {
                noProblemNoCarlayout.setVisibility(GONE);
                noProblemDataLayout.setVisibility(VISIBLE);
            }
        } else {
            // In the problem state, the image also receives the point positions to mark on the
            // car.
            mTitle.setText(carProblemsModel.title);
            mCarImage.setPositionOfPoints(carProblemsModel.carPointModelList);
        }
    }
}
