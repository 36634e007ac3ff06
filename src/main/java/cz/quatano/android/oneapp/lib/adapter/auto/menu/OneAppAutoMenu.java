/*
 * Holds the ordered menu entries that AutoMenuAdapter turns into SDK items, assembled through
 * Builder. build passes the builder's own list, so entries added to the builder afterwards also
 * appear in menus already built from it.
 */
package cz.quatano.android.oneapp.lib.adapter.auto.menu;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class OneAppAutoMenu {
    private List<OneAppMenuItem> items;

    private OneAppAutoMenu(final List<OneAppMenuItem> items) {
        this.items = items;
    }

    public List<OneAppMenuItem> getItems() {
        return items;
    }


    public static class Builder {

        private final List<OneAppMenuItem> items = new ArrayList<>();

        public Builder addMenuItem(@NonNull final CharSequence title, final int itemId,
                                   final int counter) {
            items.add(new OneAppMenuItem(title, itemId, counter));
            return this;
        }

        public Builder addMenuItem(@NonNull final CharSequence title, final int itemId) {
            // A counter of 0 means the title is shown with no count suffix.
            return addMenuItem(title, itemId, 0);
        }

        public OneAppAutoMenu build() {
            return new OneAppAutoMenu(items);
        }
    }

}
