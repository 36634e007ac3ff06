package com.solrafen.mlmediaplayer.ui.navigator.adapter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

/**
 * Entry shown in the navigator list. Callers take the icon from whichever of the three icon
 * getters returns non-null.
 */
public interface MediaItemViewInterface {
    /**
     * May be null, as the back button entry returns.
     */
    String getId();

    Bundle getExtras();

    boolean isBrowsable();

    boolean isPlayable();

    String getDisplayLabel();

    /**
     * Returns bitmap icon for playlist item.
     *
     * @return Bitmap or null if some icon present as an URI or Drawable resource
     */
    Bitmap getDisplayIconBitmap();

    /**
     * Returns drawable resource icon for playlist item.
     *
     * @return Integer resource identifier or null if some icon present as an URI or Bitmap
     */
    Integer getDisplayIconDrawable();

    /**
     * Returns uri identifier for icon of playlist item.
     *
     * @return Uri or null if some icon present as Bitmap or Drawable resource
     */
    Uri getDisplayIconUri();
}
