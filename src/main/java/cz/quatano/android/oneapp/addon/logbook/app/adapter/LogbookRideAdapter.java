/*
 * Extends the drive add-on's ride list with two extra row kinds, photo items and address items.
 * Each such item maps to a private view type, a matching holder is created for that type, and
 * every other item or mismatched holder is left to the base adapter for both creation and binding.
 */
package cz.quatano.android.oneapp.addon.logbook.app.adapter;

import android.view.ViewGroup;

import cz.quatano.android.oneapp.addon.drive.adapter.BaseRideAdapter;
import cz.quatano.android.oneapp.addon.drive.holder.BaseHolder;
import cz.quatano.android.oneapp.addon.drive.model.ride.RideItem;
import cz.quatano.android.oneapp.addon.logbook.app.holder.AddressItemViewHolder;
import cz.quatano.android.oneapp.addon.logbook.app.holder.PhotosItemViewHolder;
import cz.quatano.android.oneapp.addon.logbook.app.model.AddressItem;
import cz.quatano.android.oneapp.addon.logbook.app.model.PhotosItem;

public class LogbookRideAdapter extends BaseRideAdapter {

    /**
     * These must differ from every view type the base adapter returns, because the switch below
     * checks them first and would shadow a base type with the same value.
     */
    private final static int TYPE_PHOTOS = 100;
    private final static int TYPE_ADDRESS = 101;

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_PHOTOS:
                return new PhotosItemViewHolder(parent);
            case TYPE_ADDRESS:
                return new AddressItemViewHolder(parent);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        RideItem item = mItems.get(position);
        // Both item and holder are checked, so a custom holder is bound only to its own item kind
        // and anything else goes to the base binding.
        if(item instanceof PhotosItem && holder instanceof  PhotosItemViewHolder) {
            ((PhotosItemViewHolder) holder).bind(((PhotosItem) item));
        } else if(item instanceof AddressItem && holder instanceof  AddressItemViewHolder) {
            ((AddressItemViewHolder) holder).bind(((AddressItem) item));
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        RideItem item = mItems.get(position);
        if(item instanceof PhotosItem)
            return TYPE_PHOTOS;
        if(item instanceof AddressItem)
            return TYPE_ADDRESS;

        // Other items keep the base adapter's view types, so its own holders are created and bound
        // for them.
        return super.getItemViewType(position);
    }
}
