/*
 * Runs settings registration work on its own background thread through a single lazily created
 * handler. A register message publishes two check items to the settings content provider, marking
 * as checked the one whose id matches the stored preference, then registers a
 * DriveSettingsAutoObserver on the settings URI. An unregister message detaches and drops that
 * observer. Because one thread drains the queue, register and unregister requests run in the order
 * they were sent.
 */
package cz.quatano.android.oneapp.addon.drive.settings.auto;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import cz.quatano.android.oneapp.addon.drive.Application;
import cz.quatano.android.oneapp.addon.drive.settings.auto.model.DriveRadioGroupsSettingsModel;
import cz.quatano.android.oneapp.addon.settings.auto.observer.SettingsContentProvider;
import cz.quatano.android.oneapp.addon.settings.common.model.CheckSettingsModel;
import cz.quatano.android.oneapp.addon.settings.common.model.entity.SettingsMemoryEntity;
import cz.quatano.android.oneapp.addon.settings.common.model.items.CheckItemSettings;
import cz.quatano.android.oneapp.lib.R;

import java.util.List;

public class DriveAutoSettingsHandler extends Handler {

    private static final String HANDLER_THREAD_NAME = "DriveAutoSettingsHandler";

    public static final int MSG_WHAT_REGISTER = 0;
    public static final int MSG_WHAT_UNREGISTER = 1;
    public static final int MSG_WHAT_DATA_CHANGED = 2;

    private static DriveAutoSettingsHandler instance;
    private static HandlerThread handlerThread;
    private DriveSettingsAutoObserver observer;

    /**
     * Lazily creates the single instance; every sender shares its one message queue on the handler
     * thread.
     */
    public static DriveAutoSettingsHandler getInstance() {
        if (instance == null) {
            instance = new DriveAutoSettingsHandler();
        }

        return instance;
    }

    private DriveAutoSettingsHandler() {
        super(getHandlerThread().getLooper());
    }


    /**
     * Starts a fresh thread when none exists or the previous one has ended, so a new handler
     * always gets a live looper.
     */
    private static HandlerThread getHandlerThread() {
        if (handlerThread == null || !handlerThread.isAlive()) {
            handlerThread = new HandlerThread(HANDLER_THREAD_NAME);
            handlerThread.start();
        }

        return handlerThread;
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_WHAT_REGISTER:
                // Register all settings items to contentProvider.
                final Application app = Application.getInstance();
                final CheckSettingsModel settingsModel = createAutoSettingsModel();
                final List<ContentValues> settingsEntityList = settingsModel
                        .toContentValues();

                if (settingsEntityList != null) {
                    for (ContentValues contentValues : settingsEntityList) {
                        app.getContentResolver()
                                .insert(SettingsContentProvider.URI_ALL, contentValues);
                    }
                }

                // Register observer for content provider changes.

                if (observer == null) {
                    // The no-argument Handler binds to the looper of the thread running
                    // handleMessage, so observer callbacks arrive on this handler thread. The
                    // observer is reused across register messages until an unregister clears it.
                    observer = new DriveSettingsAutoObserver(new Handler());
                }

                // Passing false for notifyForDescendants means changes reported on URIs beneath
                // CONTENT_URI don't reach the observer.
                app.getContentResolver()
                        .registerContentObserver(SettingsMemoryEntity.CONTENT_URI, false, observer);
                break;

            case MSG_WHAT_UNREGISTER:
                if (observer != null) {
                    Application.getInstance().getContentResolver()
                            .unregisterContentObserver(observer);
                    // Cleared so the next register message builds a new observer.
                    observer = null;
                }
                break;

            default:
                break;
        }
    }

    public void unregister() {
        sendEmptyMessage(MSG_WHAT_UNREGISTER);
    }

    public void registerSettingsItems() {
        // Goes through getInstance(), which returns this same singleton.
        getInstance().sendEmptyMessage(MSG_WHAT_REGISTER);
    }

    private CheckSettingsModel createAutoSettingsModel() {
        final Context context = Application.getInstance();

        final DriveRadioGroupsSettingsModel settingsModel = new DriveRadioGroupsSettingsModel(
                Application.class.getName());

        settingsModel.addItem(new CheckItemSettings(0,
                context.getString(R.string.drive_auto_settings_widget_simple_title),
                isChecked(0)));
        settingsModel.addItem(new CheckItemSettings(1,
                context.getString(R.string.drive_auto_settings_widget_dynamic_title),
                isChecked(1)));

        return settingsModel;
    }

    /**
     * Reads the stored checked id with a default of 0, so with nothing saved, item 0 is checked
     * and item 1 is not.
     */
    private boolean isChecked(int id) {
        final Application app = Application.getInstance();
        final int checkedId = app.getAppSharedPreferences().getInt(Application.SP_KEY_CHECKED_SETTINGS_ITEM, 0);

        return checkedId == id;
    }

}
