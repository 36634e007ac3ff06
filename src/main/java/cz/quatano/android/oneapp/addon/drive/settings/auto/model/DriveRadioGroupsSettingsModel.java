/*
 * Settings model for a checkable item, built from a title passed to CheckSettingsModel, that
 * declares two item ids, 0 and 1, for a simple and a dynamic widget.
 */
package cz.quatano.android.oneapp.addon.drive.settings.auto.model;

import cz.quatano.android.oneapp.addon.settings.common.model.CheckSettingsModel;

public class DriveRadioGroupsSettingsModel extends CheckSettingsModel
{
    public static final int ID_ITEM_SIMPLE_WIDGET = 0;
    public static final int ID_ITEM_DYNAMIC_WIDGET = 1;

    public DriveRadioGroupsSettingsModel( String title )
    {
        super( title );
    }
}
