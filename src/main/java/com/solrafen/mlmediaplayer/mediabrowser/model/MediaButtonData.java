package com.solrafen.mlmediaplayer.mediabrowser.model;

import android.support.annotation.DrawableRes;

/**
 * What one media button shows and does: its icon, whether it can be pressed, and the action run
 * on the provider when it is pressed.
 */
public final class MediaButtonData {

    @DrawableRes
    public final int iconResId;
    public final boolean enabled;
    public final Runnable action;

    public MediaButtonData(@DrawableRes final int iconResId, final boolean enabled, final Runnable action) {
        this.iconResId = iconResId;
        this.enabled = enabled;
        this.action = action;
    }

    /**
     * A button slot with nothing in it: no icon and no action.
     */
    public static MediaButtonData createEmptyMediaButtonData() {
        return new MediaButtonData(0, false, null);
    }

    public boolean isEmpty() {
        return iconResId == 0;
    }

    @Override
    public String toString() {
        return "MediaButtonData{" +
                "iconResId=" + iconResId +
                ", enabled=" + enabled +
                '}';
    }
}
