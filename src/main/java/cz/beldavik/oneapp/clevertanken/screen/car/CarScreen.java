/*
 * Hosts a three-tab car-mode screen (all stations, favorites, settings). In the station and
 * favorites tabs, the tab's content fragment is swapped to show a list, a map or a station detail.
 * The per-tab isInMap flags record whether a tab is showing its map, so reselecting the tab,
 * pressing back and leaving a detail all return to the right view. A broadcast receiver,
 * registered from onStart to onStop, opens details and tracks the selected station. onStop also
 * saves the current tab, so onViewCreated can restore it.
 */
package cz.beldavik.oneapp.clevertanken.screen.car;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.screen.CarModeAddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.ui.SharedUiDefinition;
import cz.beldavik.oneapp.clevertanken.CustomBuildConfig;
import cz.beldavik.oneapp.clevertanken.R;
import cz.beldavik.oneapp.clevertanken.SynchronizeDealManager;
import cz.beldavik.oneapp.clevertanken.SynchronizeFavoritesManager;
import cz.beldavik.oneapp.clevertanken.ct.broadcast.EditBroadcast;
import cz.beldavik.oneapp.clevertanken.ct.broadcast.GeneralBroadcast;
import cz.beldavik.oneapp.clevertanken.ct.mirrorlink.fragments.MirrorLinkSettingsFragment;
import cz.beldavik.oneapp.clevertanken.ct.tools.PreferenceManager;
import cz.beldavik.oneapp.clevertanken.screen.car.dialog.FirstRunDialog;
import cz.beldavik.oneapp.clevertanken.screen.car.tab.DetailTab;
import cz.beldavik.oneapp.clevertanken.screen.car.tab.FavoritesTab;
import cz.beldavik.oneapp.clevertanken.screen.car.tab.MapTab;
import cz.beldavik.oneapp.clevertanken.screen.car.tab.TankstellenTab;

import de.lansavia.clevertankenlibrary.models.Tankstelle;

import java.util.ArrayList;
import java.util.List;

public class CarScreen extends CarModeAddonScreen {

    /**
     * Tab indices match the order of definitions in onCreateTabs and also index isInMap, so all
     * three must stay in step.
     */
    private static final int TAB_ALL = 0;
    private static final int TAB_FAVORITES = 1;
    private static final int TAB_SETTINGS = 2;

    /**
     * One flag per tab index: openMap sets the flag for a tab and openList clears it, and
     * onTabSelected reads only the first two entries.
     */
    private boolean[] isInMap = {false, false, false};
    /**
     * The broadcast receiver's select and deselect calls set and clear this, and
     * getSelectedGasStation exposes it.
     */
    private Tankstelle selectedGasStation = null;

    private int mCurrentTab = TAB_ALL;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_car, container, false);
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so open, select and deselect broadcasts
        // reach this screen only while it is started.
        GeneralBroadcast.register(getContext(), mSelectionBroadcastReceiver);
        SynchronizeFavoritesManager.synchronize(getContext(), CustomBuildConfig.DEBUG);
        SynchronizeDealManager.getInstance().synchronize(getContext(), CustomBuildConfig.DEBUG);
    }

    @Override
    public void onStop() {
        GeneralBroadcast.unregister(getContext(), mSelectionBroadcastReceiver);
        // Saves the tab before the base class stops, so onViewCreated can restore it next time.
        storeSelectedTab();
        super.onStop();
    }

    private final GeneralBroadcast.GeneralBroadcastReceiver mSelectionBroadcastReceiver = new GeneralBroadcast.GeneralBroadcastReceiver() {
        @Override
        public void open(Tankstelle tankstelle) {
            // Opens the detail in whichever tab is current, so the detail's fragment tag carries
            // that tab's index.
            openDetail(mCurrentTab, tankstelle);
        }
        @Override
        public void select(Tankstelle tankstelle) {
            selectedGasStation = tankstelle;
        }
        @Override
        public void deselect(Tankstelle tankstelle) {
            selectedGasStation = null;
        }
    };

    @Nullable
    @Override
    public List<SharedUiDefinition> onCreateTabs() {
        ArrayList<SharedUiDefinition> list = new ArrayList<>();
        list.add(new SharedUiDefinition(0, R.string.tab_tankstellen_title));
        list.add(new SharedUiDefinition(0, R.string.tab_title_favorites));
        list.add(new SharedUiDefinition(0, R.string.tab_title_settings));
        return list;
    }

    @Override
    public void onEditAvailabilityChanged(final boolean available) {
        // Notify tabs
        EditBroadcast.sendEditChanged(getContext(), available);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A stored value of -1 means no tab was saved; any other value is reselected. The default
        // tab is chosen only when no content is shown yet, so existing content is kept.
        int storedTab = loadSelectedTab();
        // load stored tab or select default
        if (storedTab != -1) {
            setSelectedTab(storedTab);

        } else if (getCurrentContent() == null) {
            onTabSelected(TAB_ALL);
        }
    }

    @Override
    public int getTabContentContainerResId() {
        return R.id.tab_container;
    }

    @Override
    public void onTabSelected(final int index) {
        // The tab is recorded first because openMap, openList, leaveDetail and onBackPressed all
        // read mCurrentTab. A list tab whose map flag is set reopens its map instead of the list:
        // selecting favorites after opening its map goes straight back to the map.
        mCurrentTab = index;
        final Bundle args = new Bundle();
        switch (index) {
            case TAB_ALL:
                if (!isInMap[TAB_ALL]) {
                    replaceTabContent(TankstellenTab.class, args, TankstellenTab.class.getName());

                } else {
                    openMap(TAB_ALL);
                }
                break;
            case TAB_FAVORITES:
                if (!isInMap[TAB_FAVORITES]) {
                    replaceTabContent(FavoritesTab.class, args, FavoritesTab.class.getName());

                } else {
                    openMap(TAB_FAVORITES);
                }
                break;
            case TAB_SETTINGS:
                // The settings tab never shows a map and gets no arguments.
                replaceTabContent(MirrorLinkSettingsFragment.class, null, MirrorLinkSettingsFragment.class.getName());
                break;
        }
    }

    public void openSettings() {
        setSelectedTab(TAB_SETTINGS);
    }

    public void openMap() {
        openMap(mCurrentTab);
    }

    public void openMap(int fromTab) {
        final Bundle args = new Bundle();
        // The map limits itself to favorites only when opened from the favorites tab; from any
        // other tab the flag is false.
        args.putBoolean("extra.favorites.only", fromTab == TAB_FAVORITES);

        // The tag includes the source tab, e.g. MapTab's class name plus "_idx_1" from favorites,
        // so each tab gets its own map fragment tag.
        replaceTabContent(MapTab.class, args, MapTab.class.getName() + "_idx_" + fromTab);
        isInMap[fromTab] = true;
    }

    public void openDetail(int fromTab, Tankstelle tankstelle) {
        final Bundle args = new Bundle();
        // A null station skips the campaign reset but is still put into the arguments; a station
        // with a campaign has its cached HTML cleared first.
        if (tankstelle != null && tankstelle.hasCampaign()) {
            tankstelle.getCampaign().setCachedHtml(null);
        }
        args.putParcelable("extra.tankstelle", tankstelle);

        replaceTabContent(DetailTab.class, args, DetailTab.class.getName() + "_idx_" + fromTab);
    }

    public void openList() {
        // Goes back to the favorites list from the favorites tab and to the full list from any
        // other tab, settings included, then clears the map flag of the tab that was current.
        if (!isFavoritesOnly()) {
            setSelectedTab(TAB_ALL);
        } else {
            setSelectedTab(TAB_FAVORITES);
        }

        isInMap[mCurrentTab] = false;
    }

    private boolean isFavoritesOnly() {
        return mCurrentTab == TAB_FAVORITES;
    }

    @Override
    public boolean onBackPressed() {
        // Back from a map returns to that tab's list and consumes the event; otherwise the base
        // class decides.
        if (isInMap[mCurrentTab]) {
            openList();
        } else {
            return super.onBackPressed();
        }

        return true;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        FirstRunDialog.handleFirstRun();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public Tankstelle getSelectedGasStation() {
        return selectedGasStation;
    }

    private void storeSelectedTab() {
        PreferenceManager.storeSelectedTab(getContext(), mCurrentTab);
    }

    private int loadSelectedTab() {
        return PreferenceManager.loadSelectedTab(getContext());
    }

    public void leaveDetail() {
        // Leaving a detail returns to the map if the current tab was showing one, otherwise to its
        // list.
        if (isInMap[mCurrentTab]) {
            openMap();
        } else {
            openList();
        }
    }

}
