/*
 * Stand-in for com.google.android.apps.auto.sdk.MenuAdapter of the Android Auto SDK, which no
 * registry serves. Only what this project calls: the items of one menu level, given to the host's
 * MenuController. The host, which would redraw the menu on a change, is not rebuilt, so the
 * notifications only mark the change: the controller reads the items afresh at each click.
 */
package com.google.android.apps.auto.sdk;

public abstract class MenuAdapter {

    public abstract int getMenuItemCount();

    public abstract MenuItem getMenuItem(int position);

    public void onMenuItemClicked(int position) {
    }

    /** @return the adapter of the submenu under the item at this position, or null */
    public MenuAdapter onLoadSubmenu(int position) {
        return null;
    }

    public void notifyDataSetChanged() {
    }

    public void notifyItemChanged(int position) {
    }
}
