/*
 * Runs the car-status addon inside Android Auto as a two-item menu, maintenance and car problems,
 * where each item opens its own screen. The activity registers for CarVehicleState data, and
 * updates reach it through the Otto-subscribed handler. Each update is turned into a problem count
 * that is shown as a counter on the car-problems menu item. When the client disconnects, that
 * counter drops back to zero.
 */
package cz.quatano.android.oneapp.mycar.screen.auto.activity;

import com.google.android.apps.auto.sdk.MenuItem;
import com.squareup.otto.Subscribe;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.data.CarVehicleState;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.auto.AutoActivity;
import cz.quatano.android.oneapp.lib.adapter.auto.menu.OneAppAutoMenu;
import cz.quatano.android.oneapp.mycar.screen.auto.CarProblemsAutoScreen;
import cz.quatano.android.oneapp.mycar.screen.auto.MaintenanceScreen;
import cz.quatano.android.oneapp.mycar.util.CarProblemsUtil;

import java.util.ArrayList;
import java.util.List;

public class MyCarAutoActivity extends AutoActivity {

    /**
     * These ids are used in three places: the menu builder, the click switch and the counter
     * updates. They must stay distinct so that each item keeps its own behaviour and badge.
     */
    private static final int ID_MENU_MAINTENANCE  = 0;
    private static final int ID_MENU_CAR_PROBLEMS = 1;

    @Override
    protected int getAddonName() {
        return R.string.mycar_auto_car_status_title;
    }

    @Override
    protected OneAppAutoMenu getOneAppMenuModel() {
        OneAppAutoMenu.Builder builder = new OneAppAutoMenu.Builder();
        builder.addMenuItem(getString(R.string.mycar_auto_car_status_menu_maintenance),   ID_MENU_MAINTENANCE);
        builder.addMenuItem(getString(R.string.mycar_auto_car_status_menu_car_problems),  ID_MENU_CAR_PROBLEMS);
        return builder.build();
    }

    @Override
    public void onMenuItemClicked(int id, MenuItem item) {
        switch (id) {
        case ID_MENU_MAINTENANCE:
            startAutoScreen(new MaintenanceScreen());
            break;
        case ID_MENU_CAR_PROBLEMS:
            startAutoScreen(new CarProblemsAutoScreen());
            break;
        // Any other id opens nothing.
        default:
            break;
        }
    }

    @Override
    public List<Class<? extends DataObject>> registerDataListeners() {
        List<Class<? extends DataObject>> listeners = new ArrayList<>();
        // CarVehicleState is the only data type requested, and it is the type onCarVehicleState
        // takes.
        listeners.add(CarVehicleState.class);
        return listeners;
    }

    @Subscribe
    public void onCarVehicleState(CarVehicleState vehicleState) {
        List<CarVehicleState.Entry> problems = CarProblemsUtil.getCarProblems(vehicleState);
        // A null list from getCarProblems counts as zero problems, so the badge reads 0 rather
        // than the call failing.
        int problemsCount = problems != null ? problems.size() : 0;
        menuAdapter.updateItemCounter(ID_MENU_CAR_PROBLEMS, problemsCount);
    }

    @Override
    public void onStateChanged(ClientState state) {
        // Only DISCONNECTED clears the counter. Any other state keeps the last count until the
        // next vehicle-state update.
        if (ClientState.State.DISCONNECTED == state.state) {
            menuAdapter.updateItemCounter(ID_MENU_CAR_PROBLEMS, 0);
        }
    }
}
