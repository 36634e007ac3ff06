/*
 * A check-list settings model for temperature whose group UID is its fully qualified class name,
 * so its stored provider rows can be found by that UID.
 */
package cz.quatano.android.oneapp.addon.settings.common.categories.temperature.model;

import cz.quatano.android.oneapp.addon.settings.common.model.CheckSettingsModel;

/**
 * Model for temperature settings
 */
public class TemperatureSettingsCheckModel extends CheckSettingsModel {

    public static final String UID = TemperatureSettingsCheckModel.class.getName();

    public TemperatureSettingsCheckModel() {
        super(UID);
    }
}
