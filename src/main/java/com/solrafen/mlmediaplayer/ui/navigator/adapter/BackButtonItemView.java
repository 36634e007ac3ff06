/*
 * Presents a fixed back-navigation entry through the media item view interface, so it can sit in
 * the navigator list beside real media items. Its label is a string resource looked up through the
 * held context, and its icon is a drawable resource.
 */
package com.solrafen.mlmediaplayer.ui.navigator.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.solrafen.mlmediaplayer.R;

public class BackButtonItemView implements MediaItemViewInterface {

    private final Context mContext;

    public BackButtonItemView(Context context) {
        mContext = context;
    }

    @Override
    public String getId() {
        // It has no media id or extras, and is neither browsable nor playable, so only its label
        // and icon carry meaning.
        return null;
    }

    @Override
    public Bundle getExtras() {
        return null;
    }

    @Override
    public boolean isBrowsable() {
        return false;
    }

    @Override
    public boolean isPlayable() {
        return false;
    }

    @Override
    public String getDisplayLabel() {
        return mContext.getString(R.string.navigation_back_button);
    }

    @Override
    public Bitmap getDisplayIconBitmap() {
        return null;
    }

    @Override
    public Integer getDisplayIconDrawable() {
        return R.drawable.back;
    }

    @Override
    public Uri getDisplayIconUri() {
        return null;
    }
}
