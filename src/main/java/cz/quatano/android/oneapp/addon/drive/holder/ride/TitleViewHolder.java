/*
 * Binds a heading row in the ride detail list, showing the text of a Title model in the layout's
 * single title view.
 */
package cz.quatano.android.oneapp.addon.drive.holder.ride;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.drive.holder.BaseHolder;
import cz.quatano.android.oneapp.addon.drive.model.ride.Title;
import cz.quatano.android.oneapp.lib.R;

public class TitleViewHolder extends BaseHolder<Title> {

    private TextView mTitle;

    public TitleViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drive_item_ride_header, parent, false));

        mTitle = (TextView) itemView.findViewById(R.id.txt_ride_title);
    }

    @Override
    public void bind(Title model) {
        // Only the text changes per item; the view reference is cached in the constructor so no
        // lookup happens on each bind.
        mTitle.setText(model.mText);
    }
}
