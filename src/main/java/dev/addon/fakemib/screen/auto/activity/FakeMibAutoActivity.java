/*
 * Android Auto activity for the add-on. It supplies the add-on name, gives no menu model, and
 * opens FakeMibAutoScreen once created.
 */
package dev.addon.fakemib.screen.auto.activity;

import android.os.Bundle;

import com.google.android.apps.auto.sdk.MenuItem;

import cz.quatano.android.oneapp.lib.activity.auto.AutoActivity;
import cz.quatano.android.oneapp.lib.adapter.auto.menu.OneAppAutoMenu;

import dev.addon.R;
import dev.addon.fakemib.screen.auto.FakeMibAutoScreen;

@SuppressWarnings("unused")
public class FakeMibAutoActivity extends AutoActivity {

    @Override
    protected int getAddonName() {
        return R.string.dev_fake_mib_auto_app_name;
    }

    @Override
    protected OneAppAutoMenu getOneAppMenuModel() {
        // A null model means this activity adds no menu entries.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is started after super.onCreate, so the base activity is set up before the
        // screen is shown.
        startAutoScreen(new FakeMibAutoScreen());
    }

    @Override
    public void onMenuItemClicked(int id, MenuItem item) {

    }
}
