/*
 * Android Auto activity for the widgets addon. On creation it opens WidgetsMainScreen as its first
 * screen; it offers no menu model and ignores menu clicks.
 */
package cz.quatano.android.oneapp.addon.widgets.auto;

import android.os.Bundle;

import com.google.android.apps.auto.sdk.MenuItem;

import cz.quatano.android.oneapp.addon.widgets.auto.screen.WidgetsMainScreen;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.auto.AutoActivity;
import cz.quatano.android.oneapp.lib.adapter.auto.menu.OneAppAutoMenu;

public class WidgetsAutoActivity extends AutoActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate so the base activity finishes its own creation before a
        // screen is started.
        startAutoScreen(new WidgetsMainScreen());
    }

    @Override
    public void onMenuItemClicked(int position, MenuItem menuItem) {

    }

    @Override
    protected OneAppAutoMenu getOneAppMenuModel() {
        return null;
    }

    @Override
    protected int getAddonName() {
        return R.string.widgets_auto_menu_title;
    }
}
