package cz.quatano.android.oneapp.addon.settings.common.model;

/**
 * Settings model type
 */
public enum ESettingsModelType {

    /**
     * Switch button for specific item
     */
    SWITCH,

    /**
     * Check icon next to item
     */
    CHECK_ITEM;
}
