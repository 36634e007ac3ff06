/*
 * Keeps a stored record of the connected car, built from data objects that arrive one at a time.
 * Static entry points wrap each request in a Message and post it to one lazily created singleton
 * Handler. All reads and writes of the current car, the pending-data buffer and the content
 * provider therefore run on its one background thread, in arrival order. A VehicleID message loads
 * or creates the car row by VIN and marks it selected. Other data updates that row's fields and
 * saves it, or waits in a buffer until a VIN arrives, and a clear message drops the current car.
 */
package cz.quatano.android.oneapp.lib.utils.cars;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cz.quatano.android.oneapp.addonlib.analytics.CtaNames;
import cz.quatano.android.oneapp.addonlib.mib.data.CarVehicleInformation;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentOutputPower;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentTorque;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineTypes;
import cz.quatano.android.oneapp.addonlib.mib.data.MaxOutputPower;
import cz.quatano.android.oneapp.addonlib.mib.data.ServiceInspection;
import cz.quatano.android.oneapp.addonlib.mib.data.ServiceOil;
import cz.quatano.android.oneapp.addonlib.mib.data.TotalDistance;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleID;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.EngineType;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SkodaModelEnum;
import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;
import cz.quatano.android.oneapp.game.GameAchievement;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;

import java.util.ArrayList;
import java.util.Iterator;

import timber.log.Timber;

/**
 * handleMessage and every private method below run only on the looper of the background thread, so
 * the instance fields are read and written from that single thread.
 */
public class CarsDataHandler extends Handler {

    private static final String HANDLER_THREAD_NAME = "carsThread";
    private static final int MSG_WHAT_DATA = 0;
    private static final int MSG_WHAT_CLEAR = 1;
    private static final int MSG_WHAT_SET_CAR_NAME = 2;
    /**
     * Thresholds compared with maxOutputPower in getSkodaModel: a value at or above the one for
     * the engine type gives an RS constant, and a lower or null value gives the plain one.
     */
    private static final double OCTAVIA_RS_MAX_OUTPUT_POWER_GASOLINE = 135.0;
    private static final double OCTAVIA_RS_MAX_OUTPUT_POWER_DIESEL = 162.0;
    /**
     * Created once under the lock in getInstance; its looper is fixed by the thread that exists at
     * construction.
     */
    private static CarsDataHandler sInstance;
    private static HandlerThread sHandlerThread;
    /**
     * Set when getCarEntity had to insert a new row for a VIN; reset only when the car is cleared.
     */
    private boolean mIsCarNew = false;
    private boolean mMibConnectedMessageSent = false;
    @Nullable
    private CarEntity mCarEntity = null;
    /**
     * Data received while no car is known, replayed in arrival order onto the car once its VIN is
     * loaded, then emptied.
     */
    private ArrayList<DataObject> mNonVehicleIdData = new ArrayList<>();

    private CarsDataHandler() {
        // Binds the handler to the background thread's looper, starting the thread first if
        // needed.
        super(getHandlerThread().getLooper());
    }

    /**
     * Synchronized so that callers on different listener threads create only one handler and one
     * thread.
     */
    private static synchronized CarsDataHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CarsDataHandler();
        }
        return sInstance;
    }

    private static HandlerThread getHandlerThread() {
        // A thread that has finished is replaced, because a dead thread's looper can run no
        // messages.
        if (sHandlerThread == null || !sHandlerThread.isAlive()) {
            sHandlerThread = new HandlerThread(HANDLER_THREAD_NAME);
            sHandlerThread.start();
        }
        return sHandlerThread;
    }

    /**
     * A false result means the message could not be queued, for example because the looper is
     * quitting; the reset itself happens later, on the background thread.
     */
    public static boolean clearData() {
        return getInstance().sendEmptyMessage(MSG_WHAT_CLEAR);
    }

    /**
     * The data object travels as msg.obj and is applied later; a true result only means it was
     * queued.
     */
    public static boolean postData(@NonNull DataObject dataObject) {
        Message message = getInstance().obtainMessage(MSG_WHAT_DATA, dataObject);
        return getInstance().sendMessage(message);
    }

    /**
     * A null name is passed through and becomes the row's userName when the message is handled.
     */
    public static boolean setCarName(@NonNull String vin, @Nullable String name) {
        RenameCarModel model = new RenameCarModel(name, vin);
        Message message = getInstance().obtainMessage(MSG_WHAT_SET_CAR_NAME, model);
        return getInstance().sendMessage(message);
    }

    /**
     * Maps a model constant to its localized display string from the app resources; UNKNOWN and
     * any constant without its own case fall through to the unknown-model string.
     */
    public static String getDefaultName(SkodaModelEnum modelEnum) {
        switch (modelEnum) {
            case FABIA:
                return App.getInstance().getString(R.string.fabia);

            case FABIA_COMBI:
                return App.getInstance().getString(R.string.fabia_combi);

            case RAPID:
                return App.getInstance().getString(R.string.rapid);

            case RAPID_SPACEBACK:
                return App.getInstance().getString(R.string.rapid_spaceback);

            case OCTAVIA:
                return App.getInstance().getString(R.string.octavia);

            case OCTAVIA_COMBI:
                return App.getInstance().getString(R.string.octavia_combi);

            case OCTAVIA_RS:
                return App.getInstance().getString(R.string.octavia_rs);

            case OCTAVIA_COMBI_RS:
                return App.getInstance().getString(R.string.octavia_combi_rs);

            case SUPERB:
                return App.getInstance().getString(R.string.superb);

            case SUPERB_COMBI:
                return App.getInstance().getString(R.string.superb_combi);

            case KODIAQ:
                return App.getInstance().getString(R.string.kodiaq);

            case YETI:
                return App.getInstance().getString(R.string.yeti);

            case KAROQ:
                return App.getInstance().getString(R.string.karoq);

            case UNKNOWN:
            default:
                return App.getInstance().getString(R.string.unknown_model);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Only the data branch sets this; it records whether setCarData changed the car and so
        // whether a save is due.
        boolean carEntityDirty = false;
        switch (msg.what) {
            case MSG_WHAT_DATA:
                if (msg.obj != null && msg.obj instanceof DataObject) {
                    DataObject dataObject = (DataObject) msg.obj;

                    // A VehicleID decides which car later data belongs to; a repeated ID for the
                    // same VIN is ignored, so the buffer and the selection are not redone.
                    if (dataObject instanceof VehicleID) {
                        String vinId = ((VehicleID) dataObject).getId();
                        // only switch cars when the VIN differs from the current one
                        if (mCarEntity == null || !TextUtils.equals(vinId, mCarEntity.vin)) {
                            setVehicleId(vinId);
                        }
                    } else if (mCarEntity != null) {
                        // The car is saved only when a field changed; if the save returns null,
                        // the in-memory car keeps the new values and mCarEntity is not replaced.
                        carEntityDirty = setCarData(dataObject);
                        if (carEntityDirty) {
                            CarEntity carEntity = saveCarEntity(mCarEntity);
                            if (carEntity != null) {
                                // The copy read back from the provider replaces the in-memory one,
                                // so the fields match what was stored.
                                mCarEntity = carEntity;
                            }
                        }
                    } else {
                        // No car is known yet, so there is no row to attach the data to; it is
                        // kept until a VehicleID arrives.
                        mNonVehicleIdData.add(dataObject);
                    }
                }
                break;

            case MSG_WHAT_CLEAR:
                // A null VIN resets all per-car state instead of loading a car.
                setVehicleId(null);
                break;

            case MSG_WHAT_SET_CAR_NAME:
                if (msg.obj != null && msg.obj instanceof RenameCarModel) {
                    setCarUserName((RenameCarModel) msg.obj);
                }
                break;
        }
    }

    /**
     * Switches the current car. For a VIN, the row is loaded or created, buffered data is applied
     * to it with at most one save, and the row is marked selected. For null, the car, the buffer
     * and both flags are reset.
     */
    private void setVehicleId(String vehicleId) {
        // we have a VIN
        if (vehicleId != null) {
            // get the car entity from persistent storage
            mCarEntity = getCarEntity(vehicleId);
            // If loading fails, mCarEntity stays null and the buffer is kept, so later data keeps
            // being buffered until another VIN loads.
            if (mCarEntity != null) {
                // (it could be null if the DB failed for some reason)
                // if we had some data for the new car lying around
                if (!mNonVehicleIdData.isEmpty()) {
                    boolean hasChanges = false;
                    Iterator<DataObject> iterator = mNonVehicleIdData.iterator();
                    // Every buffered item is applied in order, so a later item of the same type
                    // overwrites an earlier one. hasChanges turns true at the first item that
                    // changed the car and stays true; for results false, true, false it ends true
                    // and one save follows.
                    while (iterator.hasNext()) {
                        boolean changed = setCarData(iterator.next());
                        if (!hasChanges && !changed) {
                            continue;
                        }
                        hasChanges = true;
                    }
                    // save it
                    if (hasChanges) {
                        CarEntity carEntity = saveCarEntity(mCarEntity);
                        if (carEntity != null) {
                            mCarEntity = carEntity;
                        }
                    }
                    // The buffer is emptied whether or not the save succeeded, so no item is
                    // applied a second time.
                    mNonVehicleIdData.clear();
                }
                // now set the car as curent
                if (CarEntity.setSelected(App.getInstance().getContentResolver(), vehicleId)) {
                    // The in-memory status changes only when the provider reports success, so it
                    // stays in step with the row.
                    mCarEntity.status = CarEntity.Status.SELECTED;
                }
            }
        } else {
            mCarEntity = null;
            mNonVehicleIdData.clear();
            mIsCarNew = false;
            mMibConnectedMessageSent = false;
        }
    }

    @Nullable
    private CarEntity getCarEntity(String vehicleId) {
        Cursor cursor = null;
        try {
            ContentResolver resolver = App.getInstance().getContentResolver();
            cursor = resolver.query(CarEntity.CONTENT_URI, null, "vin = ?", new String[]{vehicleId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return new CarEntity(cursor);
            }
            CarEntity carEntity = new CarEntity(null);
            carEntity.vin = vehicleId;
            mIsCarNew = true;
            return saveCarEntity(carEntity);
        } finally {
            // The finally block closes the cursor on every return path and when an exception is
            // thrown.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    @Nullable
    private CarEntity getCarEntity(Uri carEntity) {
        Cursor cursor = null;
        try {
            ContentResolver resolver = App.getInstance().getContentResolver();
            cursor = resolver.query(carEntity, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return new CarEntity(cursor);
            }
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    @Nullable
    private CarEntity saveCarEntity(CarEntity carEntity) {
        Uri carEntityUri = null;
        // The timestamp is set on the passed object on every save, for both update and insert.
        carEntity.lastUpdate = System.currentTimeMillis();
        if (carEntity.getId() != null) {
            // update existing entity
            carEntityUri = ContentUris.withAppendedId(CarEntity.CONTENT_URI, carEntity.getId());
            // the car sync owns the remote key and the render download the render columns
            ContentValues values = carEntity.getContentValues();
            values.remove(CarEntity.COL_REMOTE_KEY);
            values.remove(CarEntity.COL_RENDER_PATH);
            values.remove(CarEntity.COL_RENDER_UPDATE);
            try {
                int updated = App.getInstance().getContentResolver().update(carEntityUri, values, null, null);
                // Any count other than exactly one updated row counts as failure; a row that no
                // longer exists gives 0.
                if (updated != 1) {
                    // ERROR
                    Timber.e("Could not update Car entity: %s", carEntity.getContentValues().toString());
                    carEntityUri = null;
                } else {
                    // re-query so we have the _ID too
                    carEntity = getCarEntity(carEntityUri);
                }
            } catch (NullPointerException e) {
                // A NullPointerException during the update is logged and reported as a null result
                // instead of escaping handleMessage.
                Timber.e(e, "Null-pointer during CarEntity update");
                carEntityUri = null;
            }
        } else {
            // insert new
            carEntityUri = App.getInstance().getContentResolver().insert(CarEntity.CONTENT_URI, carEntity.getContentValues());
            // A null URI or an id of -1 means no row was created.
            if (carEntityUri == null || ContentUris.parseId(carEntityUri) == -1) {
                // -1 is wrong insert
                Timber.w("Could not insert new Car entity: %s\nProvider replied with Uri: %s", carEntity.getContentValues().toString(), carEntityUri != null ? carEntityUri.toString() : "null");
                carEntityUri = null;
            } else {
                // re-query since we have the _ID too
                carEntity = getCarEntity(carEntityUri);
            }
        }
        // On success the read-back object is returned, which is itself null if the row could not
        // be read again.
        if (carEntityUri != null) {
            return carEntity;
        } else {
            return null;
        }
    }

    /**
     * Applies a rename. If the VIN is the current car's, the in-memory entity is edited; otherwise
     * the row is loaded by VIN and inserted first if it does not exist. The achievement and
     * analytics tag fire only when the new name differs from the old one, compared null-safely
     * with TextUtils.equals.
     */
    private void setCarUserName(RenameCarModel model) {
        boolean changed = false;
        if (mCarEntity != null && mCarEntity.vin.equals(model.vin)) {
            changed = !TextUtils.equals(mCarEntity.userName, model.username);
            mCarEntity.userName = model.username;
            // mCarEntity is edited in place, so the new name is also carried into its later saves.
            saveCarEntity(mCarEntity);
        } else {
            CarEntity carEntity = getCarEntity(model.vin);
            if (carEntity != null) {
                changed = !TextUtils.equals(carEntity.userName, model.username);
                carEntity.userName = model.username;
                saveCarEntity(carEntity);
            }
        }

        if (changed) {
            GameAchievement.markAsEarned(GameAchievement.ACHIEVEMENT_14);
            CtaNames.tagCta(App.getInstance(), "car", "edit");
        }
    }

    /**
     * Copies one data object into mCarEntity and reports whether a field changed. Distances are
     * converted to km, and a conversion that throws stores 0.0. The two availability flags report
     * a change only the first time they are raised, so repeated power or torque messages cause no
     * further saves. Any other type changes no field and returns false.
     */
    private boolean setCarData(DataObject data) {
        boolean updated = false;
        if (mCarEntity != null) {
            if (data instanceof CarVehicleInformation) {
                mCarEntity.carVehicleInformation = ((CarVehicleInformation) data).getType();
                updated = true;
            } else if (data instanceof EngineTypes) {
                EngineTypes engineTypes = (EngineTypes) data;
                // A missing engine type is stored as unknown rather than null.
                mCarEntity.engineTypePrimary = engineTypes.getPrimary() != null ? engineTypes.getPrimary() : EngineType.unknown;
                mCarEntity.engineTypeSecondary = engineTypes.getSecondary() != null ? engineTypes.getSecondary() : EngineType.unknown;
                updated = true;
            } else if (data instanceof MaxOutputPower) {
                mCarEntity.maxOutputPower = ((MaxOutputPower) data).getPower();
                updated = true;
            } else if (data instanceof TotalDistance) {
                TotalDistance totalDistance = (TotalDistance) data;
                try {
                    mCarEntity.totalDistance = DistanceUnit.convert(totalDistance.getDistance(), totalDistance.getUnit(), DistanceUnit.km);
                } catch (Exception e) {
                    mCarEntity.totalDistance = 0.0;
                }
                updated = true;
            } else if (data instanceof ServiceInspection) {
                ServiceInspection serviceInspection = (ServiceInspection) data;
                try {
                    mCarEntity.serviceCheckDistance = DistanceUnit.convert(serviceInspection.getDistance(), serviceInspection.getDistanceUnit(), DistanceUnit.km);
                } catch (Exception e) {
                    mCarEntity.serviceCheckDistance = 0.0;
                }
                mCarEntity.serviceCheckDistanceState = serviceInspection.getDistanceState();
                mCarEntity.serviceCheckTime = serviceInspection.getTime();
                mCarEntity.serviceCheckTimeState = serviceInspection.getTimeState();
                updated = true;
            } else if (data instanceof ServiceOil) {
                ServiceOil serviceOil = (ServiceOil) data;
                try {
                    mCarEntity.oilCheckDistance = DistanceUnit.convert(serviceOil.getDistance(), serviceOil.getDistanceUnit(), DistanceUnit.km);
                } catch (Exception e) {
                    mCarEntity.oilCheckDistance = 0.0;
                }
                mCarEntity.oilCheckDistanceState = serviceOil.getDistanceState();
                mCarEntity.oilCheckTime = serviceOil.getTime();
                mCarEntity.oilCheckTimeState = serviceOil.getTimeState();
                updated = true;
            } else if (data instanceof CurrentOutputPower) {
                if (!mCarEntity.outputPowerAvailable) {
                    mCarEntity.outputPowerAvailable = true;
                    updated = true;
                }
            } else if (data instanceof CurrentTorque) {
                if (!mCarEntity.torqueAvailable) {
                    mCarEntity.torqueAvailable = true;
                    updated = true;
                }
            }
            // The model and default name are recomputed after every item, including unhandled
            // types, because they depend on vehicle information, engine type and power, which may
            // arrive in any order. They reach storage with the next save.
            mCarEntity.modelName = getSkodaModel(mCarEntity);
            mCarEntity.skodaName = getDefaultName(mCarEntity.modelName);
        }
        return updated;
    }

    /**
     * Derives the model from the first eight characters of carVehicleInformation, or the whole
     * string when it is shorter. A shorter string therefore matches no case and gives UNKNOWN, as
     * does null information.
     */
    private SkodaModelEnum getSkodaModel(CarEntity carEntity) {
        SkodaModelEnum name = SkodaModelEnum.UNKNOWN;
        if (carEntity.carVehicleInformation != null) {
            switch (carEntity.carVehicleInformation.substring(0,
                    carEntity.carVehicleInformation.length() <= 8 ?
                            carEntity.carVehicleInformation.length() : 8)) {

                case "03020600":
                    name = SkodaModelEnum.FABIA;
                    break;

                case "03020602":
                    name = SkodaModelEnum.FABIA_COMBI;
                    break;

                case "03030501":
                    name = SkodaModelEnum.RAPID;
                    break;

                case "03030500":
                    name = SkodaModelEnum.RAPID_SPACEBACK;
                    break;

                // For example, information starting 0303020600 gives KAROQ, while 0303020601 or a
                // value of exactly eight characters gives KODIAQ.
                case "03030206":
                    // the longer prefix tells Karoq from Kodiaq
                    String variant = carEntity.carVehicleInformation.substring(0,
                            carEntity.carVehicleInformation.length() <= 10 ?
                                    carEntity.carVehicleInformation.length() : 10);
                    if ("0303020600".equals(variant)) {
                        name = SkodaModelEnum.KAROQ;
                    } else {
                        name = SkodaModelEnum.KODIAQ;
                    }
                    break;

                // For this code the RS choice depends on engine type and power. petrol_diesel uses
                // the higher threshold, and petrol and petrol_gasoline use the lower one. Any
                // other type, a null type or a null power gives the plain constant. For example,
                // petrol_diesel at 162.0 gives the RS constant and at 150.0 the plain one, while
                // petrol at 135.0 gives RS.
                case "03030701":
                    if (carEntity.engineTypePrimary != null) {
                        switch (carEntity.engineTypePrimary) {
                            case petrol_diesel:
                                // check power
                                if (carEntity.maxOutputPower == null || carEntity.maxOutputPower < OCTAVIA_RS_MAX_OUTPUT_POWER_DIESEL) {
                                    name = SkodaModelEnum.OCTAVIA;
                                } else {
                                    name = SkodaModelEnum.OCTAVIA_RS;
                                }
                                break;

                            case petrol:
                            case petrol_gasoline:
                                // check power
                                if (carEntity.maxOutputPower == null || carEntity.maxOutputPower < OCTAVIA_RS_MAX_OUTPUT_POWER_GASOLINE) {
                                    name = SkodaModelEnum.OCTAVIA;
                                } else {
                                    name = SkodaModelEnum.OCTAVIA_RS;
                                }
                                break;

                            case unknown:
                            case electric:
                            case gas:
                            case gas_CNG:
                            case gas_LPG:
                            case not_installed:
                            case not_supported:
                            case noData:
                                name = SkodaModelEnum.OCTAVIA;
                                break;

                        }
                    } else {
                        name = SkodaModelEnum.OCTAVIA;
                    }
                    break;

                // Same engine-type and power rule as the previous code, mapped to the combi
                // constants.
                case "03030702":
                    if (carEntity.engineTypePrimary != null) {
                        switch (carEntity.engineTypePrimary) {
                            case petrol_diesel:
                                // check power
                                if (carEntity.maxOutputPower == null || carEntity.maxOutputPower < OCTAVIA_RS_MAX_OUTPUT_POWER_DIESEL) {
                                    name = SkodaModelEnum.OCTAVIA_COMBI;
                                } else {
                                    name = SkodaModelEnum.OCTAVIA_COMBI_RS;
                                }
                                break;

                            case petrol:
                            case petrol_gasoline:
                                // check power
                                if (carEntity.maxOutputPower == null || carEntity.maxOutputPower < OCTAVIA_RS_MAX_OUTPUT_POWER_GASOLINE) {
                                    name = SkodaModelEnum.OCTAVIA_COMBI;
                                } else {
                                    name = SkodaModelEnum.OCTAVIA_COMBI_RS;
                                }
                                break;

                            case unknown:
                            case electric:
                            case gas:
                            case gas_CNG:
                            case gas_LPG:
                            case not_installed:
                            case not_supported:
                            case noData:
                                name = SkodaModelEnum.OCTAVIA_COMBI;
                                break;

                        }
                    } else {
                        name = SkodaModelEnum.OCTAVIA_COMBI;
                    }
                    break;

                case "03040801":
                    name = SkodaModelEnum.SUPERB;
                    break;

                case "03040802":
                    name = SkodaModelEnum.SUPERB_COMBI;
                    break;

                case "03030106":
                    name = SkodaModelEnum.YETI;
                    break;

                // Any other prefix leaves UNKNOWN.
                default:
                    break;
            }
        }
        return name;
    }
}
