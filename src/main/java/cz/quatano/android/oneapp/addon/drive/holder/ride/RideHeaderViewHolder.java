/*
 * Top row of the ride detail list. It shows three text lines taken from a RideHeader model, and a
 * transparent overlay view receives the model's map click listener.
 */
package cz.quatano.android.oneapp.addon.drive.holder.ride;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.drive.holder.BaseHolder;
import cz.quatano.android.oneapp.addon.drive.model.ride.RideHeader;
import cz.quatano.android.oneapp.lib.R;

public class RideHeaderViewHolder extends BaseHolder<RideHeader> {

    private TextView mMainText;
    private TextView mSecondaryText1;
    private TextView mSecondaryText2;
    /**
     * View whose click listener comes from the header's mOnMapClick.
     */
    private View mTransparentWindow;

    public RideHeaderViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drive_item_ride_top_row, parent, false));

        mTransparentWindow = itemView.findViewById(R.id.view_map_click_listener);
        mMainText = (TextView) itemView.findViewById(R.id.txt_ride_type);
        mSecondaryText1 = (TextView) itemView.findViewById(R.id.txt_ride_date);
        mSecondaryText2 = (TextView) itemView.findViewById(R.id.txt_ride_car);
    }

    @Override
    public void bind(RideHeader header) {
        mMainText.setText(header.mMainText);
        mSecondaryText1.setText(header.mSecondaryText1);
        mSecondaryText2.setText(header.mSecondaryText2);
        // The listener is replaced on every bind, so a recycled row never keeps the previous
        // ride's handler; a null mOnMapClick removes it.
        mTransparentWindow.setOnClickListener(header.mOnMapClick);
    }
}
