/*
 * Recycler row that shows one car problem as a title and a car picture with problem points. The
 * constructor inflates the detail layout and caches both views, and bind copies the title, bitmap
 * and point list of a CarProblemsModel into them.
 */
package cz.quatano.android.oneapp.mycar.holder.problem;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.mycar.model.CarProblemsModel;
import cz.quatano.android.oneapp.mycar.ui.SkodaProblemImageView;

public class DetailProblemItem extends RecyclerView.ViewHolder {

    TextView mTxtTitle;
    SkodaProblemImageView mImgCar;

    public DetailProblemItem(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.mycar_app_item_problem_detail, parent, false));

        mTxtTitle = itemView.findViewById(R.id.txt_title);
        mImgCar = itemView.findViewById(R.id.img_car);
    }

    public void bind(CarProblemsModel carProblemsModel) {

        mTxtTitle.setText(carProblemsModel.title);
        mImgCar.setImageBitmap(carProblemsModel.image);
        // The point list goes in after the bitmap, and each CarPointModel carries its position
        // relative to the original image size.
        mImgCar.setPositionOfPoints(carProblemsModel.carPointModelList);
    }
}
