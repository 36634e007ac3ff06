/*
 * The check-list model for the units group. Its UID, the class name, tags the rows the handler
 * inserts and the observer queries.
 */
package cz.quatano.android.oneapp.addon.settings.common.categories.units.model;

import cz.quatano.android.oneapp.addon.settings.common.model.CheckSettingsModel;

/**
 * Model for units settings
 */
public class UnitsSettingsCheckModel extends CheckSettingsModel {

    public static final String UID = UnitsSettingsCheckModel.class.getName();

    public UnitsSettingsCheckModel() {
        super(UID);
    }
}
