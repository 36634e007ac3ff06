/*
 * Stands in for the grid when discovery finds no media app, carrying only the label, icon and
 * colour to draw. RockScoutService creates it with the id "empty", and its type sorts it after
 * every other cell.
 */
package com.solrafen.mlmediaplayer.mediabrowser;

import android.graphics.drawable.Drawable;

/**
 * Placeholder cell of the launcher when the phone has no media app.
 */
public class ProviderViewEmpty extends ProviderView {

    private final Drawable mIconDrawable;
    private final int mColorPrimaryDark;

    public ProviderViewEmpty(final String id, final String label, final Drawable iconDrawable,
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
        return TYPE_EMPTY;
    }
}
