/*
 * The Android Auto activity for the logbook. It gives the add-on's menu title, builds a two-item
 * menu with fixed ids, and opens either the driving-record screen or the overview screen when an
 * item is clicked.
 */
package cz.quatano.android.oneapp.addon.logbook.auto;

import com.google.android.apps.auto.sdk.MenuItem;

import cz.quatano.android.oneapp.addon.logbook.auto.functions.overview.screen.OverviewAutoScreen;
import cz.quatano.android.oneapp.addon.logbook.auto.functions.record.screen.DrivingRecordAutoScreen;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.auto.AutoActivity;
import cz.quatano.android.oneapp.lib.adapter.auto.menu.OneAppAutoMenu;

/**
 * Proxy class to use {@link AutoActivity} feature
 *
 */
public class LogbookAutoActivity extends AutoActivity {

    private static final int ID_MENU_DRIVING_RECORD = 0;
    private static final int ID_MENU_OVERVIEW = 1;

    @Override
    protected int getAddonName() {
        return R.string.logbook_auto_app_menu;
    }

    @Override
    protected OneAppAutoMenu getOneAppMenuModel() {
        return new OneAppAutoMenu.Builder()
                .addMenuItem(getString(R.string.logbook_auto_driving_record), ID_MENU_DRIVING_RECORD)
                .addMenuItem(getString(R.string.logbook_auto_overview), ID_MENU_OVERVIEW)
                .build();
    }

    /**
     * Ids are matched against the ones used in getOneAppMenuModel, so the two must stay in sync;
     * any other id does nothing.
     */
    @Override
    public void onMenuItemClicked(int id, MenuItem menuItem) {
        switch (id) {
            case ID_MENU_DRIVING_RECORD:
                
                startAutoScreen(new DrivingRecordAutoScreen());
                break;
            case ID_MENU_OVERVIEW:
                
                startAutoScreen(new OverviewAutoScreen());
                break;
        }
    }
}
