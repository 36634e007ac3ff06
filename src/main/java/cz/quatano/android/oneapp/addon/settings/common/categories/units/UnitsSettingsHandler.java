/*
 * Publishes the units choice as a check-list settings group and watches it for changes.
 * Registration builds one row per AppUnitEnum value, marks the current unit as checked, inserts
 * each row into the settings provider, and then attaches a UnitsSettingsObserver to the provider's
 * content URI. Unregistration detaches that observer and clears the field, so the next
 * registration creates a fresh one. The handler is a lazily created singleton.
 */
package cz.quatano.android.oneapp.addon.settings.common.categories.units;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import cz.quatano.android.oneapp.addon.settings.Application;
import cz.quatano.android.oneapp.addon.settings.auto.observer.SettingsContentProvider;
import cz.quatano.android.oneapp.addon.settings.common.ASettingsHandler;
import cz.quatano.android.oneapp.addon.settings.common.categories.units.model.UnitsSettingsCheckModel;
import cz.quatano.android.oneapp.addon.settings.common.model.CheckSettingsModel;
import cz.quatano.android.oneapp.addon.settings.common.model.entity.SettingsMemoryEntity;
import cz.quatano.android.oneapp.addon.settings.common.model.items.CheckItemSettings;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.screen.model.SettingsModel;

import java.util.List;

public class UnitsSettingsHandler extends ASettingsHandler {

    /**
     * Simple class name, handed to the superclass constructor.
     */
    private static final String HANDLER_THREAD_NAME = UnitsSettingsHandler.class.getSimpleName();

    /**
     * Observer
     */
    private UnitsSettingsObserver observer;

    /**
     * Instance
     */
    private static UnitsSettingsHandler instance;

    /**
     * Private constructor
     */
    private UnitsSettingsHandler() {
        super(HANDLER_THREAD_NAME);
    }

    /**
     * Get instance
     *
     * @return instance
     */
    public static UnitsSettingsHandler getInstance() {
        // Created on the first call; every later call returns the same object.
        if (instance == null) {
            instance = new UnitsSettingsHandler();
        }
        return instance;
    }

    @Override
    protected void onDataChanged() {
        // not in use
    }

    @Override
    protected void onRegisterItems() {
        Application app = Application.getInstance();
        CheckSettingsModel unitsSettingsCheckModel = createAutoSettingsModel();
        List<ContentValues> contentValues = unitsSettingsCheckModel.toContentValues();
        if (contentValues != null) {
            for (ContentValues value : contentValues) {
                // Each item goes in as its own insert, so a model with three items causes three
                // inserts.
                app.getContentResolver().insert(SettingsContentProvider.URI_ALL, value);
            }
        }

        if (observer == null) {
            // Handler() binds to the Looper of the thread calling this method, and the observer's
            // callbacks are delivered on that thread.
            observer = new UnitsSettingsObserver(new Handler());
        }

        // With notifyForDescendants set to false, only notifications for this exact URI or its
        // ancestors reach the observer.
        app.getContentResolver().registerContentObserver(SettingsMemoryEntity.CONTENT_URI, false, observer);
    }

    @Override
    protected void onUnregisterItems() {
        if (observer != null) {
            Application app = Application.getInstance();
            app.getContentResolver().unregisterContentObserver(observer);
            // Cleared so that a later onRegisterItems builds and registers a new observer instead
            // of reusing the detached one.
            observer = null;
        }
    }

    /**
     * Create check model for units settings
     *
     * @return CheckSettingsModel
     */
    private CheckSettingsModel createAutoSettingsModel() {
        Context appContext = Application.getInstance();
        UnitsSettingsCheckModel unitsSettings = new UnitsSettingsCheckModel();

        unitsSettings.setTitle(appContext.getString(R.string.settings_item_system_unit_title));
        unitsSettings.setDetailTitle(appContext.getString(R.string.settings_item_system_unit_detail_title));

        AppUnitEnum currUnit = Application.getInstance().getUnits();
        // One label per AppUnitEnum value, produced by the lambda from each enum constant.
        String[] values = convertEnumsToStrings(AppUnitEnum.values(), appUnit -> SettingsModel.convertAppUnitToCharSequence(appUnit, appContext));

        if (values != null && values.length > 0) {
            // The item id is the loop index, so it matches the enum ordinal. UnitsSettingsObserver
            // relies on this when it indexes AppUnitEnum.values() by itemId. For example, if the
            // current unit's ordinal is 1, only item 1 is created checked.
            int currPosition = currUnit.ordinal();
            int maxIndex = values.length - 1;
            for (int i = 0; i <= maxIndex; i++) {
                unitsSettings.addItem(new CheckItemSettings(i, values[i], currPosition == i));
            }
        }
        return unitsSettings;
    }
}
