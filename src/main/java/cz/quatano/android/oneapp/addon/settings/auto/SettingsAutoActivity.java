/*
 * Car-screen activity for the settings add-on: it names the add-on through a string resource,
 * offers no menu model, ignores menu clicks and, once created, opens a SettingsAutoScreen.
 */
package cz.quatano.android.oneapp.addon.settings.auto;

import android.os.Bundle;

import com.google.android.apps.auto.sdk.MenuItem;

import cz.quatano.android.oneapp.addon.settings.auto.screen.SettingsAutoScreen;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.auto.AutoActivity;
import cz.quatano.android.oneapp.lib.adapter.auto.menu.OneAppAutoMenu;

public class SettingsAutoActivity extends AutoActivity {

    @Override
    protected int getAddonName() {
        return R.string.settings_addon_auto_name;
    }

    @Override
    protected OneAppAutoMenu getOneAppMenuModel() {
        // Returning null supplies no menu model for this add-on, so there is nothing for
        // onMenuItemClicked to handle.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startAutoScreen(new SettingsAutoScreen());
    }

    @Override
    public void onMenuItemClicked(int id, MenuItem menuItem) {

    }
}
