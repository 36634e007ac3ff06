/*
 * Inflates a static divider row for the ride detail list. It keeps no view references and takes no
 * data from its model.
 */
package cz.quatano.android.oneapp.addon.drive.holder.ride;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addon.drive.holder.BaseHolder;
import cz.quatano.android.oneapp.addon.drive.model.ride.Divider;
import cz.quatano.android.oneapp.lib.R;

public class DividerViewHolder extends BaseHolder<Divider> {

    public DividerViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drive_item_ride_divider, parent, false));
    }

    /**
     * Binding does nothing because the layout is fully static, so any Divider, even null, is
     * accepted.
     */
    @Override
    public void bind(Divider model) {
        // nothing
    }
}
