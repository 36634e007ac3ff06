package cz.quatano.android.oneapp.lib.adapter;

import com.google.android.apps.auto.sdk.MenuItem;

/**
 * Callback for clicks on a multi-level menu, reporting each item's level.
 */
public interface AutoMenuCallback {

    /**
     * Invoked when the user clicks on a menu item.
     *
     * @param level
     *         menu level of the clicked item
     */
    void onMenuItemClicked(int level, MenuItem item);
}
