/*
 * Represents one row on the car settings overview page: the row view, the SettingsItem found
 * inside it, and an optional divider. Visibility changes apply to the row and divider together.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.settings.car.overview.page;

import android.support.annotation.Nullable;
import android.view.View;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.ui.SettingsItem;

public class PageItemSettings {
    public View itemView;
    public SettingsItem settingsView;

    @Nullable
    public View divider;

    public PageItemSettings(View itemView, @Nullable View divider) {
        this.itemView = itemView;
        this.divider = divider;
        settingsView = itemView.findViewById(R.id.settingsItem);
    }

    public void setVisibility(int visibility){
        itemView.setVisibility(visibility);
        if (divider != null) {
            divider.setVisibility(visibility);
        }
    }
}
