/*
 * Adapts a OneAppAutoMenu to the Android Auto SDK's MenuAdapter. The constructor turns each
 * OneAppMenuItem into an SDK MenuItem whose extras carry its id and its plain title, and keeps
 * these items in a list along with a map from id to position. Clicks reach the AutoMenuCallback
 * with the id read back from the extras. updateItemCounter rebuilds one item's title in place from
 * the stored plain title. Adding the first item also reports that item to the callback as clicked.
 */
package cz.quatano.android.oneapp.lib.adapter.auto.menu;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.apps.auto.sdk.MenuAdapter;
import com.google.android.apps.auto.sdk.MenuItem;

import cz.quatano.android.oneapp.lib.adapter.AutoMenuCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoMenuAdapter extends MenuAdapter {

    /**
     * Extras keys hold the caller's item id and the title without a counter, so a counter update
     * rebuilds the title from the plain text instead of adding to an earlier suffix.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_DEFAULT_TITLE = "defTitle";
    @NonNull
    private final List<MenuItem> menuItems = new ArrayList<>();
    /**
     * Maps each caller item id to its index in menuItems, and a repeated id points at the item
     * added last.
     */
    private final Map<Integer, Integer> itemMap = new HashMap<>();
    private final AutoMenuCallback callback;

    private OneAppAutoMenu menu;

    public AutoMenuAdapter(@NonNull final AutoMenuCallback menuCallback,
                           @NonNull final OneAppAutoMenu oneAppAutoMenu) {
        super();
        callback = menuCallback;
        menu = oneAppAutoMenu;
        createMenu(menu);
    }

    @Override
    public int getMenuItemCount() {
        return menuItems.size();
    }

    @Override
    public MenuItem getMenuItem(final int position) {
        return menuItems.get(position);
    }

    @Override
    public void onMenuItemClicked(final int position) {
        final MenuItem item = menuItems.get(position);
        // The id comes from the extras set in createMenuItem, not from the position.
        callback.onMenuItemClicked(item.getExtras().getInt(KEY_ID), item);
    }

    public void updateItemCounter(final int menuItemId, final int counter) {
        final Integer position = itemMap.get(menuItemId);
        if (position != null) {
            final MenuItem item = menuItems.get(position);
            if (item != null) {
                MenuItem.Builder itemBuilder = new MenuItem.Builder(item);
                final StringBuilder titleBuilder = new StringBuilder();
                titleBuilder.append(item.getExtras().getString(KEY_DEFAULT_TITLE));
                // Example: plain title "Inbox" with counter 3 gives "Inbox (3)", and a counter of
                // 0 or below gives just "Inbox".
                if (counter > 0) {
                    titleBuilder.append(" (");
                    titleBuilder.append(counter);
                    titleBuilder.append(")");
                }
                itemBuilder.setTitle(titleBuilder.toString());
                // Replacing the item at the same index keeps every position in itemMap valid, and
                // notifyItemChanged then redraws only that row.
                menuItems.remove((int) position);
                menuItems.add((int) position, itemBuilder.build());
                notifyItemChanged(position);
            }
        }
    }

    public MenuItem getMenuItemById(final int menuItemId) {
        final Integer position = itemMap.get(menuItemId);
        return (position != null) ? menuItems.get(position) : null;
    }

    public int getMenuItemPositionById(final int menuItemId) {
        final Integer position = itemMap.get(menuItemId);
        // Returns -1 when the id was never added.
        return (position != null) ? position : -1;
    }

    private void addMenuItem(final MenuItem item, final int itemId) {
        menuItems.add(item);
        notifyDataSetChanged();
        // The first item added is reported as clicked straight away, and its id map entry is
        // written only after this callback returns.
        if (menuItems.size() == 1) {
            callback.onMenuItemClicked(itemId, item);
        }
        // Index of the item just appended, for example 0 for the first item.
        itemMap.put(itemId, menuItems.size() - 1);
    }

    private void addMenuItem(@NonNull final String title, final int itemId, final int counter) {
        // Every item built here is given type 0.
        addMenuItem(createMenuItem(title, itemId, 0, counter), itemId);
    }

    private MenuItem createMenuItem(@NonNull final String title, final int itemId,
                                    final int mode, final int counter) {
        final StringBuilder titleBuilder = new StringBuilder();
        titleBuilder.append(title);
        if (counter > 0) {
            titleBuilder.append(" (");
            titleBuilder.append(counter);
            titleBuilder.append(")");
        }
        MenuItem.Builder itemBuilder = new MenuItem.Builder();
        itemBuilder.setTitle(titleBuilder.toString());
        itemBuilder.setType(mode);
        final Bundle bundle = new Bundle();
        bundle.putInt(KEY_ID, itemId);
        bundle.putString(KEY_DEFAULT_TITLE, title);
        itemBuilder.setExtras(bundle);
        return itemBuilder.build();
    }

    private void createMenu(@NonNull final OneAppAutoMenu menu) {
        // A null menu or an empty item list leaves the adapter empty and sends no callback.
        if (menu != null) {
            final List<OneAppMenuItem> menuItems = menu.getItems();
            if (menuItems != null && !menuItems.isEmpty()) {
                for (OneAppMenuItem menuItem : menuItems) {
                    addMenuItem(menuItem.getTitle().toString(), menuItem.getItemId(),
                            menuItem.getCounter());
                }
                notifyDataSetChanged();
            }
        }
    }
}
