/*
 * Adapts a framework media browser item to the navigator's item view interface. The id, the
 * browsable and playable flags, and the extras come straight from the wrapped item and its
 * description. The label is the description title passed through a UI trimming helper, and no icon
 * form is supplied.
 */
package com.solrafen.mlmediaplayer.ui.navigator.adapter;

import android.graphics.Bitmap;
import android.media.browse.MediaBrowser;
import android.net.Uri;
import android.os.Bundle;

import com.solrafen.mlmediaplayer.utils.UiUtilities;

public class VanillaRootMediaItemView implements MediaItemViewInterface {

    private final MediaBrowser.MediaItem mItem;

    public VanillaRootMediaItemView(MediaBrowser.MediaItem item) {
        mItem = item;
    }

    @Override
    public String getId() {
        return mItem.getMediaId();
    }

    @Override
    public boolean isBrowsable() {
        return mItem.isBrowsable();
    }

    @Override
    public boolean isPlayable() {
        return mItem.isPlayable();
    }

    @Override
    public Bundle getExtras() {
        return mItem.getDescription().getExtras();
    }

    /**
     * The description title must be non-null, because toString is called on it before trimming.
     */
    @Override
    public String getDisplayLabel() {
        // trim title text for display
        return UiUtilities.trimLabelText(mItem.getDescription().getTitle().toString());
    }

    @Override
    public Bitmap getDisplayIconBitmap() {
        return null;
    }

    @Override
    public Integer getDisplayIconDrawable() {
        return null;
    }

    @Override
    public Uri getDisplayIconUri() {
        return null;
    }
}
