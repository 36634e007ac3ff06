/*
 * Feeds the generic widget manager the big-widget entries of an addon manifest and wraps each
 * entry in a big widget component.
 */
package cz.quatano.android.oneapp.lib.addon.manager.widget;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.manifest.AddonManifest;
import cz.quatano.android.oneapp.addonlib.manifest.widget.BigWidgetInfo;
import cz.quatano.android.oneapp.lib.addon.component.widget.BigWidgetComponent;

/**
 * Widget manager for big widgets
 */
public class BigWidgetManager extends WidgetManager<BigWidgetInfo, BigWidgetComponent> {

    @Override
    protected BigWidgetInfo[] getWidgetInfos(@NonNull final AddonManifest addonManifest) {
        return addonManifest.getBigWidgets();
    }

    @Override
    protected BigWidgetComponent makeComponent(final BigWidgetInfo info) {
        // Builds a fresh component on each call, one for each entry.
        return new BigWidgetComponent(info);
    }
}
