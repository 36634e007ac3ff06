/*
 * Splits the car add-on screens into pages of up to three launchers each, placed after any
 * favorites pages counted by getFavoritesScreenCount (zero in this class). updateAddonData loads
 * ACTION_MAIN screen components, drops excluded screens, sorts them and keeps their class names;
 * it runs on construction, on resume and on add-on initialized/released broadcasts. createItem
 * builds a new fragment per page from getPageData, while updatePageData pushes the current edit
 * mode and add-on flags into fragments already created. resume and pause register and unregister
 * the receiver and belong in pairs.
 */
package cz.quatano.android.oneapp.lib.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.android.oneapp.lib.adapter.base.RefreshableFragmentPagerAdapter;
import cz.quatano.android.oneapp.lib.addon.component.screen.CarScreenComponent;
import cz.quatano.android.oneapp.lib.fragment.car.application.ApplicationsPageFragment;
import cz.quatano.android.oneapp.lib.fragment.car.application.FavoritesPageFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Pager adapter of car add-on screen launchers, three launchers per page.
 */
public class CarAddonLaunchersPagerAdapter extends RefreshableFragmentPagerAdapter<String[]> {

    /**
     * Number of favorite screens.
     */
    public static final int FAVORITES_SCREENS_COUNT = 0;
    /**
     * Application context taken from the constructor argument, so the adapter holds no reference
     * to the calling Activity; it is also used to read labels while sorting.
     */
    protected final Context mContext;
    /**
     * Sorted screen class names, first set by the constructor's updateAddonData call, which
     * getCount and getPageData read.
     */
    protected String[] mScreenLaunchers;
    /**
     * These flags are applied to each page fragment when it is created and again on each refresh.
     */
    protected boolean mEditMode = false;
    protected boolean mDisableMibAddons = false;
    protected boolean mDisableEditAddons = false;
    /**
     * Screen class names to leave out of the list; null or empty keeps every launcher.
     */
    private String[] mFiltered;

    /**
     * Construct {@link CarAddonLaunchersPagerAdapter} which provides {@link ApplicationsPageFragment} and {@link
     * FavoritesPageFragment} for displaying data in {@link CarActivity}.
     *
     * @param context
     *         for adapter operations
     * @param filtered
     *         - list of screens which will not appear in pager adapter
     */
    public CarAddonLaunchersPagerAdapter(Context context, FragmentManager mFragmentManager, String[] filtered) {
        super(mFragmentManager);
        mContext = context.getApplicationContext();
        mFiltered = filtered;
        // Loads launchers immediately so getCount is correct before the first resume().
        updateAddonData();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        // Example: 7 launchers give ceil(7 / 3.0) = 3 pages, 6 give 2 and 0 give 0; favorites
        // pages are added on top.
        int launcherScreen = mScreenLaunchers != null ? (int) Math.ceil(mScreenLaunchers.length / 3.0) : 0;

        return launcherScreen + getFavoritesScreenCount();
    }

    /**
     * Used to notify adapter when it is visible to the user.
     */
    public void resume() {
        // The same receiver is registered once per action; the single unregisterReceiver call in
        // pause removes both.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mAddonsReceiver,
                new IntentFilter("cz.quatano.android.oneapp.addonhostlib.ADDON_INITIALIZED"));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mAddonsReceiver,
                new IntentFilter("cz.quatano.android.oneapp.addonhostlib.ADDON_RELEASED"));

        // Reloads right away, since broadcasts sent while paused were missed.
        updateAddonData();
    }

    /**
     * Used to notify adapter when it is hidden to the user. It is used to unregister event receivers and listeners.
     */
    public void pause() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mAddonsReceiver);
    }

    /** Receives events from add-ons and update adapter data set. */
    protected BroadcastReceiver mAddonsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "cz.quatano.android.oneapp.addonhostlib.ADDON_INITIALIZED":
                    case "cz.quatano.android.oneapp.addonhostlib.ADDON_RELEASED":
                        updateAddonData();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /** Retrieves add-on data and update adapter for it. */
    protected void updateAddonData() {
        // get addon launchers
        @Nullable
        List<CarScreenComponent> launchers = App.getInstance().getAddonManager()
                                                     .getCarScreenManager()
                                                     .findComponents(Intent.ACTION_MAIN);
        if (launchers == null) {
            launchers = new ArrayList<>();
        }

        // Filtering comes first so the array below is sized to the launchers that remain.
        filterLaunchers(launchers);

        String[] screenLaunchers = new String[launchers.size()];

        // Orders by ascending order weight and falls back to a case-insensitive label comparison
        // on ties.
        Collections.sort(launchers, new Comparator<CarScreenComponent>() {
            @Override
            public int compare(CarScreenComponent lhs, CarScreenComponent rhs) {
                int compareOrderWeight = Integer.compare(lhs.getOrderWeight(), rhs.getOrderWeight());
                if (compareOrderWeight == 0) {
                    // Both items passed provides the same order weight. As a backup condition set alphabetical
                    // order instead.
                    return lhs.getScreenLabel(mContext).compareToIgnoreCase(rhs.getScreenLabel(mContext));
                }
                return compareOrderWeight;
            }
        });

        // Class names are stored in sorted order, which decides which page each launcher lands on.
        for (int i = 0; i < launchers.size(); ++i) {
            screenLaunchers[i] = launchers.get(i).getScreenClass().getName();
        }
        mScreenLaunchers = screenLaunchers;
        notifyDataSetChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Fragment createItem(int position) {

        // Positions below the favorites count get a favorites page; with the count at 0 in this
        // class, every non-negative position builds an application page.
        if (position < getFavoritesScreenCount()) {
            FavoritesPageFragment favoritesPageFragment = new FavoritesPageFragment();
            favoritesPageFragment.setEditMode(mEditMode);
            favoritesPageFragment.onDisableMibOnlyAddons(mDisableMibAddons);
            favoritesPageFragment.onDisableEdits(mDisableEditAddons);
            return favoritesPageFragment;
        } else {
            ApplicationsPageFragment applicationPageFragment = ApplicationsPageFragment.newInstance(getPageData(position));
            applicationPageFragment.onDisableMibOnlyAddons(mDisableMibAddons);
            applicationPageFragment.onDisableEdits(mDisableEditAddons);
            return applicationPageFragment;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    protected String[] getPageData(int position) {
        // skip Favorites data
        if (position < getFavoritesScreenCount()) {
            return null;
        }

        // Example: with 7 launchers and no favorites pages, position 2 gives start 6 and end 7, a
        // single name, while position 0 gives names 0 to 2.
        int start = (position - getFavoritesScreenCount()) * 3;
        int end = (start + 3) > mScreenLaunchers.length ? mScreenLaunchers.length : (start + 3);
        return Arrays.copyOfRange(mScreenLaunchers, start, end);
    }

    @Override
    protected void updatePageData(Fragment fragment, int position) {
        // Pushes the current mode and flags into a fragment that already exists, since createItem
        // only applies them to new fragments.
        if (fragment instanceof FavoritesPageFragment) {
            // Ask fragment to refresh its contents
            ((FavoritesPageFragment) fragment).setEditMode(mEditMode);
        }

        if (fragment instanceof CarActivity.AddonBehaviorChangeListener) {
            CarActivity.AddonBehaviorChangeListener listener = (CarActivity.AddonBehaviorChangeListener) fragment;
            listener.onDisableMibOnlyAddons(mDisableMibAddons);
            listener.onDisableEdits(mDisableEditAddons);
        }
        super.updatePageData(fragment, position);
    }

    public void setEditMode(boolean editMode) {
        // Notifies only on an actual change, unlike the two flag setters below, which always
        // notify.
        if (mEditMode != editMode) {
            mEditMode = editMode;
            notifyDataSetChanged();
        }
    }

    public void setDisableMibAddons(boolean disableMibOnlyAddons) {
        mDisableMibAddons = disableMibOnlyAddons;
        notifyDataSetChanged();
    }

    public void setDisableEditAddons(boolean disable) {
        mDisableEditAddons = disable;
        notifyDataSetChanged();
    }

    /**
     * Walks backwards so removing index i does not shift entries not yet checked, and break stops
     * comparing once the entry is gone. Example: filter {B} on [A, B, C] keeps C, removes B, then
     * keeps A.
     */
    protected void filterLaunchers(List<CarScreenComponent> launchers) {
        if (mFiltered != null && mFiltered.length > 0) {
            for (int i = launchers.size() - 1; i >= 0; i--) {
                for (String s : mFiltered) {
                    if (TextUtils.equals(launchers.get(i).getScreenClass().getName(), s)) {
                        launchers.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * @return number of favorite pages shown before the launcher pages
     */
    protected int getFavoritesScreenCount() {
        // Subclasses override this to change how many leading pages are favorites pages; getCount,
        // createItem and getPageData all depend on it.
        return FAVORITES_SCREENS_COUNT;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int position) {
        // The id is the page position, so it stays the same for a position even when the launchers
        // on that page change.
        return position;
    }

    public void setFiltered(String[] filtered) {
    }
}
