/*
 * Builds the car root menu from the addon manager's auto screen groups, sorted by label text. Each
 * group is one menu item. A group with exactly one launcher gets item type 0, and any other group
 * gets type 2. Clicking an item starts the group's first launcher, and loading a submenu lists all
 * of its launchers. The groups are reloaded on construction, on resume and when a local broadcast
 * reports an addon initialized or released. Each reload notifies the menu and the registered
 * listener, if any. resume registers the receiver and pause unregisters it.
 */
package cz.quatano.android.oneapp.lib.adapter.auto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.apps.auto.sdk.MenuAdapter;
import com.google.android.apps.auto.sdk.MenuItem;

import cz.quatano.android.oneapp.addonlib.manifest.screen.AutoScreenGroup;
import cz.quatano.android.oneapp.addonlib.manifest.screen.AutoScreenInfo;
import cz.quatano.android.oneapp.lib.App;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Launching Auto Screens from AutoScreenManager (AddonLib - available through App.getInstance())
 */
public class AutoRootMenuAdapter extends MenuAdapter {

    private final Context mContext;

    private AutoScreenGroup[] mScreenGroups;
    private MenuUpdatedListener mMenuListener;

    public AutoRootMenuAdapter(Context context) {
        // The application context is used for string lookups, intents and broadcast registration.
        mContext = context.getApplicationContext();
        updateAddonData();
    }

    private BroadcastReceiver mAddonsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "cz.quatano.android.oneapp.addonhostlib.ADDON_INITIALIZED":
                    case "cz.quatano.android.oneapp.addonhostlib.ADDON_RELEASED":
                        updateAddonData();
                        break;
                }
            }
        }
    };

    /**
     * Registers receivers and updates the menu
     */
    public void resume() {
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mAddonsReceiver,
                new IntentFilter("cz.quatano.android.oneapp.addonhostlib.ADDON_INITIALIZED"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mAddonsReceiver,
                new IntentFilter("cz.quatano.android.oneapp.addonhostlib.ADDON_RELEASED"));
        updateAddonData();
    }

    public void pause() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mAddonsReceiver);
    }

    private void updateAddonData() {

        // Arrays.sort below reorders this returned array in place, and the same array is then
        // stored.
        AutoScreenGroup[] autoScreens = App.getInstance().getAddonManager()
                .getAutoScreenManager().getMenuHierarchy();

        // Sort groups by their label, ignoring case
        Arrays.sort(autoScreens, new Comparator<AutoScreenGroup>() {
            public int compare(AutoScreenGroup scr1, AutoScreenGroup scr2) {
                // A group without a label compares as an empty string, so unlabeled groups sort
                // before all labeled ones.
                String title1 = scr1.getLabel() != null ? mContext.getString(scr1.getLabel()) : "";
                String title2 = scr2.getLabel() != null ? mContext.getString(scr2.getLabel()) : "";
                return title1.compareToIgnoreCase(title2);
            }
        });


        mScreenGroups = autoScreens;
        notifyDataSetChanged();
        // The listener gets the same sorted array that the menu now reads from.
        if (mMenuListener != null) {
            mMenuListener.onMenuUpdated(autoScreens);
        }
    }

    @Override
    public int getMenuItemCount() {
        // Before any data is loaded the menu is empty rather than failing.
        return mScreenGroups != null ? mScreenGroups.length : 0;
    }

    @Override
    public MenuItem getMenuItem(int i) {
        AutoScreenGroup screenGroup = mScreenGroups[i];
        // A null group gives a null item instead of a partly built one.
        if (screenGroup != null) {
            MenuItem.Builder builder = new MenuItem.Builder();

            if (screenGroup.getLabel() != null) {
                builder.setTitle(mContext.getString(screenGroup.getLabel()));
            }
            if (screenGroup.getIcon() != null) {
                builder.setIconResId(screenGroup.getIcon());
            }

            // Exactly one launcher gives type 0. Any other count, including zero, gives type 2.
            if (screenGroup.getLaunchers().length == 1) {
                builder.setType(0);
            } else {
                builder.setType(2);
            }
            return builder.build();
        }
        return null;
    }


    @Override
    public MenuAdapter onLoadSubmenu(int menuId) {
        // menuId is used directly as an index into the sorted groups, so it must match the
        // position used in getMenuItem.
        AutoScreenGroup screenGroup = mScreenGroups[menuId];
        return new AutoRootSubmenuAdapter(mContext, screenGroup.getLaunchers());
    }

    @Override
    public void onMenuItemClicked(int i) {
        AutoScreenInfo[] autoScreens = mScreenGroups[i].getLaunchers();
        // Only the group's first launcher is started, through an explicit MAIN intent to its
        // component.
        AutoScreenInfo screen = autoScreens[0];
        if (screen != null) {
            // Creating an Intent
            Intent intent = new Intent(mContext, screen.getComponentClass())
                    .setAction(Intent.ACTION_MAIN);
            // And starting the screen through the addon manager
            App.getInstance().getAddonManager().startScreen(intent);
        }
    }

    /**
     * Only one listener is kept; registering another replaces the previous one.
     */
    public void registerMenuUpdatedListener(MenuUpdatedListener listener) {
        mMenuListener = listener;
    }

    public interface MenuUpdatedListener {
        void onMenuUpdated(AutoScreenGroup[] autoScreens);
    }
}
