package cz.beldavik.oneapp.clevertanken.ct;

/**
 * The view type enum to determine which view is shown.
 */
public enum ViewType {
    /**
     * CleverTankenManager.getViewType always returns MIRRORLINK.
     */
    STANDARD,
    MIRRORLINK
}
