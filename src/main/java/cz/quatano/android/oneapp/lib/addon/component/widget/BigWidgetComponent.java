/*
 * Builds big addon widgets by reflection for the shared widget base class, which passes in the
 * widget class from the manifest info and keeps each created instance so it can be released later.
 */
package cz.quatano.android.oneapp.lib.addon.component.widget;

import android.content.Context;
import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.manifest.widget.BigWidgetInfo;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.addonlib.widget.BigWidget;

import java.lang.reflect.Constructor;

/**
 * Widget Component for big widgets
 */
public class BigWidgetComponent extends WidgetComponent<BigWidget, BigWidgetInfo> {

    /**
     * Constructor
     *
     * @param info The relevant WidgetInfo Object
     */
    public BigWidgetComponent(final BigWidgetInfo info) {
        super(info);
    }

    @Override
    protected BigWidget instantiateComponent(
            final Class<? extends BigWidget> info,
            @NonNull final Context context,
            @NonNull final AddonWidgetHost host,
            final int widgetId,
            final boolean isBlocked
    )
            throws ReflectiveOperationException {
        // The widget class needs a public constructor taking Context, AddonWidgetHost, int and
        // boolean in exactly this order, or getConstructor throws NoSuchMethodException, which the
        // base class logs before returning null.
        final Constructor<? extends BigWidget>
                constructor =
                info.getConstructor(Context.class, AddonWidgetHost.class, int.class, boolean.class);
        // An exception thrown inside the widget's own constructor arrives wrapped in
        // InvocationTargetException.
        return constructor.newInstance(context, host, widgetId, isBlocked);
    }
}
