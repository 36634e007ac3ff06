/*
 * Keeps the gauge chosen for the sport screen per vehicle VIN in a content provider, and hands the
 * current choice to registered callbacks. All work runs on one background HandlerThread: the
 * static postData, the instance postData, clearData and loadDefaultSettings only queue messages,
 * and handleMessage processes them in order. A gauge picked before the VIN is known is held in
 * signalStack and written under the VIN once MSG_WHAT_VEHICLE_CONNECTED arrives, unless that
 * vehicle already has stored settings. The shared gaugesModel holds the VIN and gauge last loaded.
 */
package cz.quatano.android.oneapp.addon.drive.activity.auto.handler.gauge.auto;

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

import cz.quatano.android.oneapp.addon.drive.Application;
import cz.quatano.android.oneapp.addon.drive.db.SportGaugeSettingsEntity;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleID;
import cz.quatano.android.oneapp.mycar.model.EGaugeType;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

public class AutoGaugeSettingsHandler extends Handler {
    private static final String HANDLER_THREAD_NAME = "autoGaugeHander";

    public static final int MSG_WHAT_DATA = 0;
    public static final int MSG_WHAT_CLEAR = 1;
    public static final int MSG_WHAT_VEHICLE_CONNECTED = 2;
    public static final int MSG_LOAD_DEFAULT = 3;


    private static HandlerThread sHandlerThread;
    private static AutoGaugeSettingsHandler sInstance;

    private AutoSettingsHandlerModel gaugesModel;

    /**
     * Creates and starts a new thread when none exists or the previous one has stopped, so the
     * looper handed to the constructor belongs to a running thread.
     */
    private static HandlerThread getHandlerThread() {
        if ( sHandlerThread == null || !sHandlerThread.isAlive() ) {
            sHandlerThread = new HandlerThread( HANDLER_THREAD_NAME );
            sHandlerThread.start();
        }
        return sHandlerThread;
    }

    /**
     * Lazily creates the single handler; every message it receives runs on the shared background
     * thread.
     */
    public static AutoGaugeSettingsHandler getInstance() {

        if ( sInstance == null ) {
            sInstance = new AutoGaugeSettingsHandler();
        }
        return sInstance;
    }

    private List<GaugeSettingsHandlerCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Gauge entities received while the VIN was unknown, waiting to be saved once a vehicle
     * connects.
     */
    private Stack<SportGaugeSettingsEntity> signalStack = new Stack<>();

    private AutoGaugeSettingsHandler() {
        super( getHandlerThread().getLooper() );
        gaugesModel = new AutoSettingsHandlerModel();

    }

    @Override
    public void handleMessage( Message msg ) {
        super.handleMessage( msg );
        switch( msg.what ) {
            case MSG_WHAT_DATA:
                if( msg.obj != null && msg.obj instanceof AutoSettingsHandlerModel ) {
                    AutoSettingsHandlerModel model = ( AutoSettingsHandlerModel ) msg.obj;
                    // With a real VIN the entity replaces that vehicle's stored row, then is read
                    // back, which notifies callbacks from loadGaugeSettings.
                    if ( model.isVinCodeValid() ) {
                        saveGaugeSettingEntity( model.getVinCode(), model.getGaugeEntity() );
                        loadGaugeSettings( model.getVinCode() );
                    } else {
                        // Without a VIN the model is kept in memory only and the entity is queued
                        // for later saving.
                        this.gaugesModel = model;
                        if ( gaugesModel.getGaugeEntity() != null ) {
                            signalStack.add( model.getGaugeEntity() );
                        }
                        if ( callbacks != null && !callbacks.isEmpty() ) {
                            for ( GaugeSettingsHandlerCallback item : callbacks ) {
                                item.onGaugeSettingsLoaded( model );
                            }
                        }
                    }
                }
                break;
            // Drops the model, all callbacks and all pending entities, so listeners must register
            // again afterwards.
            case MSG_WHAT_CLEAR:
                gaugesModel = null;
                callbacks.clear();
                signalStack.clear();
                break;
            case MSG_WHAT_VEHICLE_CONNECTED:
                if ( gaugesModel == null ) {
                    gaugesModel = new AutoSettingsHandlerModel();
                }
                if ( msg.obj != null && msg.obj instanceof VehicleID ) {
                    VehicleID vehicleID = ( VehicleID ) msg.obj;
                    boolean exists = existsSettings( vehicleID.getId() );
                    if ( !exists && !signalStack.isEmpty() ) {
                        List<SportGaugeSettingsEntity> items = new ArrayList<>();
                        // Popping reverses the stack and inserting at index 0 reverses it again,
                        // so the list keeps push order; pushes A, B give the list A, B.
                        while ( !signalStack.isEmpty() ) {
                            SportGaugeSettingsEntity entity = signalStack.pop();
                            entity.setVinCode( vehicleID.getId() );
                            items.add( 0, entity );
                        }
                        saveGaugeSettingEntities( vehicleID.getId(), items );
                    }
                    // Stored settings for this vehicle take priority, so entities picked before it
                    // connected are discarded.
                    if ( exists && !signalStack.isEmpty() ) {
                        signalStack.clear();
                    }
                    // gaugesModel starts with the UNKNOWN VIN, so the first connected vehicle
                    // always loads; a repeat of the same VIN skips the query.
                    if ( !gaugesModel.getVinCode().equals( vehicleID.getId() ) ) {
                        loadGaugeSettings( vehicleID.getId() );
                    }
                }
                break;

            case MSG_LOAD_DEFAULT:
                loadDefaultGauges();
                break;
        }
    }

    /**
     * The new callback is invoked at once, on the calling thread, with the current model, creating
     * an empty one if none exists yet.
     */
    public void registerCallback( GaugeSettingsHandlerCallback callback ) {
        callbacks.add( callback );
        if ( gaugesModel == null ) {
            gaugesModel = new AutoSettingsHandlerModel();
        }
        callback.onGaugeSettingsLoaded( gaugesModel );
    }

    public void unregisterCallback( GaugeSettingsHandlerCallback callback ) {
        callbacks.remove( callback );
    }

    /**
     * Returns true when stored rows exist for the VIN. With several rows the loop leaves the last
     * one in the model. With none, an oil temperature default is posted as data; for a valid VIN
     * that message saves it and reloads, so the second call finds the row and notifies callbacks.
     */
    private boolean loadGaugeSettings( String vinCode ) {
        if ( gaugesModel == null ) {
            gaugesModel = new AutoSettingsHandlerModel();
        }
        gaugesModel.setVinCode( vinCode );
        ContentResolver cr = Application.getInstance().getContentResolver();
        Cursor cursor = cr.query( SportGaugeSettingsEntity.CONTENT_URI, null, "vin_code = ?", new String[]{ vinCode }, null );
        if ( cursor != null && cursor.moveToFirst() ) {
            while ( !cursor.isAfterLast() ) {
                gaugesModel.setGaugeEntity( new SportGaugeSettingsEntity( cursor ) );
                cursor.moveToNext();
            }
            cursor.close();
            if ( callbacks != null && !callbacks.isEmpty() ) {
                for ( GaugeSettingsHandlerCallback item : callbacks ) {
                    item.onGaugeSettingsLoaded( gaugesModel );
                }
            }
            return true;
        } else {
            if ( cursor != null ) {
                cursor.close();
            }
            gaugesModel.setGaugeEntity( createGaugeSettingsEntity( EGaugeType.OIL_TEMPERATURE, vinCode ) );
            postData( gaugesModel );
            return false;
        }
    }

    private void loadDefaultGauges() {
        // The new model keeps its UNKNOWN VIN, so the posted default goes through the no-VIN path
        // of handleMessage: callbacks get it and it is queued in signalStack.
        gaugesModel = new AutoSettingsHandlerModel();
        gaugesModel.setGaugeEntity( createGaugeSettingsEntity( EGaugeType.OIL_TEMPERATURE, gaugesModel.getVinCode() ) );
        postData( gaugesModel );
    }

    private void saveGaugeSettingEntity( String vinCode, SportGaugeSettingsEntity entity ) {
        ContentResolver cr = Application.getInstance().getContentResolver();
        // Deleting first keeps at most one row per VIN for this insert.
        cr.delete( SportGaugeSettingsEntity.CONTENT_URI, "vin_code= ?", new String[]{ vinCode } );
        cr.insert( SportGaugeSettingsEntity.CONTENT_URI, entity.getContentValues() );
    }

    private void saveGaugeSettingEntities( @NonNull String vinCode, @NonNull List<SportGaugeSettingsEntity> items ) {
        if ( items == null || items.isEmpty() ) {
            return;
        }
        ContentResolver cr = Application.getInstance().getContentResolver();
        ArrayList<ContentProviderOperation> actions = new ArrayList<>();
        // The delete comes first in the batch, so the inserts replace any earlier rows for the VIN
        // instead of adding to them.
        actions.add( ContentProviderOperation.newDelete( SportGaugeSettingsEntity.CONTENT_URI )
                .withSelection( "vin_code = ?", new String[]{ vinCode } )
                .build() );
        for ( SportGaugeSettingsEntity item : items ) {
            actions.add( ContentProviderOperation.newInsert( SportGaugeSettingsEntity.CONTENT_URI )
                    .withValues( item.getContentValues() )
                    .build()
            );
        }
        try {
            ContentProviderResult[] result = cr.applyBatch( "cz.quatano.addon.content.drive", actions );
            // An empty result array is turned into an exception, so it is reported through the
            // same onError path as provider failures.
            if ( result.length == 0 ) {
                throw new SQLException( "Something went wrong - transaction rollback" );
            }
        } catch (RemoteException | OperationApplicationException | SQLException ex ) {
            Application.getInstance().onError( ex, "Could not save warnings for vehicle VIN: %s", vinCode );
        }
    }


    /**
     * Static so code without the instance can queue data; it goes through getInstance, which
     * creates the handler on first use.
     */
    public static boolean postData( @NonNull AutoSettingsHandlerModel model ) {
        Message msg = getInstance().obtainMessage( MSG_WHAT_DATA, model );
        return getInstance().sendMessage( msg );
    }

    public boolean postData( @NonNull VehicleID vehicleID ) {
        return sendMessage( obtainMessage( MSG_WHAT_VEHICLE_CONNECTED, vehicleID ) );
    }

    public boolean clearData() {
        return sendEmptyMessage( MSG_WHAT_CLEAR );
    }


    public interface GaugeSettingsHandlerCallback {
        void onGaugeSettingsLoaded( @NonNull AutoSettingsHandlerModel model );
    }

    private SportGaugeSettingsEntity createGaugeSettingsEntity( EGaugeType gaugeType, String vinCode ) {
        SportGaugeSettingsEntity entity = new SportGaugeSettingsEntity();
        entity.setVinCode( vinCode );
        entity.setGaugeId( gaugeType );
        return entity;
    }

    public boolean loadDefaultSettings() {
        return sendEmptyMessage( MSG_LOAD_DEFAULT );
    }

    private boolean existsSettings( String vinCode ) {
        boolean ret = false;
        final ContentResolver cr = Application.getInstance().getContentResolver();
        // Asks only for a row count, so no entity is built just to test presence.
        final Cursor cursor = cr.query( SportGaugeSettingsEntity.CONTENT_URI, new String[]{ "count(*) AS count" },
                "vin_code = ?",
                new String[]{ vinCode },
                null
        );

        if ( cursor != null && cursor.moveToFirst() ) {
            // A missing cursor or empty result leaves ret false, so the VIN is treated as having
            // no settings.
            ret = cursor.getInt( 0 ) > 0;
        }
        if ( cursor != null ) {
            cursor.close();
        }
        return ret;
    }
}
