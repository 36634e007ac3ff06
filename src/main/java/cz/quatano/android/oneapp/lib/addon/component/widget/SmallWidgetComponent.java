/*
 * Creates small addon widgets by reflection for the shared widget base class, which passes in the
 * widget class named by the manifest info and keeps every created instance for a later release.
 */
package cz.quatano.android.oneapp.lib.addon.component.widget;

import android.content.Context;
import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.manifest.widget.SmallWidgetInfo;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.addonlib.widget.SmallWidget;

import java.lang.reflect.Constructor;

/**
 * Widget Component for small widgets
 */
public class SmallWidgetComponent extends WidgetComponent<SmallWidget, SmallWidgetInfo> {

    /**
     * Constructor
     *
     * @param info The relevant WidgetInfo Object
     */
    public SmallWidgetComponent(final SmallWidgetInfo info) {
        super(info);
    }

    @Override
    protected SmallWidget instantiateComponent(
            final Class<? extends SmallWidget> info,
            @NonNull final Context context,
            @NonNull final AddonWidgetHost host,
            final int widgetId,
            final boolean isBlocked
    )
            throws ReflectiveOperationException {
        // The lookup needs a public constructor with parameters Context, AddonWidgetHost, int and
        // boolean in that order; if none exists, NoSuchMethodException reaches the base class,
        // which logs it and returns null.
        final Constructor<? extends SmallWidget>
                constructor =
                info.getConstructor(Context.class, AddonWidgetHost.class, int.class, boolean.class);
        // Arguments follow the looked-up signature, so widgetId and isBlocked reach the widget
        // unchanged.
        return constructor.newInstance(context, host, widgetId, isBlocked);
    }
}
