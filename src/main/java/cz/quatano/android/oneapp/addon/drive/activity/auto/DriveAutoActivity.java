/*
 * Builds the in-car menu for this add-on and starts a drive screen when an entry is picked.
 * getOneAppMenuModel registers three titled entries, each tagged with one of the ID_MENU_*
 * constants, and onMenuItemClicked later receives that same id and switches on it.
 */
package cz.quatano.android.oneapp.addon.drive.activity.auto;

import com.google.android.apps.auto.sdk.MenuItem;

import cz.quatano.android.oneapp.addon.drive.screen.auto.DynamicAutoScreen;
import cz.quatano.android.oneapp.addon.drive.screen.auto.EconomicAutoScreen;
import cz.quatano.android.oneapp.addon.drive.screen.auto.SportAutoScreen;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.auto.AutoActivity;
import cz.quatano.android.oneapp.lib.adapter.auto.menu.OneAppAutoMenu;

public class DriveAutoActivity extends AutoActivity {
    /**
     * Each menu entry's id; the switch in onMenuItemClicked must match the ids given to
     * addMenuItem, or a click starts the wrong screen.
     */
    private static final int ID_MENU_ECONOMIC_DRIVE = 0;
    private static final int ID_MENU_DYNAMIC_DRIVE = 1;
    private static final int ID_MENU_SPORT_DRIVE = 2;


    @Override
    public void onMenuItemClicked( int id, MenuItem menuItem ) {
        // Each click creates a new screen instance; an id not listed here is ignored.
        switch( id ) {
            case ID_MENU_ECONOMIC_DRIVE:
                startAutoScreen( new EconomicAutoScreen() );
                break;
            case ID_MENU_DYNAMIC_DRIVE:
                startAutoScreen( new DynamicAutoScreen() );
                break;

            case ID_MENU_SPORT_DRIVE:
                startAutoScreen( new SportAutoScreen() );
                break;
        }
    }

    @Override
    protected int getAddonName() {
        // Returns the string resource id, not the resolved text.
        return R.string.drive_auto_addon_name;
    }

    @Override
    protected OneAppAutoMenu getOneAppMenuModel() {
        OneAppAutoMenu.Builder builder = new OneAppAutoMenu.Builder();
        builder.addMenuItem( getString( R.string.drive_auto_economic_menu_title ), ID_MENU_ECONOMIC_DRIVE );
        builder.addMenuItem( getString( R.string.drive_auto_dynamic_menu_title ), ID_MENU_DYNAMIC_DRIVE );
        builder.addMenuItem( getString( R.string.drive_sport_menu_title ), ID_MENU_SPORT_DRIVE );
        return builder.build();
    }
}
