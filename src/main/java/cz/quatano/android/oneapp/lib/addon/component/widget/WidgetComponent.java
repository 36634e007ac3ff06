package cz.quatano.android.oneapp.lib.addon.component.widget;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.manifest.widget.WidgetInfo;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidget;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.lib.addon.component.BaseComponent;

import java.util.WeakHashMap;

import timber.log.Timber;

/**
 * Base class for all Widget Components
 */
public abstract class WidgetComponent<C extends AddonWidget, I extends WidgetInfo<C>>
        extends BaseComponent<C, I> {

    /**
     * Weak keys let a widget be garbage collected once nothing else holds it, so only live widgets
     * are reached by release(). The values are unused.
     */
    private final WeakHashMap<C, Void> mReferences = new WeakHashMap<>();

    /**
     * Constructor
     *
     * @param info The relevant WidgetInfo Object
     */
    public WidgetComponent(final I info) {
        super(info);
    }

    /**
     * Returns the translated label of this widget.
     *
     * @param context that can be used for to get the translation
     * @return {@code WidgetInfo.getLabel}
     */
    public String getWidgetLabel(final Context context) {
        final Resources res = context.getResources();
        return res.getString(mInfo.getLabel());
    }

    /**
     * Returns a new instance of the relevant addon widget.
     *
     * @param context  Context reference
     * @param host     AddonWidgetHost reference
     * @param widgetId id of the widget
     * @return new instance of the widget
     */
    @Nullable
    public C getComponentInstance(
            @NonNull final Context context,
            @NonNull final AddonWidgetHost host,
            final int widgetId,
            final boolean isBlocked
    ) {
        try {
            final Class<? extends C> info = mInfo.getComponentClass();
            final C widget = instantiateComponent(info, context, host, widgetId, isBlocked);

            // A widget is tracked only after its construction succeeds, so a failed attempt leaves
            // nothing to release.
            mReferences.put(widget, null);

            return widget;

        } catch (final ReflectiveOperationException e) {
            // Any reflection failure ends here, including an exception thrown inside the widget
            // constructor, so callers must handle a null widget.
            Timber.e(e, "getComponentInstance - Could not instantiate Widget class %s",
                    mInfo.getComponentClass().getName());
            return null;
        }
    }

    /**
     * Releases all the referenced widgets
     */
    @Override
    public void release() {
        // Widget release is handed to the main thread through ThreadUtils. Widgets that were
        // already collected have left the weak map and are skipped.
        ThreadUtils.runOnMainThreadBlocking(() -> {
            if (!mReferences.isEmpty()) {
                for (final AddonWidget component : mReferences.keySet()) {
                    component.releaseWidget();
                }
            }
        }, null);
    }

    /**
     * Returns the full name of the class implementing the addon widget.
     *
     * @return the full name of the class
     */
    public String getClassName() {
        final Class<? extends C> componentClass = mInfo.getComponentClass();

        return componentClass.getName();
    }

    /**
     * Builds the widget from the given class. Failures must be thrown rather than caught here, so
     * that getComponentInstance can log them and return null.
     */
    protected abstract C instantiateComponent(
            final Class<? extends C> info,
            @NonNull final Context context,
            @NonNull final AddonWidgetHost host,
            final int widgetId,
            final boolean isBlocked
    )
            throws ReflectiveOperationException;
}
