/*
 * Car-mode addon screen with two tabs: maintenance at position 0 and car problems at position 1.
 * The content for each tab is swapped into tab_container by class name. While the screen is
 * resumed it listens for CarVehicleState from the MIB data client. On the main thread it counts
 * the accepted problem entries and relabels the problems tab with that count. New arguments
 * carrying EXTRA_START_SCREEN switch to the tab given by that index.
 */
package cz.quatano.android.oneapp.mycar.screen.car;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.data.CarVehicleState;
import cz.quatano.android.oneapp.addonlib.screen.CarModeAddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.ui.SharedUiDefinition;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.mycar.Application;
import cz.quatano.android.oneapp.mycar.screen.car.tab.CarTabCarProblems;
import cz.quatano.android.oneapp.mycar.screen.car.tab.CarTabMaintenance;
import cz.quatano.android.oneapp.mycar.util.CarProblemsUtil;

import java.util.ArrayList;
import java.util.List;

public class CarMainScreen extends CarModeAddonScreen implements DataListener<CarVehicleState> {

    /**
     * The bundle value under this key is a tab index read by checkForPositionDeeplink. Only values
     * above 0 act on it.
     */
    public static final String EXTRA_START_SCREEN = "_start_screen";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.mycar_car_screen_main, container, false);
    }

    @Nullable
    @Override
    public List<SharedUiDefinition> onCreateTabs() {
        // With no context, null is returned and no tabs are defined.
        if (getContext() != null) {
            List<SharedUiDefinition> tabs = new ArrayList<>();
            // The order of the entries here fixes the positions used by onTabSelected and by
            // updateTab(1, ...).
            tabs.add(new SharedUiDefinition(R.drawable.mycar_icon, R.string.mycar_tab_title_maintenance));
            tabs.add(new SharedUiDefinition(R.drawable.mycar_icon, R.string.mycar_tab_title_car_problems));
            return tabs;
        }

        return null;
    }

    @Override
    public void onTabSelected(int position) {
        // Positions other than 0 and 1 are ignored, so the tab content stays as it was.
        switch (position) {
        case 0:
            replaceTabContent(CarTabMaintenance.class,
                null,
                CarTabMaintenance.class.getName());
            break;
        case 1:
            replaceTabContent(CarTabCarProblems.class,
                null,
                CarTabCarProblems.class.getName());
            break;
        default:
            break;
        }
    }

    @Override
    public int getTabContentContainerResId() {
        return R.id.tab_container;
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The default maintenance tab is shown only when no tab content exists yet, so content
        // that is already present is kept.
        if (getCurrentContent() == null) { // No tab content shown yet
            onTabSelected(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is added here and released in onPause, so counts arrive only while the
        // screen is resumed. These two calls must stay paired.
        Application.getInstance().getMibDataClient().addDataListener(this, CarVehicleState.class);
    }

    @Override
    public void onPause() {
        super.onPause();
        Application.getInstance().getMibDataClient().releaseDataListener(this);
    }

    @Override
    public void onNewArguments(Bundle arguments) {
        super.onNewArguments(arguments);
        checkForPositionDeeplink(arguments);
    }

    private void checkForPositionDeeplink(Bundle arguments) {
        if (arguments != null) {
            // A missing key gives -1. The check then skips both -1 and 0, so for example a value
            // of 1 switches content to car problems and also marks that tab selected.
            int startScreen = arguments.getInt(EXTRA_START_SCREEN, -1);
            if (startScreen > 0) {
                // The key is removed so that the same arguments bundle cannot trigger the jump a
                // second time.
                arguments.remove(EXTRA_START_SCREEN);
                onTabSelected(startScreen);
                setSelectedTab(startScreen);
            }
        }

    }

    @Override
    public void onDataUpdate(@NonNull CarVehicleState value) {
        // updateTab changes the tab bar, so the counting and relabelling are posted to the main
        // thread.
        ThreadUtils.runOnMainThread(() -> {
            int count = 0;
            if (value.getEntries() != null) {
                for (CarVehicleState.Entry entry : value.getEntries()) {
                    if (CarProblemsUtil.isAcceptedEntry(entry)) {
                        count++;
                    }
                }
            }


            // For example, 3 accepted entries give the count title with the argument "3". A count
            // of 0, or null entries, gives the plain title.
            if (count > 0) {
                updateTab(1, new SharedUiDefinition(R.drawable.mycar_icon, R.string.mycar_tab_title_car_problems_count, Integer.toString(count)));
            } else {
                updateTab(1, new SharedUiDefinition(R.drawable.mycar_icon, R.string.mycar_tab_title_car_problems));
            }

        }, null);
    }

    @Override
    public void onEditAvailabilityChanged(boolean available) {

    }
}
