package cz.quatano.android.oneapp.addonlib.widget;

/**
 * AddonWidget host
 * <p>
 */
public interface AddonWidgetHost {

    /**
     * Can be used by addon if needed to permanently close addon
     *
     * @param addonWidget Addon widget instance intended to close
     */
    void releaseWidget(AddonWidget addonWidget);
}
