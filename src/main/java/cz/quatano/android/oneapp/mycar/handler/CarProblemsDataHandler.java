/*
 * Gathers the connected vehicle's VIN and its latest vehicle state, which may arrive in either
 * order, on a background HandlerThread. Once both are present it replaces that VIN's problem rows
 * in the content provider. Each posted DataObject updates one of the two fields and triggers a
 * save attempt. The save keeps a remote id found in earlier rows, deletes the VIN's rows, and
 * inserts one row per accepted entry, or a single placeholder row when there are none. It then
 * starts a sync on a new thread. A successful save drops the state but keeps the VIN, so the next
 * state for the same vehicle is saved straight away.
 */
package cz.quatano.android.oneapp.mycar.handler;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.analytics.EventNames;
import cz.quatano.android.oneapp.addonlib.mib.data.CarVehicleState;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleID;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.mycar.Application;
import cz.quatano.android.oneapp.mycar.db.CarVehicleStateEntity;
import cz.quatano.android.oneapp.mycar.db.DbProvider;
import cz.quatano.android.oneapp.mycar.sync.CarSyncJob;
import cz.quatano.android.oneapp.mycar.util.CarProblemsUtil;

import java.util.ArrayList;

/**
 * General car problems data handler for storing data to the content provider.
 */
public class CarProblemsDataHandler extends Handler {

    /**
     * What code for sending car status data.
     */
    public static final int MSG_WHAT_DATA = 0;
    /**
     * What code for clearing data in this handler.
     */
    public static final int MSG_WHAT_CLEAR = 1;

    /**
     * Thread name for this handler.
     */
    public static final String HANDLER_THREAD_NAME = "carproblemsHandler";
    /**
     * Instance of this handler.
     */
    public static CarProblemsDataHandler sInstance;
    /**
     * Looper thread for the singleton, started again if it has died.
     */
    private static HandlerThread sHandlerThread;
    /**
     * VIN code of connected vehicle.
     */
    @Nullable
    private String vinCode;

    /**
     * Received vehicle state.
     */
    private CarVehicleState mCarVehicleState;

    /**
     * CarProblemDataHandler constructor.
     */
    private CarProblemsDataHandler() {
        // The thread is started before getLooper, which waits until its looper exists.
        super(getHandlerThread().getLooper());
    }

    /**
     * Get instance of {@link CarProblemsDataHandler}
     */
    public static CarProblemsDataHandler getInstance() {
        // Created lazily on first use, and every static helper goes through it.
        if (sInstance == null) {
            sInstance = new CarProblemsDataHandler();
        }
        return sInstance;
    }

    private static HandlerThread getHandlerThread() {
        if (sHandlerThread == null || !sHandlerThread.isAlive()) {
            sHandlerThread = new HandlerThread(HANDLER_THREAD_NAME);
            sHandlerThread.start();
        }
        return sHandlerThread;
    }

    /**
     * Post {@link DataObject} to {@link Handler}.
     *
     * @param data queried data.
     * @return true if successfully posted.
     */
    public static boolean postData(@NonNull DataObject data) {
        // Queues the object as a DATA message; it returns whether the message was enqueued.
        Message msg = getInstance().obtainMessage(MSG_WHAT_DATA, data);
        return getInstance().sendMessage(msg);
    }

    /**
     * Clear cached data.
     *
     * @return clear msg result.
     */
    public static boolean clearData() {
        // After a clear, both a VIN and a state must arrive again before anything is saved.
        return getInstance().sendEmptyMessage(MSG_WHAT_CLEAR);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            // notification state
            case MSG_WHAT_DATA:
                if (msg != null && msg.obj != null && msg.obj instanceof DataObject) {
                    DataObject data = (DataObject) msg.obj;
                    // Any other DataObject changes neither field but still triggers a save
                    // attempt.
                    if (data instanceof VehicleID) {
                        vinCode = ((VehicleID) data).getId();
                    } else if (data instanceof CarVehicleState) {
                        mCarVehicleState = (CarVehicleState) data;
                    }
                    tryToSaveVehicleStateIntoDb();
                }
                break;
            case MSG_WHAT_CLEAR:
                // Dropping the VIN stops further saves until a VehicleID is posted again.
                vinCode = null;
                mCarVehicleState = null;
        }
    }

    /**
     * Check if problems data have been loaded and save them.
     */
    private void tryToSaveVehicleStateIntoDb() {
        // The two fields arrive in separate messages, and this check lets whichever comes second
        // trigger the save.
        if (vinCode == null || mCarVehicleState == null) {
            // data are not ready to be saved to DB
            return;
        }

        Application application = Application.getInstance();
        ContentResolver resolver = Application.getInstance().getContentResolver();
        // load remote id if possible
        Cursor cursor = resolver.query(
                DbProvider.SERVICE_CAR_PROBLEMS_CONTENT_URI,
                new String[]{"remote_id"},
                "vin_code = ? AND remote_id NOT NULL",
                new String[]{vinCode},
                null);
        // Taken from the first row that has a remote id, so the new rows keep the link after the
        // old ones are deleted; it is null when no such row exists.
        String remoteId = null;
        if (cursor != null && cursor.moveToFirst()) {
            remoteId = CursorUtils.getString(cursor, "remote_id", null);
        }
        CursorUtils.closeCursor(cursor);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // delete old notifications
        operations.add(ContentProviderOperation.newDelete(DbProvider.SERVICE_CAR_PROBLEMS_CONTENT_URI)
                .withSelection("vin_code = ?", new String[]{vinCode}).build());
        // One timestamp is shared by every row in this batch.
        long lastUpdate = System.currentTimeMillis();
        long entriesCount = 0;

        // store problems and warnings into Db
        if (mCarVehicleState.getEntries() != null && !mCarVehicleState.getEntries().isEmpty()) {
            for (CarVehicleState.Entry entry : mCarVehicleState.getEntries()) {

                // only accepted entries are stored
                if (CarProblemsUtil.isAcceptedEntry(entry)) {
                    CarVehicleStateEntity entity = createEntity(lastUpdate, remoteId, entry);
                    operations.add(
                            ContentProviderOperation.newInsert(DbProvider.SERVICE_CAR_PROBLEMS_CONTENT_URI).withValues(entity.getContentValues()).build());
                    entriesCount++;
                    // One analytics event is sent for each stored entry, tagged with its warn ID
                    // as an int.
                    EventNames.tagEvent(application.getApplicationContext(), "Car problem", "Car problem occurred", String.valueOf((int) entry.getWarnID()));
                }
            }
        }

        // add any entity if there are no problems
        if (entriesCount == 0) {
            // The null entry yields a row with no warn ID or dynamic value, so the VIN still has a
            // row that carries lastUpdate and the remote id.
            CarVehicleStateEntity entity = createEntity(lastUpdate, remoteId, null);
            operations.add(
                    ContentProviderOperation.newInsert(DbProvider.SERVICE_CAR_PROBLEMS_CONTENT_URI).withValues(entity.getContentValues()).build());
        }
        try {
            // The delete and the inserts are sent to the provider as one batch.
            ContentProviderResult[] results = resolver.applyBatch("cz.quatano.addon.content.mycar", operations);

            if (results.length == 0) {
                throw new SQLException("Something went wrong - transaction rollback");
            }
            // reset the state after a successful save
            mCarVehicleState = null;
        } catch (RemoteException | OperationApplicationException | SQLException ex) {
            // On failure the state is kept, so the next DATA message tries the same save again.
            application.onError(
                    ex, "Could not save warnings for vehicle VIN: %s", vinCode);
        }
        // The sync starts after every attempt that passes the readiness check, whether the save
        // succeeded or failed.
        new Thread(() -> {
            new CarSyncJob().synchronize(Application.getInstance(), true);
        }).start();
    }

    /**
     * The VIN comes from the handler field. With a null entry, both the warn ID and the dynamic
     * value are null.
     */
    private CarVehicleStateEntity createEntity(long lastUpdate, @Nullable String remoteId, @Nullable CarVehicleState.Entry entry) {
        CarVehicleStateEntity entity = new CarVehicleStateEntity();
        entity.setVinCode(vinCode);
        entity.setWarnID(entry != null ? (long) entry.getWarnID() : null);
        entity.setDynamicValue(entry != null ? entry.getDynamicValue() : null);
        entity.setLastUpdate(lastUpdate);
        entity.setRemoteId(remoteId);
        return entity;
    }
}
