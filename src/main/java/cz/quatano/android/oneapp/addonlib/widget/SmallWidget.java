package cz.quatano.android.oneapp.addonlib.widget;

import android.content.Context;

/**
 * Base class for small addon widgets
 */
public abstract class SmallWidget extends AddonWidget {

    /**
     * Constructor
     *
     * @param ctx         {@link Context}
     * @param host        {@link AddonWidgetHost}
     * @param widgetId    {@link Integer}
     * @param previewMode {@link Boolean}
     */
    public SmallWidget(Context ctx, AddonWidgetHost host, int widgetId, boolean previewMode) {
        // Delegates directly, so the scaled context and createView apply before subclass fields
        // exist.
        super(ctx, host, widgetId, previewMode);
    }
}
