/*
 * Hosts a three-tab car-mode screen and swaps each tab's content into a container in the inflated
 * layout. onCreateTabs builds the tab list in the order economic, dynamic, sport, and
 * onTabSelected maps the same 0-based positions to the content class to show, so the list order
 * and the TAB_POSITION constants must stay in step. The first time the view is created with
 * nothing shown yet, the economic tab opens by default.
 */
package cz.quatano.android.oneapp.addon.drive.screen.car;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addon.drive.screen.car.tab.dynamic.CarTabDynamic;
import cz.quatano.android.oneapp.addon.drive.screen.car.tab.economic.CarTabEconomic;
import cz.quatano.android.oneapp.addon.drive.screen.car.tab.sport.CarTabSport;
import cz.quatano.android.oneapp.addonlib.screen.CarModeAddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.ui.SharedUiDefinition;
import cz.quatano.android.oneapp.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Car Drive addon main screen
 *
 */
public class CarMainScreen extends CarModeAddonScreen {

    /**
     * These positions match the order in which onCreateTabs adds tabs; reordering one without the
     * other opens the wrong content for a tab.
     */
    private static final int TAB_POSITION_ECONOMIC = 0;
    private static final int TAB_POSITION_DYNAMIC = 1;
    private static final int TAB_POSITION_SPORT = 2;


    /**
     * Used only as the initial capacity of the tab list, and equals the number of tabs added.
     */
    private static final int TABS_COUNT = 3;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        return layoutInflater.inflate(R.layout.drive_car_screen_main, viewGroup, false);
    }

    @Nullable
    @Override
    public List<SharedUiDefinition> onCreateTabs() {
        // Without a context no tab list is built and null is returned.
        if (getContext() == null) {
            return null;
        }
        List<SharedUiDefinition> tabs = new ArrayList<>(TABS_COUNT);
        tabs.add(new SharedUiDefinition(R.drawable.mycar_app_mode_ic, R.string.drive_economic_tab_title));
        tabs.add(new SharedUiDefinition(R.drawable.mycar_app_mode_ic, R.string.drive_dynamic_tab_title));
        tabs.add(new SharedUiDefinition(R.drawable.ic_drive_play, R.string.drive_sport_tab_title));
        return tabs;
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }

    @Override
    public void onTabSelected(int i) {
        // An index outside 0..2 matches no case and leaves the current content unchanged.
        switch (i) {
            case TAB_POSITION_ECONOMIC:
                replaceTabContent(CarTabEconomic.class, null, CarTabEconomic.class.getName());
                break;
            case TAB_POSITION_DYNAMIC:
                replaceTabContent(CarTabDynamic.class, null, CarTabDynamic.class.getName());
                break;
            case TAB_POSITION_SPORT:
                replaceTabContent(CarTabSport.class, null, CarTabSport.class.getName());
                break;
        }
    }

    @Override
    public void onEditAvailabilityChanged(boolean available) {
    }

    @Override
    public int getTabContentContainerResId() {
        // Content chosen in onTabSelected is placed into this view from drive_car_screen_main.
        return R.id.tab_container;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The default tab is selected only when no content is shown yet, so content already
        // present after the view is recreated is kept; index 0 is TAB_POSITION_ECONOMIC.
        if(getCurrentContent() == null){
            onTabSelected(0);
        }
    }
}
