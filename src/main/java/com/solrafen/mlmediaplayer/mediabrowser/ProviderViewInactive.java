package com.solrafen.mlmediaplayer.mediabrowser;

import android.graphics.drawable.Drawable;

/**
 * A media app that is known but cannot be used from the head unit now; the launcher shows it
 * greyed with a plug mark.
 */
public class ProviderViewInactive extends ProviderView {

    private final Drawable mIconDrawable;
    private final int mColorPrimaryDark;

    public ProviderViewInactive(final String id, final String label, final Drawable iconDrawable,
                                final int colorPrimaryDark) {
        super(id, label);
        mIconDrawable = iconDrawable;
        mColorPrimaryDark = colorPrimaryDark;
    }

    public Drawable getIconDrawable() {
        return mIconDrawable;
    }

    public int getColorPrimaryDark() {
        return mColorPrimaryDark;
    }

    @Override
    public int getType() {
        return TYPE_INACTIVE;
    }
}
