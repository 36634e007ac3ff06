/*
 * A callback that receives the position of the selected settings item.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.screen.holder;

public interface SettingsItemsOnClickListener {
    void onItemSelected(int position);
}
