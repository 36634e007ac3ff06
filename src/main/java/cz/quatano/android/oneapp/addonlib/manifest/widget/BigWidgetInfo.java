package cz.quatano.android.oneapp.addonlib.manifest.widget;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import cz.quatano.android.oneapp.addonlib.widget.BigWidget;

/**
 * Manifest info about one widget
 *
 */
public final class BigWidgetInfo extends WidgetInfo<BigWidget> {
    /**
     * Constructor.
     *
     * @param clazz Class that implements {@link BigWidget}
     * @param serverId unique string widget identifier
     * @param label widget display name
     */
    public BigWidgetInfo(@NonNull Class<? extends BigWidget> clazz, String serverId,
                         @StringRes int label) {
        // The label is a string resource id, and the widget starts out available.
        super(clazz, serverId, label);
    }
}
