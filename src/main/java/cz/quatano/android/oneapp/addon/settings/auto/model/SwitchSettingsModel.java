/*
 * Settings model of the SWITCH type identified by a uid; it reports itself valid in every case, so
 * the adapter's validity check never skips it.
 */
package cz.quatano.android.oneapp.addon.settings.auto.model;

import cz.quatano.android.oneapp.addon.settings.common.model.ASettingsModel;
import cz.quatano.android.oneapp.addon.settings.common.model.ESettingsModelType;
import cz.quatano.android.oneapp.addon.settings.common.model.items.SwitchSettingsItem;

public class SwitchSettingsModel extends ASettingsModel<SwitchSettingsItem> {
    public SwitchSettingsModel(String uid) {
        super(uid, ESettingsModelType.SWITCH);
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
