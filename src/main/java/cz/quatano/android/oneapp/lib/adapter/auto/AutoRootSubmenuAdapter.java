/*
 * Lists the launchers of one auto screen group as menu items and starts the chosen screen. Every
 * item has type 0 and takes its title and icon from the launcher's resources when they are set. A
 * click builds an explicit MAIN intent for the launcher's component and passes it to the addon
 * manager. The array is stored as given and read on every call.
 */
package cz.quatano.android.oneapp.lib.adapter.auto;

import android.content.Context;
import android.content.Intent;

import com.google.android.apps.auto.sdk.MenuAdapter;
import com.google.android.apps.auto.sdk.MenuItem;

import cz.quatano.android.oneapp.addonlib.manifest.screen.AutoScreenInfo;
import cz.quatano.android.oneapp.lib.App;

/**
 * Launching Auto Screens by Intent.
 */
public class AutoRootSubmenuAdapter extends MenuAdapter {

    private final Context mContext;

    private final AutoScreenInfo[] mItems;

    public AutoRootSubmenuAdapter(Context context, AutoScreenInfo[] items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getMenuItemCount() {
        // The count follows the array passed to the constructor, which is held without copying.
        return mItems.length;
    }

    @Override
    public MenuItem getMenuItem(int i) {
        AutoScreenInfo screenGroup = mItems[i];

        MenuItem.Builder builder = new MenuItem.Builder()
                .setType(0);

        // Title and icon stay unset when the launcher has no label or icon resource.
        if (screenGroup.getLabel() != null) {
            builder.setTitle(mContext.getString(screenGroup.getLabel()));
        }
        if (screenGroup.getIcon() != null) {
            builder.setIconResId(screenGroup.getIcon());
        }

        return builder.build();
    }

    @Override
    public void onMenuItemClicked(int i) {
        AutoScreenInfo screen = mItems[i];
        // A null entry in the array is ignored on click.
        if (screen != null) {
            // Creating an Intent
            Intent intent = new Intent(mContext, screen.getComponentClass())
                    .setAction(Intent.ACTION_MAIN);
            // And starting the screen through the addon manager
            App.getInstance().getAddonManager().startScreen(intent);
        }
    }
}
