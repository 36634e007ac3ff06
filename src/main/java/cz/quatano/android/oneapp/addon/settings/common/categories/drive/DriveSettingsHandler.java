/*
 * Publishes the drive type choice as a group of checkable settings rows and keeps the app's
 * default drive type in step with the row that is checked. Registration runs as a message on the
 * handler thread. It inserts one row per DefaultDriveType value into the settings provider and
 * registers a DriveTypeSettingsObserver on SettingsMemoryEntity.CONTENT_URI, and unregistration
 * removes that observer. Row ids are the enum ordinals, which the observer relies on to map a
 * checked row back to a drive type.
 */
package cz.quatano.android.oneapp.addon.settings.common.categories.drive;

import android.content.ContentValues;
import android.os.Handler;

import cz.quatano.android.oneapp.addon.settings.Application;
import cz.quatano.android.oneapp.addon.settings.auto.observer.SettingsContentProvider;
import cz.quatano.android.oneapp.addon.settings.common.ASettingsHandler;
import cz.quatano.android.oneapp.addon.settings.common.categories.drive.model.DriveTypeSettingsCheckModel;
import cz.quatano.android.oneapp.addon.settings.common.model.CheckSettingsModel;
import cz.quatano.android.oneapp.addon.settings.common.model.entity.SettingsMemoryEntity;
import cz.quatano.android.oneapp.addon.settings.common.model.items.CheckItemSettings;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DefaultDriveType;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.screen.model.SettingsModel;

import java.util.List;

public class DriveSettingsHandler extends ASettingsHandler {

    private static final String HANDLER_THREAD_NAME = "DriveSettingsHandler";

    /**
     * Lazily created singleton; getInstance is the only way to obtain it because the constructor
     * is private.
     */
    private static DriveSettingsHandler INSTANCE;

    private DriveTypeSettingsObserver observer;

    private DriveSettingsHandler() {
        // The base class binds this handler to one static HandlerThread shared with the other
        // ASettingsHandler subclasses, so this name is used only when no live thread exists yet.
        super(HANDLER_THREAD_NAME);
    }

    public static DriveSettingsHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DriveSettingsHandler();
        }

        return INSTANCE;
    }

    @Override
    protected void onRegisterItems() {
        Application application = Application.getInstance();

        // get new settings items and insert them to content provider
        List<ContentValues> list = createSettingsModel().toContentValues();
        if (list != null) {
            for (ContentValues values : list) {
                application.getContentResolver().insert(SettingsContentProvider.URI_ALL, values);
            }
        }

        if (observer == null) {
            // create observer for drive type settings
            observer = new DriveTypeSettingsObserver(new Handler());
        }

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
     * Create drive settings
     *
     * @return check settings object
     */
    private CheckSettingsModel createSettingsModel() {
        Application application = Application.getInstance();

        CheckSettingsModel autoSettingsModel = new DriveTypeSettingsCheckModel();
        autoSettingsModel.setTitle(application.getString(R.string.settings_drive_type_title));
        autoSettingsModel.setDetailTitle(application.getString(R.string.settings_drive_item_detail_title));

        DefaultDriveType currentAppDriveType = App.getInstance().getAuthorizationManager().getAppSettings()
                .getDefaultDriveType();
        String[] arrItems = convertEnumsToStrings(DefaultDriveType.values(),
                type -> SettingsModel.convertDefaultDriveTypeIntoString(type, application));
        if (arrItems != null && arrItems.length > 0) {
            int currentIndexDriveType = currentAppDriveType.ordinal();
            // Each item id equals the enum ordinal and only the current type is checked; with
            // three values and current ordinal 1, ids 0, 1 and 2 are added and only id 1 is
            // checked.
            for (int i = 0, last = arrItems.length - 1; i <= last; i++) {
                autoSettingsModel.addItem(new CheckItemSettings(i, arrItems[i], (currentIndexDriveType == i)));
            }
        }

        return autoSettingsModel;
    }
}
