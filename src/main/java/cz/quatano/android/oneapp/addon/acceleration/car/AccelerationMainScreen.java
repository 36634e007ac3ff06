/*
 * Car-mode screen with two tabs of acceleration results, one plain and one with reaction time,
 * each shown by a tab fragment in the tab container. onStart builds the tab definitions with
 * titles in the user's units and creates the tabs. onTabSelected swaps the fragment for the chosen
 * position, and onViewCreated shows the plain tab when nothing is shown yet.
 */
package cz.quatano.android.oneapp.addon.acceleration.car;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addon.acceleration.Application;
import cz.quatano.android.oneapp.addon.acceleration.car.tab.CarTabAcceleration;
import cz.quatano.android.oneapp.addon.acceleration.car.tab.CarTabAccelerationWithReaction;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.screen.CarModeAddonScreen;
import cz.quatano.android.oneapp.addonlib.tools.ui.SharedUiDefinition;
import cz.quatano.android.oneapp.addonlib.tools.utils.SyncLoaderHelper;
import cz.quatano.android.oneapp.lib.R;

import java.util.ArrayList;
import java.util.List;

public class AccelerationMainScreen extends CarModeAddonScreen {

    private static final int TAB_POSITION_ACCELERATION = 0;
    private static final int TAB_POSITION_ACCELERATION_WITH_REACTION = 1;

    /**
     * Title resource of the plain tab, chosen in onCreateTabs from the unit setting.
     */
    int accelerationStringResource;

    /**
     * Title resource of the reaction tab, chosen the same way.
     */
    int accelerationReactionStringResource;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.acceleration_car_screen_main, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tabs are rebuilt on every start, so a change of units shows in the titles the next time
        // the screen starts.
        final List<SharedUiDefinition> sharedUiDefinitions = onCreateTabs();
        // Tabs are created only when at least one definition exists; onCreateTabs here always
        // returns two.
        if (sharedUiDefinitions != null && !sharedUiDefinitions.isEmpty()) {
            createTabs(sharedUiDefinitions);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Synchronization runs with the application instance on every resume.
        SyncLoaderHelper.synchronize(Application.getInstance());
    }

    @Nullable
    @Override
    protected String getGtmValue() {
        return null;
    }

    @Nullable
    @Override
    public List<SharedUiDefinition> onCreateTabs() {
        final AppUnitEnum units = Application.getInstance().getUnits();

        // METRIC selects the km/h titles; any other unit, including null, selects the mph titles.
        accelerationStringResource = units == AppUnitEnum.METRIC ? R.string.acceleration_tab_title_acceleration_kmh : R.string.acceleration_tab_title_acceleration_mph;
        accelerationReactionStringResource = units == AppUnitEnum.METRIC ? R.string.acceleration_tab_title_acceleration_with_reaction_kmh : R.string.acceleration_tab_title_acceleration_with_reaction_mph;

        final List<SharedUiDefinition> sharedUiDefinitions = new ArrayList<>();
        // List order fixes the tab positions: the first entry is TAB_POSITION_ACCELERATION and the
        // second is TAB_POSITION_ACCELERATION_WITH_REACTION, which onTabSelected relies on.
        sharedUiDefinitions.add(new SharedUiDefinition(0, accelerationStringResource));
        sharedUiDefinitions.add(new SharedUiDefinition(0, accelerationReactionStringResource));
        return sharedUiDefinitions;
    }

    @Override
    public void onTabSelected(int position) {
        // Positions other than 0 and 1 leave the current content unchanged.
        switch (position) {
            case TAB_POSITION_ACCELERATION:
                replaceTabContent(CarTabAcceleration.class, null, CarTabAcceleration.class.getName());
                break;
            case TAB_POSITION_ACCELERATION_WITH_REACTION:
                replaceTabContent(CarTabAccelerationWithReaction.class, null, CarTabAccelerationWithReaction.class.getName());
                break;
            default:
                // no op
        }
    }

    @Override
    public int getTabContentContainerResId() {
        return R.id.tab_container;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Content that already exists is kept; otherwise the plain acceleration tab is shown
        // first.
        if (getCurrentContent() == null) {
            onTabSelected(TAB_POSITION_ACCELERATION);
        }
    }

    @Override
    public void onEditAvailabilityChanged(final boolean b) {
        // nothing
    }
}
