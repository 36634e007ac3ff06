/*
 * Stand-in for com.google.android.apps.auto.sdk.MenuController of the Android Auto SDK, which no
 * registry serves. Only what this project calls. The menu is drawn by the host, which is not
 * rebuilt: this keeps the root adapter and the submenus opened under it, and its host side
 * (clickMenuItem) runs a click the way the host does: an item of the submenu type opens the
 * adapter's submenu, any other item goes to onMenuItemClicked.
 */
package com.google.android.apps.auto.sdk;

import java.util.ArrayList;
import java.util.List;

public class MenuController {

    /** The root adapter first, then each open submenu. */
    private final List<MenuAdapter> mMenus = new ArrayList<>();
    private boolean mMenuButtonShown;

    MenuController() {
    }

    public void setRootMenuAdapter(MenuAdapter adapter) {
        mMenus.clear();
        if (adapter != null) {
            mMenus.add(adapter);
        }
    }

    public void showMenuButton() {
        mMenuButtonShown = true;
    }

    /**
     * Host side: the user clicks the item at this position of the menu level shown (the last
     * submenu opened, else the root). Does nothing while the menu button is not shown.
     */
    public void clickMenuItem(int position) {
        if (!mMenuButtonShown || mMenus.isEmpty()) {
            return;
        }
        MenuAdapter menu = mMenus.get(mMenus.size() - 1);
        MenuItem item = menu.getMenuItem(position);
        if (item != null && item.getType() == MenuItem.TYPE_SUBMENU) {
            MenuAdapter submenu = menu.onLoadSubmenu(position);
            if (submenu != null) {
                mMenus.add(submenu);
            }
        } else {
            menu.onMenuItemClicked(position);
        }
    }
}
