/*
 * Binds a row showing a title and a value in the ride detail list. Both texts are copied from a
 * TitleValue model onto views found once at construction.
 */
package cz.quatano.android.oneapp.addon.drive.holder.ride;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.drive.holder.BaseHolder;
import cz.quatano.android.oneapp.addon.drive.model.ride.TitleValue;
import cz.quatano.android.oneapp.lib.R;

public class TitleValueViewHolder extends BaseHolder<TitleValue> {

    private TextView mTitle;
    private TextView mValue;

    public TitleValueViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drive_item_title_value, parent, false));

        mTitle = (TextView) itemView.findViewById(R.id.txt_title);
        mValue = (TextView) itemView.findViewById(R.id.txt_value);
    }

    @Override
    public void bind(TitleValue model) {
        // Both texts are reset on every bind. RecyclerView reuses holders, so skipping either one
        // would leave the previous item's text visible.
        mTitle.setText(model.mTitle);
        mValue.setText(model.mValue);
    }
}
