/*
 * Shows a ride's photos in a grid of nine image slots, or only the secondary text when there are
 * none. Filling the slots is delegated to GalleryHelper through a per-slot callback that loads or
 * clears each image and sets its click action.
 */
package cz.quatano.android.oneapp.addon.logbook.app.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.logbook.app.model.PhotosItem;
import cz.quatano.android.oneapp.addon.logbook.app.util.GalleryHelper;
import cz.quatano.android.oneapp.addon.logbook.app.util.PicassoCache;
import cz.quatano.android.oneapp.addon.logbook.app.util.RoundTransformation;
import cz.quatano.android.oneapp.lib.R;

public class PhotosItemViewHolder extends cz.quatano.android.oneapp.addon.drive.holder.BaseHolder<PhotosItem> {

    private GalleryHelper mGalleryHelper = new GalleryHelper();
    private TextView mMainText;
    private TextView mSecondaryText;
    private View mGallery;
    /**
     * Holds the nine image slots, in layout order, that are handed to the gallery helper.
     */
    private View[] mImages;

    public PhotosItemViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.logbook_item_ride_photos, parent, false));
        mMainText = (TextView) itemView.findViewById(R.id.txt_main);
        mSecondaryText = (TextView) itemView.findViewById(R.id.txt_secondary);
        mGallery = itemView.findViewById(R.id.gallery);
        mImages = new View[]{
                itemView.findViewById(R.id.image_1),
                itemView.findViewById(R.id.image_2),
                itemView.findViewById(R.id.image_3),
                itemView.findViewById(R.id.image_4),
                itemView.findViewById(R.id.image_5),
                itemView.findViewById(R.id.image_6),
                itemView.findViewById(R.id.image_7),
                itemView.findViewById(R.id.image_8),
                itemView.findViewById(R.id.image_9)
        };
    }

    @Override
    public void bind(PhotosItem adapterItem) {
        // With no photos, the gallery is hidden and the secondary text is shown; otherwise the
        // reverse.
        if (adapterItem.mPhotoPaths.isEmpty()) {
            mSecondaryText.setVisibility(View.VISIBLE);
            mGallery.setVisibility(View.GONE);
        } else {
            mSecondaryText.setVisibility(View.GONE);
            mGallery.setVisibility(View.VISIBLE);
            PhotosItemViewHolder holder = this;
            mGalleryHelper.refreshGallery(adapterItem.mPhotoPaths, mImages,
                    (file, view, position) -> {
                        // The callback gets a file, a slot view and a position. It returns true
                        // when the slot was filled and false when it was cleared.
                        if (file != null) {
                            // Posting defers the load until the view has been laid out, so its
                            // width is usually known. If the width is still 0, a 500-pixel square
                            // is requested instead.
                            view.post(() -> {
                                int size = view.getWidth() > 0 ? view.getWidth() : 500;
                                PicassoCache.getInstance()
                                        .load(file)
                                        .resize(size, size)
                                        .centerCrop()
                                        .transform(new RoundTransformation(
                                                holder.itemView.getResources()
                                                        .getDimensionPixelSize(R.dimen.corner_radius), 0))
                                        .into(((ImageView) view));
                            });

                            // The click reports the slot's position to the item's action, so the
                            // action must be non-null when a photo is shown.
                            view.setOnClickListener(v -> adapterItem.mOnClickAction.call(position));
                            return true;
                        } else {
                            ((ImageView) view).setImageDrawable(null);
                            // Clearing both the image and the listener stops a recycled slot from
                            // showing or opening a previous ride's photo.
                            view.setOnClickListener(null);
                            return false;
                        }
                    }, null);
        }
    }
}
