package cz.quatano.android.oneapp.addonlib.manifest.widget;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.widget.SmallWidget;

/**
 * Manifest info about one small widget
 *
 */
public final class SmallWidgetInfo extends WidgetInfo<SmallWidget> {
    /**
     * Constructor.
     *
     * @param clazz Class that extends {@link SmallWidget}
     * @param serverId unique string widget identifier
     * @param label widget display name
     */
    public SmallWidgetInfo(@NonNull Class<? extends SmallWidget> clazz, String serverId,
                           int label) {
        // The label is passed on as a string resource id, the same as for big widgets.
        super(clazz, serverId, label);
    }
}
