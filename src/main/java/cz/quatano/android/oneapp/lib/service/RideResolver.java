/*
 * Tracks whether a car ride is started, paused or ended, using vehicle id and engine speed data
 * from the MIB client, and publishes each result on RideStatusBus. Most work is handed to
 * runOnLooper on one background looper that every resolver shares. Data arrives through compute
 * and connection changes through onStateChanged, and both end in resolveRideState. That method
 * compares the time since the last moving engine-speed sample against a 10-minute pause limit and
 * a 2-hour end limit. The state, connection flag and activity time are saved to preferences, and
 * alarms are set to re-check the state when a limit would be crossed.
 */
package cz.quatano.android.oneapp.lib.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.computer.Computer;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleID;
import cz.quatano.android.oneapp.lib.mib.AddonMibClientImpl;
import cz.quatano.android.oneapp.lib.rx.RideStatus;
import cz.quatano.android.oneapp.lib.rx.RideStatusBus;
import cz.quatano.android.oneapp.lib.utils.AlarmUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;

import timber.log.Timber;

public class RideResolver extends Computer implements ClientStateListener {

    /**
     * After one minute the CONTINUE alarm fires for a restart question that is still showing.
     */
    public static final long HIDE_QUESTION_AFTER_MS = 60 * 1000L;
    /**
     * A started ride becomes paused after this much idle time, counted from the last moving
     * engine-speed sample.
     */
    private static final long PAUSE_INACTIVITY_LIMIT_MS = 10 * 60 * 1000;
    /**
     * A started or paused ride ends after this much idle time.
     */
    private static final long END_INACTIVITY_LIMIT_MS = 2 * 60 * 60 * 1000;
    private static final String RIDE_RESOLVER_NAME = "cz.quatano.android.oneapp.lib.RideResolver";
    /**
     * Created on first use by getResolverLooper and shared by every RideResolver in the process.
     */
    private static Looper sResolverLooper;
    private static final String SP_RIDE_STATE = "rideState";
    private static final String SP_MIB_CONNECTED = "mibConnected";
    private static final String SP_LAST_RIDE_ACTIVITY = "lastRideActivityTime";
    private AddonMibClientImpl mAddonMibClient;
    private RideStatus.State mRideState;
    private boolean mMibConnected;
    /**
     * Timestamp of the newest engine-speed sample whose speed was above zero; all idle times are
     * measured from it.
     */
    private long mLastRideActivity;

    /**
     * Set when the EngineSpeed listener is added after a VehicleID arrives, and reset in
     * onReleaseMib so the listener is added again after a reconnect.
     */
    private boolean mEngineSpeedListening = false;

    /**
     * Registers for connection changes and then resolves at once, so a persisted STARTED or PAUSED
     * state is checked against the current time.
     */
    public RideResolver(Context context){
        super(context.getApplicationContext(), getResolverLooper(), RIDE_RESOLVER_NAME);
        getAddonMibClient().addClientStateListener(this);
        resolveRideState(System.currentTimeMillis());
    }

    /**
     * Starts a HandlerThread on the first call and returns the same looper on later calls.
     */
    private static Looper getResolverLooper(){
        if (sResolverLooper == null){
            HandlerThread thread = new HandlerThread(RIDE_RESOLVER_NAME);
            thread.start();
            sResolverLooper = thread.getLooper();
        }
        return sResolverLooper;
    }

    private AddonMibClientImpl getAddonMibClient() {
        if (mAddonMibClient == null) {
            mAddonMibClient = AddonMibClientImpl.getInstance(mContext);
        }
        return mAddonMibClient;
    }

    /**
     * A missing or unparseable state name calls clear. A missing activity time defaults to now, so
     * restored data does not count as long idle.
     */
    @Override
    protected void onReloadPersistent(SharedPreferences prefs) {
        super.onReloadPersistent(prefs);
        String state = prefs.getString(SP_RIDE_STATE, null);
        mMibConnected = prefs.getBoolean(SP_MIB_CONNECTED, false);
        mLastRideActivity = prefs.getLong(SP_LAST_RIDE_ACTIVITY, System.currentTimeMillis());
        if (state != null) {
            try {
                mRideState = RideStatus.State.valueOf(state);
            } catch (Exception e) {
                // Collects the raw stored values so the log shows what the corrupt preferences
                // held.
                Object[] data = {state, mMibConnected, DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format(new Date(mLastRideActivity))};
                Timber.e(e, "Corrupted RideResolver data\nride state: %s\nmib connected: %s\nlast change: %s", data);
                clear();
            }
        } else {
            clear();
        }
    }

    @Override
    protected void onSavePersistent(SharedPreferences.Editor editor) {
        super.onSavePersistent(editor);
        // A null state is removed rather than written, so the next reload takes the clear path.
        if (mRideState != null) {
            editor.putString(SP_RIDE_STATE, mRideState.name());
        } else {
            editor.remove(SP_RIDE_STATE);
        }
        editor.putBoolean(SP_MIB_CONNECTED, mMibConnected);
        editor.putLong(SP_LAST_RIDE_ACTIVITY, mLastRideActivity);
    }

    @NonNull
    @Override
    protected Class<? extends DataObject>[] getComputerSourceDataObjects() {
        return new Class[]{VehicleID.class};
    }

    @Override
    protected void onReleaseMib(MibClient client) {
        super.onReleaseMib(client);
        mEngineSpeedListening = false;
    }

    @Override
    protected void onFillIn(ContentValues cv) {
        // Empty, no need to fill-in
    }

    @Override
    protected void onClear(SharedPreferences.Editor editor) {
        super.onClear(editor);
        // A cleared resolver starts ENDED, with the activity time set to now.
        mRideState = RideStatus.State.ENDED;
        mLastRideActivity = System.currentTimeMillis();
        if (mMibConnected) {
            // re-register the state listener after resetting the connection flag
            getAddonMibClient().releaseClientStateListener(this);
            mMibConnected = false;
            getAddonMibClient().addClientStateListener(this);
        }
    }

    @Override
    protected void compute(Hashtable<String, DataObject> cache, @NonNull DataObject addedObject) {
        DataObject vinObject = cache.get(VehicleID.class.getName());
        DataObject speedObject = cache.get(EngineSpeed.class.getName());
        if (addedObject instanceof VehicleID) {
            // The flag keeps repeated VehicleID updates from adding the EngineSpeed listener more
            // than once.
            if (!mEngineSpeedListening) {
                mAddonMibClient.addDataListener(this, EngineSpeed.class);
                mEngineSpeedListening = true;
            }
            VehicleID vehicleID = (VehicleID) addedObject;
            if (vinObject != null) {
                String id = vehicleID.getId();
                String oldId = ((VehicleID) vinObject).getId();
                // A different id means a different car, so the running ride is ended instead of
                // continued.
                if (!id.equals(oldId)) {
                    mRideState = RideStatus.State.ENDED;
                    stopRideAndClear();
                    if (speedObject != null && speedObject.getUpdatedAtTimestamp() >= vehicleID.getUpdatedAtTimestamp()) {
                        // keep a speed update that is not older than the new vehicle id
                        cache.put(EngineSpeed.class.getName(), speedObject);
                    }
                }
            }
            cache.put(VehicleID.class.getName(), vehicleID);
        } else if (addedObject instanceof EngineSpeed) {
            EngineSpeed engineSpeed = (EngineSpeed) addedObject;
            cache.put(EngineSpeed.class.getName(), engineSpeed);
        }
        resolveRideState(addedObject.getUpdatedAtTimestamp());
    }

    @Override
    public void onStateChanged(ClientState clientState) {
        runOnLooper(() -> {
            switch (clientState.state) {
                case CONNECTED:
                case CONNECTION_UNSTABLE:
                    mMibConnected = true;
                    registerMib(getAddonMibClient());
                    break;
                case DISCONNECTED:
                case DISCOVERING:
                case CONNECTING:
                    releaseMib(getAddonMibClient());
                    mMibConnected = false;
                    break;
            }
            resolveRideState(clientState.updatedAt);
        }, false);
    }

    /**
     * Publishes ENDED with the current vehicle id and last activity time before clear resets them.
     */
    private void stopRideAndClear() {
        runOnLooper(() -> {
            cancelAllAlarms();
            DataObject vehicleID = mObjects.get(VehicleID.class.getName());
            RideStatusBus.getInstance().notify(new RideStatus(RideStatus.State.ENDED, vehicleID != null ? ((VehicleID)vehicleID).getId() : null, mLastRideActivity));
            clear();
        }, false);
    }

    /**
     * With no cached vehicle id, the ride is forced to ENDED, its alarms are cancelled and the
     * published id is null.
     */
    private void sendCurrentState(){
        runOnLooper(() -> {
            DataObject vehicleID = mObjects.get(VehicleID.class.getName());
            if (vehicleID == null){
                cancelAllAlarms();
                mRideState = RideStatus.State.ENDED;
            }
            RideStatusBus.getInstance().notify(new RideStatus(mRideState, vehicleID != null ? ((VehicleID)vehicleID).getId() : null, mLastRideActivity));
        }, false);
    }

    /**
     * The ride is ENDED unless both a vehicle id and an engine speed are cached. Otherwise idle
     * time at updateTimeMillis decides: 2 hours or more ends the ride and 10 minutes or more
     * pauses it, though an ended ride stays ended. Below 10 minutes, a connected MIB starts the
     * ride and a disconnected one pauses a started ride.
     */
    private void resolveRideState(long updateTimeMillis) {
        runOnLooper(() -> {
            EngineSpeed engineSpeed;
            DataObject vehicleID = mObjects.get(VehicleID.class.getName());
            if (vehicleID == null || (engineSpeed = (EngineSpeed) mObjects.get(EngineSpeed.class.getName())) == null) {
                mRideState = RideStatus.State.ENDED;
            } else {
                // Measured before the activity time moves forward, so it still shows how long a
                // paused ride sat idle before this new movement.
                long idleNow = updateTimeMillis - mLastRideActivity;
                if (engineSpeed.getSpeed() > 0 && mLastRideActivity < engineSpeed.getUpdatedAtTimestamp()) {
                    mLastRideActivity = engineSpeed.getUpdatedAtTimestamp();
                    // New movement makes the pending check stale; the alarm is set again further
                    // down.
                    AlarmUtils.cancelAlarm(mContext, "cz.quatano.android.oneapp.ride.RIDE_STATE_CHECK");
                }
                long idleLimit = updateTimeMillis - mLastRideActivity;
                if (idleLimit >= END_INACTIVITY_LIMIT_MS) {
                    mRideState = RideStatus.State.ENDED;
                } else if (idleLimit >= PAUSE_INACTIVITY_LIMIT_MS) {
                    if (mRideState != RideStatus.State.ENDED) {
                        mRideState = RideStatus.State.PAUSED;
                    }
                } else if (mMibConnected) {
                    // Example: a ride paused at time t gets a moving sample at t+15 min. idleNow
                    // is 15 min and idleLimit is 0, so the restart question shows and a one-minute
                    // CONTINUE alarm is set.
                    if (mRideState == RideStatus.State.PAUSED && idleNow >= PAUSE_INACTIVITY_LIMIT_MS) {
                        RideRestartQuestionHelper.showQuestion(mContext);
                        AlarmUtils.setAlarm(mContext, "cz.quatano.android.oneapp.ride.CONTINUE", HIDE_QUESTION_AFTER_MS);
                    }
                    mRideState = RideStatus.State.STARTED;
                } else {
                    // A short idle with no connection pauses a started ride but never starts an
                    // ended one.
                    if (mRideState == RideStatus.State.STARTED) {
                        mRideState = RideStatus.State.PAUSED;
                    }
                }
            }
            sendCurrentState();
            savePersistent();
            // Alarms use the wall-clock time, not updateTimeMillis. Example: a STARTED ride whose
            // last activity was 4 minutes ago sets a check in 6 minutes; if the limit has already
            // passed, it resolves again at once.
            long idleNow = System.currentTimeMillis() - mLastRideActivity;
            switch (mRideState) {
                case STARTED:
                    if (idleNow < PAUSE_INACTIVITY_LIMIT_MS) {
                        AlarmUtils.setAlarm(mContext, "cz.quatano.android.oneapp.ride.RIDE_STATE_CHECK", PAUSE_INACTIVITY_LIMIT_MS - idleNow);
                    } else {
                        checkRideState();
                    }
                    break;
                case PAUSED:
                    // Example: a PAUSED ride idle for 30 minutes sets a check in 90 minutes, when
                    // it would end.
                    if (idleNow < END_INACTIVITY_LIMIT_MS) {
                        AlarmUtils.setAlarm(mContext, "cz.quatano.android.oneapp.ride.RIDE_STATE_CHECK", END_INACTIVITY_LIMIT_MS - idleNow);
                    } else {
                        checkRideState();
                    }
                    break;
                case ENDED:
                    cancelAllAlarms();
                    break;
            }
        }, false);
    }

    /**
     * Removes only the question; the ride state stays as it is.
     */
    public void hideRideContinueQuestion(){
        runOnLooper(() -> RideRestartQuestionHelper.hideQuestion(mContext), false);
    }

    /**
     * Hides the question and ends the current ride. The vehicle id is captured first and written
     * back into mObjects afterwards.
     */
    public void forceNewRide(){
        runOnLooper(() -> {
            RideRestartQuestionHelper.hideQuestion(mContext);
            DataObject vinObject = mObjects.get(VehicleID.class.getName());
            stopRideAndClear();
            if (vinObject != null){
                mObjects.put(VehicleID.class.getName(), vinObject);
            }
        }, false);
    }

    /**
     * Re-resolves at the current time; the alarm paths above use it when a limit has passed with
     * no new data.
     */
    public void checkRideState() {
        runOnLooper(() -> resolveRideState(System.currentTimeMillis()), false);
    }

    /**
     * Cancels every ride alarm action, including NEW, which this class never sets itself.
     */
    private void cancelAllAlarms() {
        AlarmUtils.cancelAlarm(mContext, "cz.quatano.android.oneapp.ride.CONTINUE");
        AlarmUtils.cancelAlarm(mContext, "cz.quatano.android.oneapp.ride.NEW");
        AlarmUtils.cancelAlarm(mContext, "cz.quatano.android.oneapp.ride.RIDE_STATE_CHECK");
    }
}
