package cz.quatano.android.oneapp.addonlib.screen;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.tools.ui.SharedUiDefinition;

import java.util.List;

/**
 * Used only when the host resolved by AddonScreen implements it. createTabs is called from
 * onViewCreated only with a non-empty list.
 */
public interface CarModeAddonScreenHost extends AddonScreenHost {

    /**
     * Create list of tabs
     *
     * @param definitions List of tab definitions
     */
    void createTabs(@NonNull List<SharedUiDefinition> definitions);

    /**
     * Set tab icon to selected state
     *
     * @param position Tab position
     */
    boolean setSelectedTab(int position);

    /**
     * Update already created tab.
     *
     * @param position Tab position
     * @param definition New definition for tab
     */
    boolean updateTab(int position, SharedUiDefinition definition);

    /**
     * If current screen should be in edit mode or not.
     */
    boolean isEditAvailable();
}
