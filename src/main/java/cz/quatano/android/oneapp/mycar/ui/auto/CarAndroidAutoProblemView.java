/*
 * Builds one page of the vehicle-state screen. The constructor inflates a no-problem layout when
 * no state entry is given, and a problem layout otherwise. updateVehicle turns the entry and the
 * vehicle data into a CarProblemsModel through CarProblemsUtil, and updateView fills the views for
 * that model. In the OK state it shows fuel-tank markers and a name line. In the problem state it
 * shows a title, a service-check flag and the problem markers.
 */
package cz.quatano.android.oneapp.mycar.ui.auto;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import cz.quatano.android.oneapp.mycar.ui.BaseSkodaImageView;
import cz.quatano.android.oneapp.mycar.util.CarProblemsUtil;

public class CarAndroidAutoProblemView extends FrameLayout {

    private BaseSkodaImageView mCarImage;

    private TextView mTitle;
    private TextView mServiceCheck;

    //when OK state
    private TextView carInfoView;
    private ViewGroup noProblemDataLayout;
    private ViewGroup noProblemNoCarlayout;
    /**
     * Fixed for the view's lifetime; it chooses the layout and is passed to every model rebuild.
     */
    private final CarVehicleState.Entry mEntry;

    public CarAndroidAutoProblemView(Context context, @Nullable CarVehicleState.Entry entry,
            MaxOutputPower maxOutputPower, TotalDistance totalDistance,
            EngineTypes engineTypes, String vehicleUserName, SkodaModelEnum model, Bitmap carBitmap) {
        super(context);
        mEntry = entry;
        // Only the views of the inflated layout are looked up, so the other layout's fields stay
        // null. The OK branch of updateView relies on a null entry, and the problem branch on a
        // non-null one.
        if (mEntry == null) {
            inflate(getContext(), R.layout.mycar_auto_page_no_problem, this);

            carInfoView = findViewById(R.id.carInfo);
            noProblemDataLayout = findViewById(R.id.car_ok_layout);
            noProblemNoCarlayout = findViewById(R.id.no_car_layout);
        } else {
            inflate(getContext(), R.layout.mycar_auto_page_problem, this);

            mServiceCheck = findViewById(R.id.txt_service_check);
            mTitle = findViewById(R.id.problems_title);
        }

        // Looked up after either inflate, so both layouts must contain a car_image view.
        mCarImage = findViewById(R.id.car_image);

        // Fills the views right away, so the page is complete once construction returns.
        updateVehicle(maxOutputPower, totalDistance, engineTypes, vehicleUserName, model, carBitmap);
    }

    @Nullable
    public CarVehicleState.Entry getEntry() {
        return mEntry;
    }

    /**
     * Rebuilds the whole model from the fixed entry and the fresh vehicle data, then redraws every
     * field through updateView.
     */
    public void updateVehicle(MaxOutputPower maxOutputPower, TotalDistance totalDistance,
            EngineTypes engineTypes, String vehicleUserName, SkodaModelEnum modelEnum, Bitmap carBitmap) {
        CarProblemsModel model = CarProblemsUtil.getCarProblemsModel(
                mEntry, modelEnum, getContext(), maxOutputPower, totalDistance, engineTypes, vehicleUserName,
                carBitmap);
        updateView(model, modelEnum);
    }

    private void updateView(CarProblemsModel model, SkodaModelEnum modelSkoda) {
        mCarImage.setImageBitmap(model.image);

        // OK state: the image shows the fuel-tank marker points for the given model, not problem
        // points.
        if (model.isInOKstate) {
            mCarImage.setPositionOfPoints(
                    CarProblemsUtil.getCarPointModelListFor(CarProblemsUtil.ErrorMark.FUEL_TANK, modelSkoda));
            // Joins name and engine as "name, engine" and leaves out the comma when the engine
            // text is empty.
            final StringBuilder builder = new StringBuilder();
            builder.append(model.carName);
            if (!TextUtils.isEmpty(model.carEngine)) {
                builder.append(", ").append(model.carEngine);
            }

            carInfoView.setText(builder.toString());
            // A missing or empty car name switches to the no-car layout, even though the info text
            // was already set.
            if (model.carName != null && !model.carName.isEmpty()) {
                noProblemNoCarlayout.setVisibility(GONE);
                noProblemDataLayout.setVisibility(VISIBLE);
            } else {
                noProblemNoCarlayout.setVisibility(VISIBLE);
                noProblemDataLayout.setVisibility(GONE);
            }
        } else {
            mTitle.setText(model.title);
            // INVISIBLE keeps the label's space, so the layout does not shift when the flag
            // changes.
            mServiceCheck.setVisibility(model.serviceCheck ? VISIBLE : INVISIBLE);
            // The car image is hidden when there are no points, and the points are still passed on
            // below.
            if (model.carPointModelList != null && model.carPointModelList.size() > 0) {
                mCarImage.setVisibility(VISIBLE);
            } else {
                mCarImage.setVisibility(GONE);
            }
            mCarImage.setPositionOfPoints(model.carPointModelList);
        }
    }
}
