/*
 * Plain value for one menu entry: its title, the caller's id that is reported back on clicks, and
 * a counter that AutoMenuAdapter appends to the title in parentheses when it is above zero.
 */
package cz.quatano.android.oneapp.lib.adapter.auto.menu;

public class OneAppMenuItem {

    private CharSequence title;
    private int itemId;
    private int counter = 0;

    public OneAppMenuItem(final CharSequence title, final int itemId, final int counter) {
        this.title = title;
        this.itemId = itemId;
        this.counter = counter;
    }

    public CharSequence getTitle() {
        return title;
    }


    public int getItemId() {
        return itemId;
    }

    public int getCounter() {
        return counter;
    }
}
