/*
 * Shows two ride statistics side by side. Each half has an icon, title, value, unit, an optional
 * colored record point and a clickable container. bind fills the left half from mLeftTelemetry and
 * the right half from mRightTelemetry using identical steps. setupPoint shows or hides each point
 * depending on whether a color is given.
 */
package cz.quatano.android.oneapp.addon.drive.holder.ride;

import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.drive.holder.BaseHolder;
import cz.quatano.android.oneapp.addon.drive.model.ride.RideTelemetryDouble;
import cz.quatano.android.oneapp.lib.R;

public class RideTelemetryDoubleViewHolder extends BaseHolder<RideTelemetryDouble> {

    /**
     * Views of the left half; every one of them is rewritten on each bind.
     */
    private View mLeftContainer;
    private ImageView mLeftIcon;
    private TextView mLeftTitle;
    private TextView mLeftValue;
    private TextView mLeftUnit;
    private ImageView mLeftPoint;

    /**
     * Views of the right half, mirroring the left fields one to one.
     */
    private View mRightContainer;
    private ImageView mRightIcon;
    private TextView mRightTitle;
    private TextView mRightValue;
    private TextView mRightUnit;
    private ImageView mRightPoint;

    public RideTelemetryDoubleViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drive_item_ride_double, parent, false));

        mLeftContainer = itemView.findViewById(R.id.layout_left_click);
        mLeftIcon = (ImageView) itemView.findViewById(R.id.img_ride_left_icon);
        mLeftTitle = (TextView) itemView.findViewById(R.id.txt_ride_left_description);
        mLeftValue = (TextView) itemView.findViewById(R.id.txt_ride_left_value);
        mLeftUnit = (TextView) itemView.findViewById(R.id.txt_ride_left_value_text);
        mLeftPoint = (ImageView) itemView.findViewById(R.id.img_ride_left_record);

        mRightContainer = itemView.findViewById(R.id.layout_right_click);
        mRightIcon = (ImageView) itemView.findViewById(R.id.img_ride_right_icon);
        mRightTitle = (TextView) itemView.findViewById(R.id.txt_ride_right_description);
        mRightValue = (TextView) itemView.findViewById(R.id.txt_ride_right_value);
        mRightUnit = (TextView) itemView.findViewById(R.id.txt_ride_right_value_text);
        mRightPoint = (ImageView) itemView.findViewById(R.id.img_ride_right_record);
    }

    @Override
    public void bind(RideTelemetryDouble model) {
        // Both telemetry entries are dereferenced without a null check, so the model must carry a
        // left and a right entry.
        mLeftIcon.setImageResource(model.mLeftTelemetry.mIcon);
        mLeftTitle.setText(model.mLeftTelemetry.mTitle);
        mLeftValue.setText(model.mLeftTelemetry.mValue);
        mLeftUnit.setText(model.mLeftTelemetry.mUnit);
        setupPoint(mLeftPoint, model.mLeftTelemetry.mTelemetryPointColor);
        // Click handling is set per half; a null mOnClick removes any listener left over from a
        // recycled row.
        mLeftContainer.setOnClickListener(model.mLeftTelemetry.mOnClick);

        mRightIcon.setImageResource(model.mRightTelemetry.mIcon);
        mRightTitle.setText(model.mRightTelemetry.mTitle);
        mRightValue.setText(model.mRightTelemetry.mValue);
        mRightUnit.setText(model.mRightTelemetry.mUnit);
        setupPoint(mRightPoint, model.mRightTelemetry.mTelemetryPointColor);
        mRightContainer.setOnClickListener(model.mRightTelemetry.mOnClick);
    }

    /**
     * The color is a boxed Integer so that null can mean no point is shown.
     */
    private void setupPoint(ImageView pointView, @ColorInt Integer color) {
        // GONE rather than INVISIBLE, so the hidden point takes no space in the layout.
        if (color == null) {
            pointView.setVisibility(View.GONE);
        } else {
            // Visibility is set back explicitly because a recycled row may have hidden the point
            // for an earlier model. The MULTIPLY filter then tints the point drawable with the
            // given color.
            pointView.setVisibility(View.VISIBLE);
            pointView.getDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }

}
