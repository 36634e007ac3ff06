package cz.quatano.android.oneapp.addonlib.widget;

import android.content.Context;

/**
 * Base class for big addon widgets
 */
public abstract class BigWidget extends AddonWidget {

    /**
     * Constructor
     *
     * @param ctx         {@link Context}
     * @param host        {@link AddonWidgetHost}
     * @param widgetId    {@link Integer}
     * @param previewMode {@link Boolean}
     */
    public BigWidget(Context ctx, AddonWidgetHost host, int widgetId, boolean previewMode) {
        // Delegates to AddonWidget, so createView runs before this subclass's constructor body.
        super(ctx, host, widgetId, previewMode);
    }
}
