package com.solrafen.mlmediaplayer.utils;

import android.content.Context;
import android.view.View;

/**
 * Small helpers shared by the player, the navigator and the widgets.
 */
public final class UiUtilities {

    /**
     * Longest label shown on the head unit; longer ones end with an ellipsis.
     */
    private static final int MAX_LABEL_LENGTH = 40;

    private static final float FOCUSED_SCALE = 1.15f;

    private UiUtilities() {
    }

    /**
     * Trims a text for display: no surrounding blanks, at most {@link #MAX_LABEL_LENGTH}
     * characters. Null gives an empty text.
     */
    public static String trimLabelText(String text) {
        if (text == null) {
            return "";
        }
        String trimmed = text.trim();
        if (trimmed.length() > MAX_LABEL_LENGTH) {
            return trimmed.substring(0, MAX_LABEL_LENGTH - 1).trim() + "\u2026";
        }
        return trimmed;
    }

    /**
     * Listener that enlarges a focused control, so the knob's focus is visible on the head unit.
     */
    public static View.OnFocusChangeListener defaultOnFocusChangeListener(Context context) {
        final long duration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                float scale = hasFocus ? FOCUSED_SCALE : 1f;
                view.animate().scaleX(scale).scaleY(scale).setDuration(duration).start();
            }
        };
    }
}
