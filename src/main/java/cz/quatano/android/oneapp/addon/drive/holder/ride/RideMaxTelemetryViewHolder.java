/*
 * Binds one single-column ride statistic row, copying an icon resource, a title and a value
 * straight from a RideMaxTelemetry model.
 */
package cz.quatano.android.oneapp.addon.drive.holder.ride;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.drive.holder.BaseHolder;
import cz.quatano.android.oneapp.addon.drive.model.ride.RideMaxTelemetry;
import cz.quatano.android.oneapp.lib.R;

public class RideMaxTelemetryViewHolder extends BaseHolder<RideMaxTelemetry> {

    private View mContainer;
    private ImageView mIcon;
    private TextView mTitle;
    private TextView mValue;

    public RideMaxTelemetryViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drive_item_ride_single, parent, false));

        mContainer = itemView.findViewById(R.id.layout_click);
        mIcon = (ImageView) itemView.findViewById(R.id.img_icon);
        mTitle = (TextView) itemView.findViewById(R.id.txt_ride_description);
        mValue = (TextView) itemView.findViewById(R.id.txt_ride_value);
    }

    @Override
    public void bind(RideMaxTelemetry model) {
        // mIcon is a drawable resource id. All three views are reassigned on each bind, so a
        // recycled row shows only this model's data.
        mIcon.setImageResource(model.mIcon);
        mTitle.setText(model.mTitle);
        mValue.setText(model.mValue);
    }
}
