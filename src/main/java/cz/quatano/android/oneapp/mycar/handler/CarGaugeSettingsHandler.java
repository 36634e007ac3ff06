/*
 * Keeps the left and right gauge choices for a vehicle on one background thread, stores them per
 * VIN through the content provider, and pushes the current model to registered callbacks. Callers
 * post messages that handleMessage runs in order on that thread. Those messages carry data, a
 * vehicle connection, a clear or a request for defaults. Gauges posted before a VIN is known are
 * kept in memory and on a stack, then written when a vehicle connects that has no stored rows.
 * Loading for a VIN reads its rows, or falls back to fuel level and oil temperature, which are
 * posted back as data and so saved.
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

import cz.quatano.android.oneapp.addonlib.mib.data.VehicleID;
import cz.quatano.android.oneapp.mycar.Application;
import cz.quatano.android.oneapp.mycar.db.CarGaugeSettingsEntity;
import cz.quatano.android.oneapp.mycar.db.DbProvider;
import cz.quatano.android.oneapp.mycar.model.EGaugeType;
import cz.quatano.android.oneapp.mycar.model.EGaugeViewPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The singleton handler; its model, callback list and pending stack are changed inside
 * handleMessage on the handler thread, and registerCallback also touches the model from the
 * caller's thread.
 */
public class CarGaugeSettingsHandler extends Handler {

    /**
     * Message what codes: DATA carries a GaugeSettingsHandlerModel and VEHICLE_CONNECTED a
     * VehicleID, while CLEAR and LOAD_DEFAULT carry no object.
     */
    public static final int MSG_WHAT_DATA = 0;
    public static final int MSG_WHAT_CLEAR = 1;
    public static final int MSG_WHAT_VEHICLE_CONNECTED = 2;

    public static final int MSG_LOAD_DEFAULT = 3;

    private static final String HANDLER_THREAD_NAME = "carGaugeHander";
    /**
     * Shared looper thread, started on first use and started again if it has died.
     */
    private static HandlerThread sHandlerThread;
    /**
     * Created lazily by getInstance and bound to the looper of the thread that is alive at that
     * moment.
     */
    private static CarGaugeSettingsHandler sInstance;

    /**
     * A copy-on-write list lets the notify loops on the handler thread iterate over a snapshot
     * while other threads register or unregister.
     */
    private List<GaugeSettingsHandlerCallback> callbacks = new CopyOnWriteArrayList<>();


    /**
     * Gauges posted while no valid VIN is known; they wait here until a vehicle connects.
     */
    private Stack<CarGaugeSettingsEntity> signalStack = new Stack<>();

    /**
     * Current model; it is null after a clear until registerCallback, a connection or a load
     * creates it again.
     */
    private GaugeSettingsHandlerModel gaugesModel = new GaugeSettingsHandlerModel();

    private CarGaugeSettingsHandler(){
        // getHandlerThread starts the thread before getLooper is called, and getLooper waits until
        // that thread's looper exists.
        super(getHandlerThread().getLooper());
    }

    public static CarGaugeSettingsHandler getInstance() {

        if(sInstance == null){
            sInstance = new CarGaugeSettingsHandler();
        }
        return sInstance;
    }

    private static HandlerThread getHandlerThread() {
        // A fresh thread serves only handlers built after it; an instance that already exists
        // keeps its old looper.
        if (sHandlerThread == null || !sHandlerThread.isAlive()) {
            sHandlerThread = new HandlerThread(HANDLER_THREAD_NAME);
            sHandlerThread.start();
        }
        return sHandlerThread;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case MSG_WHAT_DATA:
                if (msg != null && msg.obj != null && msg.obj instanceof GaugeSettingsHandlerModel) {
                    GaugeSettingsHandlerModel data = (GaugeSettingsHandlerModel) msg.obj;
                    // With a real VIN, each non-null gauge replaces the row for that VIN and
                    // position, and the reload then notifies callbacks with what the database
                    // holds.
                    if (data.isVinCodeValid()) {
                        // take all data from view and save it to Db
                        if (data.getLeftGauge() != null) {
                            saveGaugeSettingEntity(data.getVinCode(), data.getLeftGauge());
                        }

                        if (data.getRightGauge() != null) {
                            saveGaugeSettingEntity(data.getVinCode(), data.getRightGauge());
                        }
                        // ask by vin code to DB to obtain saved data
                        loadGaugeSettings(data.getVinCode());
                    } else {
                        // we do not have vinCode, so RAM only
                        this.gaugesModel = data;

                        if (this.gaugesModel.getLeftGauge() != null) {
                            // Entries pile up across posts and can include several for the same
                            // position. They are popped at connect time and inserted in pushing
                            // order, so the most recently pushed one is inserted last and wins.
                            this.signalStack.add(data.getLeftGauge());
                        }

                        if (this.gaugesModel.getRightGauge() != null) {
                            this.signalStack.add(data.getRightGauge());
                        }

                        // Without a VIN, callbacks get the posted model itself, because nothing is
                        // stored yet.
                        if (callbacks != null && !callbacks.isEmpty()) {
                            for (GaugeSettingsHandlerCallback callback : callbacks) {
                                callback.onGaugeSettingsLoaded(data);
                            }
                        }
                    }
                }
                break;
            case MSG_WHAT_CLEAR:
                // Also drops every registered callback, so listeners must register again after a
                // clear. The model is recreated by registerCallback, on the next vehicle
                // connection or when gauges are loaded for a VIN.
                this.gaugesModel = null;
                callbacks.clear();
                signalStack.clear();
                break;
            case MSG_WHAT_VEHICLE_CONNECTED:
                // Needed after a clear, because the VIN comparison below dereferences the model.
                if(this.gaugesModel == null){
                    this.gaugesModel = new GaugeSettingsHandlerModel();
                }
                if (msg != null && msg.obj != null && msg.obj instanceof VehicleID) {
                    VehicleID vehicleID = (VehicleID) msg.obj;
                    // Decides whether the pending stack may be written: stored rows for this VIN
                    // take precedence over gauges picked before the connection.
                    boolean existsSettings = existsSettings(vehicleID.getId());
                    // save signal stack first
                    if(!existsSettings && !signalStack.isEmpty()){
                        List<CarGaugeSettingsEntity> gaugesToSave = new ArrayList<>();
                        while (!signalStack.isEmpty()) {
                            CarGaugeSettingsEntity popData = signalStack.pop();
                            // Each pending gauge takes on the connected vehicle's VIN so that the
                            // inserted row belongs to it.
                            popData.setVinCode(vehicleID.getId());
                            // Inserting at index 0 reverses the pop order: pushes L1, R1, L2 pop
                            // as L2, R1, L1 and end up as the list [L1, R1, L2].
                            gaugesToSave.add(0, popData);

                        }
                        // The batch first deletes rows for this VIN, which are none here since
                        // existsSettings was false, and then inserts the list.
                        saveGaugeSettingEntities(vehicleID.getId(), gaugesToSave);

                    }

                    // settings already stored in DB, unsaved signal stack is dropped
                    if(existsSettings && !signalStack.isEmpty()){
                        signalStack.clear();
                    }

                    // A new model still has the UNKNOWN VIN, so the first connection always
                    // reloads; connecting the same VIN again keeps the model as it is.
                    if(!this.gaugesModel.getVinCode().equals(vehicleID.getId())) {
                        loadGaugeSettings(vehicleID.getId());
                    }
                }
                break;
            case MSG_LOAD_DEFAULT:
                loadDefaultGauges();
                break;
        }
    }


    /**
     * Runs on the caller's thread and hands the new listener the current model at once; after a
     * clear this is an empty model with UNKNOWN VIN and null gauges.
     */
    public void registerCallback(GaugeSettingsHandlerCallback callback){
        this.callbacks.add(callback);
        if(this.gaugesModel == null){
            this.gaugesModel = new GaugeSettingsHandlerModel();
        }
        callback.onGaugeSettingsLoaded(this.gaugesModel);
    }

    public void unregisterCallback(GaugeSettingsHandlerCallback callback){
        this.callbacks.remove(callback);
    }

    /**
     * Sets the model's VIN first, then fills the gauge slots from the rows for that VIN. It
     * returns true when rows were found and callbacks were notified. It returns false when there
     * were none; then defaults are posted, saved on the next DATA message and reloaded, and that
     * second pass notifies callbacks.
     */
    private boolean loadGaugeSettings(String vinCode){

        if(this.gaugesModel == null){
            this.gaugesModel = new GaugeSettingsHandlerModel();
        }
        gaugesModel.setVinCode(vinCode);

        Cursor cursor = Application.getInstance().getContentResolver().query(
                DbProvider.GAUGE_CAR_SETTINGS_CONTENT_URI,
                null,
                "vin_code = ?",
                new String[] {vinCode},null);
        // moveToFirst is false for an empty result, so a VIN without rows takes the default
        // branch.
        if(cursor != null && cursor.moveToFirst()){

            while(!cursor.isAfterLast()){
                CarGaugeSettingsEntity entity = new CarGaugeSettingsEntity(cursor);
                // A later row for the same position overwrites an earlier one, and rows whose
                // position is neither LEFT nor RIGHT are skipped. A position with no row keeps
                // whatever the model held before.
                switch (entity.getPosition()){
                    case LEFT:
                        gaugesModel.setLeftGauge(entity);
                        break;
                    case RIGHT:
                        gaugesModel.setRightGauge(entity);
                }
                cursor.moveToNext();
            }
            cursor.close();

            if(this.callbacks != null && !this.callbacks.isEmpty()){
                for(GaugeSettingsHandlerCallback callback : this.callbacks){
                    callback.onGaugeSettingsLoaded(this.gaugesModel);
                }
            }
            return true;
        }else{
            if (cursor != null) {
                cursor.close();
            }
            this.gaugesModel.setLeftGauge(createGaugeSettingsEntity(EGaugeType.FUEL_LEVEL, EGaugeViewPosition.LEFT, vinCode));
            this.gaugesModel.setRightGauge(createGaugeSettingsEntity(EGaugeType.OIL_TEMPERATURE, EGaugeViewPosition.RIGHT, vinCode));
            // Queued rather than saved directly, so the save happens after the current message has
            // finished.
            postData(this.gaugesModel);
            return false;
        }
    }

    /**
     * The new model keeps the UNKNOWN VIN, so the posted defaults take the no-VIN branch: they are
     * held in memory, pushed onto the pending stack and sent to callbacks.
     */
    private void loadDefaultGauges(){
        this.gaugesModel = new GaugeSettingsHandlerModel();
        this.gaugesModel.setLeftGauge(createGaugeSettingsEntity(EGaugeType.FUEL_LEVEL, EGaugeViewPosition.LEFT, gaugesModel.getVinCode()));
        this.gaugesModel.setRightGauge(createGaugeSettingsEntity(EGaugeType.OIL_TEMPERATURE, EGaugeViewPosition.RIGHT, gaugesModel.getVinCode()));
        postData(this.gaugesModel);
    }

    /**
     * Replaces one position's row with two separate provider calls. The delete matches the vinCode
     * argument, while the inserted row takes all its values, VIN included, from the entity.
     */
    private void saveGaugeSettingEntity(String vinCode, CarGaugeSettingsEntity data){
        ContentResolver resolver = Application.getInstance().getContentResolver();
        // delete it
        resolver.delete(DbProvider.GAUGE_CAR_SETTINGS_CONTENT_URI,
                "vin_code= ? AND position= ?",
                new String[]{
                    vinCode, data.getPosition().getValue()
                });
        // and insert again
        resolver.insert(DbProvider.GAUGE_CAR_SETTINGS_CONTENT_URI, data.getContentValues());
    }

    /**
     * Sends the delete of every row for the VIN and the inserts as one applyBatch call. A null or
     * empty list returns without touching the database.
     */
    private void saveGaugeSettingEntities(@NonNull String vinCode, @NonNull List<CarGaugeSettingsEntity> data){
        if(data == null || data.isEmpty()){
            return;
        }
        ContentResolver resolver = Application.getInstance().getContentResolver();
        // delete it
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(DbProvider.GAUGE_CAR_SETTINGS_CONTENT_URI)
                .withSelection("vin_code = ?", new String[]{vinCode}).build());

        for(CarGaugeSettingsEntity entity :  data){
            operations.add(ContentProviderOperation.newInsert(DbProvider.GAUGE_CAR_SETTINGS_CONTENT_URI).withValues(entity.getContentValues()).build());
        }
        try {
            ContentProviderResult[] results = resolver.applyBatch("cz.quatano.addon.content.mycar", operations);
            // An empty result array is treated as a failed batch and goes through the same error
            // path as the thrown exceptions.
            if (results.length == 0) {
                throw new SQLException("Something went wrong - transaction rollback");
            }
        } catch (RemoteException | OperationApplicationException | SQLException ex) {
            // Errors are reported to the application and not rethrown, so the message loop carries
            // on.
            Application.getInstance().onError(
                    ex, "Could not save warnings for vehicle VIN: %s", vinCode);
        }
    }

    /**
     * Static entry point that queues a model as a DATA message on the singleton; it returns
     * whether the message was enqueued.
     */
    public static boolean postData(@NonNull GaugeSettingsHandlerModel data) {
        Message msg = getInstance().obtainMessage(MSG_WHAT_DATA, data);
        return getInstance().sendMessage(msg);
    }

    /**
     * Announces a connected vehicle; the matching of the pending stack and the reload happen later
     * on the handler thread.
     */
    public boolean postData(@NonNull VehicleID vehicleID){
        Message msg = this.obtainMessage(MSG_WHAT_VEHICLE_CONNECTED, vehicleID);
        return this.sendMessage(msg);
    }

    public boolean clearData() {
        return sendEmptyMessage(MSG_WHAT_CLEAR);
    }

    /**
     * Builds an unsaved entity; the caller decides whether it ends up in memory or in the
     * database.
     */
    private CarGaugeSettingsEntity createGaugeSettingsEntity(EGaugeType gaugeType, EGaugeViewPosition position, String vinCode){
        CarGaugeSettingsEntity settings = new CarGaugeSettingsEntity();
        settings.setVinCode(vinCode);
        settings.setGaugeId(gaugeType);
        settings.setPosition(position);
        return settings;
    }

    public boolean loadDefaultSettings(){
        return sendEmptyMessage(MSG_LOAD_DEFAULT);
    }

    /**
     * Counts rows for the VIN with a count(*) projection. The count is read from column 0, and the
     * result is true only when it is above zero. A null or empty cursor gives false.
     */
    private boolean existsSettings(String vinCode){
        ContentResolver resolver = Application.getInstance().getContentResolver();
        Cursor cursor = resolver.query(DbProvider.GAUGE_CAR_SETTINGS_CONTENT_URI, new String[]{"count(*) AS count"},
                "vin_code = ?",
                new String[]{vinCode},
                null);
        boolean exists = false;
        if (cursor != null && cursor.moveToFirst()) {
            int result = cursor.getInt(0);
            exists = !(result <= 0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return exists;
    }


    /**
     * Called on the handler thread for loads and posts, and on the caller's thread from
     * registerCallback.
     */
    public interface GaugeSettingsHandlerCallback {
        void onGaugeSettingsLoaded(@NonNull GaugeSettingsHandlerModel data);
    }
}
