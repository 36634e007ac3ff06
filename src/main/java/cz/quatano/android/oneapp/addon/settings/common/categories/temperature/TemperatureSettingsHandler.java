/*
 * Publishes the temperature unit choice as checkable settings rows, one per AppTemperatureUnit
 * value, and watches the settings provider so that a checked row is copied back into the app.
 * Registration and unregistration run as messages on the handler thread. Registration inserts the
 * rows and registers a TemperatureSettingsObserver, and unregistration removes it. The current
 * unit is read from Application, and row ids are the enum ordinals that the observer later uses as
 * indexes.
 */
package cz.quatano.android.oneapp.addon.settings.common.categories.temperature;

import android.content.ContentValues;
import android.os.Handler;

import cz.quatano.android.oneapp.addon.settings.Application;
import cz.quatano.android.oneapp.addon.settings.auto.observer.SettingsContentProvider;
import cz.quatano.android.oneapp.addon.settings.common.ASettingsHandler;
import cz.quatano.android.oneapp.addon.settings.common.categories.temperature.model.TemperatureSettingsCheckModel;
import cz.quatano.android.oneapp.addon.settings.common.model.CheckSettingsModel;
import cz.quatano.android.oneapp.addon.settings.common.model.entity.SettingsMemoryEntity;
import cz.quatano.android.oneapp.addon.settings.common.model.items.CheckItemSettings;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.screen.model.SettingsModel;

import java.util.List;

public class TemperatureSettingsHandler extends ASettingsHandler {

    private static final String HANDLER_THREAD_NAME = "TemperatureSettingsHandler";

    private static TemperatureSettingsHandler instance;

    private TemperatureSettingsObserver observer;

    public TemperatureSettingsHandler() {
        // The base class shares one static HandlerThread among all ASettingsHandler subclasses, so
        // this name applies only if no live thread exists when this instance is built.
        super(HANDLER_THREAD_NAME);
    }

    public static TemperatureSettingsHandler getInstance() {
        if (instance == null) {
            instance = new TemperatureSettingsHandler();
        }

        return instance;
    }

    @Override
    protected void onRegisterItems() {
        Application application = Application.getInstance();

        // get new settings items and insert them to content provider
        List<ContentValues> list = createAutoSettingsModel().toContentValues();
        if (list != null) {
            for (ContentValues values : list) {
                application.getContentResolver().insert(SettingsContentProvider.URI_ALL, values);
            }
        }

        if (observer == null) {
            // create observer for unit settings
            observer = new TemperatureSettingsObserver(new Handler());
        }

        // notifyForDescendants is false, so only notifications for CONTENT_URI itself reach the
        // observer.
        application.getContentResolver()
                .registerContentObserver(SettingsMemoryEntity.CONTENT_URI, false, observer);
    }

    @Override
    protected void onUnregisterItems() {
        if (observer != null) {
            Application application = Application.getInstance();

            // unregister settings observer
            application.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    @Override
    protected void onDataChanged() {
        // NOP
    }

    /**
     * Create temperature settings
     *
     * @return check settings object
     */
    private CheckSettingsModel createAutoSettingsModel() {
        Application application = Application.getInstance();

        CheckSettingsModel autoSettingsModel = new TemperatureSettingsCheckModel();
        autoSettingsModel.setTitle(application.getString(R.string.settings_item_temperature_title));
        autoSettingsModel.setDetailTitle(application.getString(R.string.settings_item_temperature_title_detail));

        AppTemperatureUnit currentAppAutoType = Application.getInstance().getTemperatureUnits();
        String[] arrItems = convertEnumsToStrings(AppTemperatureUnit.values(), (temperatureUnit) ->
                SettingsModel.convertAppTemperatureToString(temperatureUnit, application));

        if (arrItems != null && arrItems.length > 0) {
            int currentIndexAutoType = currentAppAutoType.ordinal();
            // Row id i matches ordinal i and only the current unit is checked; with two units and
            // current ordinal 0, ids 0 and 1 are added and only id 0 is checked.
            for (int i = 0, last = arrItems.length - 1; i <= last; i++) {
                autoSettingsModel.addItem(new CheckItemSettings(i, arrItems[i], (currentIndexAutoType == i)));
            }
        }

        return autoSettingsModel;
    }
}
