/*
 * Feeds the generic widget manager the small-widget entries of an addon manifest and wraps each
 * entry in a small widget component.
 */
package cz.quatano.android.oneapp.lib.addon.manager.widget;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;
import cz.quatano.android.oneapp.addonlib.manifest.widget.SmallWidgetInfo;
import cz.quatano.android.oneapp.lib.addon.component.widget.SmallWidgetComponent;

/**
 * Widget manager for small widgets
 */
public class SmallWidgetManager extends WidgetManager<SmallWidgetInfo, SmallWidgetComponent> {

    @Override
    protected SmallWidgetInfo[] getWidgetInfos(@NonNull final AddonManifest addonManifest) {
        // A null array is accepted; register and unregister then skip this manifest.
        return addonManifest.getSmallWidgets();
    }

    @Override
    protected SmallWidgetComponent makeComponent(final SmallWidgetInfo info) {
        return new SmallWidgetComponent(info);
    }
}
