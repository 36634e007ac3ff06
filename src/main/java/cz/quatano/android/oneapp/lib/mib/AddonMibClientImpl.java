/*
 * Connects add-on callers to the MIB service. Each DataListener registered for a data class
 * becomes an Rx subscription on MibDataBus that passes on only that class's updates, and each
 * ClientStateListener becomes a subscription on MibClientStateBus. For every data class in use,
 * one MibDataListener built by createListener is registered with the MibService and shared by all
 * subscribers through a reference count, so a second subscriber only raises the count. Counts and
 * listeners are kept even while App reports no service; onServiceConnected then registers the live
 * entries, drops those whose count reached zero, and reSubscribe rebuilds every data subscription.
 */
package cz.quatano.android.oneapp.lib.mib;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.AbsChargingAirPressure;
import cz.quatano.android.oneapp.addonlib.mib.data.AccIsActive;
import cz.quatano.android.oneapp.addonlib.mib.data.AcceleratorKickDown;
import cz.quatano.android.oneapp.addonlib.mib.data.AcceleratorPosition;
import cz.quatano.android.oneapp.addonlib.mib.data.AmbienceLightBrightness;
import cz.quatano.android.oneapp.addonlib.mib.data.AmbienceLightInstallation;
import cz.quatano.android.oneapp.addonlib.mib.data.AmbienceLightProfiles;
import cz.quatano.android.oneapp.addonlib.mib.data.AmbienceLightSets;
import cz.quatano.android.oneapp.addonlib.mib.data.BatteryVoltage;
import cz.quatano.android.oneapp.addonlib.mib.data.BlinkingState;
import cz.quatano.android.oneapp.addonlib.mib.data.BrakePressure;
import cz.quatano.android.oneapp.addonlib.mib.data.CarAmbienceLightColour;
import cz.quatano.android.oneapp.addonlib.mib.data.CarVehicleInformation;
import cz.quatano.android.oneapp.addonlib.mib.data.CarVehicleState;
import cz.quatano.android.oneapp.addonlib.mib.data.ClampState;
import cz.quatano.android.oneapp.addonlib.mib.data.Clutch;
import cz.quatano.android.oneapp.addonlib.mib.data.CoastingIsActive;
import cz.quatano.android.oneapp.addonlib.mib.data.CombustionEngineDisplacement;
import cz.quatano.android.oneapp.addonlib.mib.data.CombustionEngineInjection;
import cz.quatano.android.oneapp.addonlib.mib.data.ConsumptionLongTermGeneral;
import cz.quatano.android.oneapp.addonlib.mib.data.ConsumptionShortTermGeneral;
import cz.quatano.android.oneapp.addonlib.mib.data.CoolantTemperature;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentConsumptionPrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentConsumptionSecondary;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentGear;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentOutputPower;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentTorque;
import cz.quatano.android.oneapp.addonlib.mib.data.CycleConsumptionPrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.CycleConsumptionSecondary;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.DayMileage;
import cz.quatano.android.oneapp.addonlib.mib.data.DisplayNightDesign;
import cz.quatano.android.oneapp.addonlib.mib.data.DoorState;
import cz.quatano.android.oneapp.addonlib.mib.data.DriveMode;
import cz.quatano.android.oneapp.addonlib.mib.data.DriverIsBraking;
import cz.quatano.android.oneapp.addonlib.mib.data.EcoHmiEvent;
import cz.quatano.android.oneapp.addonlib.mib.data.EcoHmiScore;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineTypes;
import cz.quatano.android.oneapp.addonlib.mib.data.FuelLevelState;
import cz.quatano.android.oneapp.addonlib.mib.data.FuelWarningPrimaryTank;
import cz.quatano.android.oneapp.addonlib.mib.data.FuelWarningSecondaryTank;
import cz.quatano.android.oneapp.addonlib.mib.data.GearTransmissionMode;
import cz.quatano.android.oneapp.addonlib.mib.data.GearboxOilTemperature;
import cz.quatano.android.oneapp.addonlib.mib.data.GeoPosition;
import cz.quatano.android.oneapp.addonlib.mib.data.HevOperationMode;
import cz.quatano.android.oneapp.addonlib.mib.data.LateralAcceleration;
import cz.quatano.android.oneapp.addonlib.mib.data.LightStateFront;
import cz.quatano.android.oneapp.addonlib.mib.data.LightStateRear;
import cz.quatano.android.oneapp.addonlib.mib.data.LongTermConsumptionPrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.LongTermConsumptionSecondary;
import cz.quatano.android.oneapp.addonlib.mib.data.LongitudinalAcceleration;
import cz.quatano.android.oneapp.addonlib.mib.data.MaxChargingAirPressure;
import cz.quatano.android.oneapp.addonlib.mib.data.MaxOutputPower;
import cz.quatano.android.oneapp.addonlib.mib.data.NavGuidanceState;
import cz.quatano.android.oneapp.addonlib.mib.data.OilLevel;
import cz.quatano.android.oneapp.addonlib.mib.data.OilTemperature;
import cz.quatano.android.oneapp.addonlib.mib.data.OutsideTemperature;
import cz.quatano.android.oneapp.addonlib.mib.data.ParkingBrake;
import cz.quatano.android.oneapp.addonlib.mib.data.Powermeter;
import cz.quatano.android.oneapp.addonlib.mib.data.RecommendedGear;
import cz.quatano.android.oneapp.addonlib.mib.data.RecuperationLevel;
import cz.quatano.android.oneapp.addonlib.mib.data.RelativeChargingAirPressure;
import cz.quatano.android.oneapp.addonlib.mib.data.ReverseGear;
import cz.quatano.android.oneapp.addonlib.mib.data.SeatHeater1;
import cz.quatano.android.oneapp.addonlib.mib.data.SeatHeater2;
import cz.quatano.android.oneapp.addonlib.mib.data.ServiceInspection;
import cz.quatano.android.oneapp.addonlib.mib.data.ServiceOil;
import cz.quatano.android.oneapp.addonlib.mib.data.ShortTermConsumptionPrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.ShortTermConsumptionSecondary;
import cz.quatano.android.oneapp.addonlib.mib.data.StartStopState;
import cz.quatano.android.oneapp.addonlib.mib.data.SuspensionProfile;
import cz.quatano.android.oneapp.addonlib.mib.data.SuspensionStates;
import cz.quatano.android.oneapp.addonlib.mib.data.SystemDayNight;
import cz.quatano.android.oneapp.addonlib.mib.data.SystemHmiSkin;
import cz.quatano.android.oneapp.addonlib.mib.data.SystemLanguage;
import cz.quatano.android.oneapp.addonlib.mib.data.SystemProximityRecognition;
import cz.quatano.android.oneapp.addonlib.mib.data.SystemUnitDistance;
import cz.quatano.android.oneapp.addonlib.mib.data.TankLevelPrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.TankLevelSecondary;
import cz.quatano.android.oneapp.addonlib.mib.data.TotalDistance;
import cz.quatano.android.oneapp.addonlib.mib.data.UnitDateFormat;
import cz.quatano.android.oneapp.addonlib.mib.data.UnitPressure;
import cz.quatano.android.oneapp.addonlib.mib.data.UnitTemperature;
import cz.quatano.android.oneapp.addonlib.mib.data.UnitTimeFormat;
import cz.quatano.android.oneapp.addonlib.mib.data.UnitVolume;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleDate;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleID;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleTime;
import cz.quatano.android.oneapp.addonlib.mib.data.WheelAngle;
import cz.quatano.android.oneapp.addonlib.mib.data.YawRate;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.mib.listener.AbsChargingAirPressureListener;
import cz.quatano.android.oneapp.lib.mib.listener.AccIsActiveListener;
import cz.quatano.android.oneapp.lib.mib.listener.AcceleratorKickDownListener;
import cz.quatano.android.oneapp.lib.mib.listener.AcceleratorPositionListener;
import cz.quatano.android.oneapp.lib.mib.listener.AmbienceLightBrightnessListener;
import cz.quatano.android.oneapp.lib.mib.listener.AmbienceLightInstallationListener;
import cz.quatano.android.oneapp.lib.mib.listener.AmbienceLightProfilesListener;
import cz.quatano.android.oneapp.lib.mib.listener.AmbienceLightSetsListener;
import cz.quatano.android.oneapp.lib.mib.listener.BatteryVoltageListener;
import cz.quatano.android.oneapp.lib.mib.listener.BlinkingStateListener;
import cz.quatano.android.oneapp.lib.mib.listener.BrakePressureListener;
import cz.quatano.android.oneapp.lib.mib.listener.CarAmbienceLightColourListener;
import cz.quatano.android.oneapp.lib.mib.listener.CarVehicleInformationListener;
import cz.quatano.android.oneapp.lib.mib.listener.CarVehicleStateListener;
import cz.quatano.android.oneapp.lib.mib.listener.ClampStateListener;
import cz.quatano.android.oneapp.lib.mib.listener.ClutchListener;
import cz.quatano.android.oneapp.lib.mib.listener.CoastingIsActiveListener;
import cz.quatano.android.oneapp.lib.mib.listener.CombustionEngineDisplacementListener;
import cz.quatano.android.oneapp.lib.mib.listener.CombustionEngineInjectionListener;
import cz.quatano.android.oneapp.lib.mib.listener.ConsumptionLongTermGeneralListener;
import cz.quatano.android.oneapp.lib.mib.listener.ConsumptionShortTermGeneralListener;
import cz.quatano.android.oneapp.lib.mib.listener.CoolantTemperatureListener;
import cz.quatano.android.oneapp.lib.mib.listener.CurrentConsumptionPrimaryListener;
import cz.quatano.android.oneapp.lib.mib.listener.CurrentConsumptionSecondaryListener;
import cz.quatano.android.oneapp.lib.mib.listener.CurrentGearListener;
import cz.quatano.android.oneapp.lib.mib.listener.CurrentOutputPowerListener;
import cz.quatano.android.oneapp.lib.mib.listener.CurrentTorqueListener;
import cz.quatano.android.oneapp.lib.mib.listener.CycleConsumptionPrimaryListener;
import cz.quatano.android.oneapp.lib.mib.listener.CycleConsumptionSecondaryListener;
import cz.quatano.android.oneapp.lib.mib.listener.DayMileageListener;
import cz.quatano.android.oneapp.lib.mib.listener.DisplayNightDesignListener;
import cz.quatano.android.oneapp.lib.mib.listener.DoorStateListener;
import cz.quatano.android.oneapp.lib.mib.listener.DriveModeListener;
import cz.quatano.android.oneapp.lib.mib.listener.DriverIsBrakingListener;
import cz.quatano.android.oneapp.lib.mib.listener.EcoHmiEventListener;
import cz.quatano.android.oneapp.lib.mib.listener.EcoHmiScoreListener;
import cz.quatano.android.oneapp.lib.mib.listener.EngineSpeedListener;
import cz.quatano.android.oneapp.lib.mib.listener.EngineTypesListener;
import cz.quatano.android.oneapp.lib.mib.listener.FuelLevelStateListener;
import cz.quatano.android.oneapp.lib.mib.listener.FuelWarningPrimaryTankListener;
import cz.quatano.android.oneapp.lib.mib.listener.FuelWarningSecondaryTankListener;
import cz.quatano.android.oneapp.lib.mib.listener.GearTransmissionModeListener;
import cz.quatano.android.oneapp.lib.mib.listener.GearboxOilTemperatureListener;
import cz.quatano.android.oneapp.lib.mib.listener.GeoPositionListener;
import cz.quatano.android.oneapp.lib.mib.listener.HevOperationModeListener;
import cz.quatano.android.oneapp.lib.mib.listener.LateralAccelerationListener;
import cz.quatano.android.oneapp.lib.mib.listener.LightStateFrontListener;
import cz.quatano.android.oneapp.lib.mib.listener.LightStateRearListener;
import cz.quatano.android.oneapp.lib.mib.listener.LongTermConsumptionPrimaryListener;
import cz.quatano.android.oneapp.lib.mib.listener.LongTermConsumptionSecondaryListener;
import cz.quatano.android.oneapp.lib.mib.listener.LongitudinalAccelerationListener;
import cz.quatano.android.oneapp.lib.mib.listener.MaxChargingAirPressureListener;
import cz.quatano.android.oneapp.lib.mib.listener.MaxOutputPowerListener;
import cz.quatano.android.oneapp.lib.mib.listener.MibDataListener;
import cz.quatano.android.oneapp.lib.mib.listener.NavGuidanceStateListener;
import cz.quatano.android.oneapp.lib.mib.listener.OilLevelListener;
import cz.quatano.android.oneapp.lib.mib.listener.OilTemperatureListener;
import cz.quatano.android.oneapp.lib.mib.listener.OutsideTemperatureListener;
import cz.quatano.android.oneapp.lib.mib.listener.ParkingBrakeListener;
import cz.quatano.android.oneapp.lib.mib.listener.PowermeterListener;
import cz.quatano.android.oneapp.lib.mib.listener.RecommendedGearListener;
import cz.quatano.android.oneapp.lib.mib.listener.RecuperationLevelListener;
import cz.quatano.android.oneapp.lib.mib.listener.RelativeChargingAirPressureListener;
import cz.quatano.android.oneapp.lib.mib.listener.ReverseGearListener;
import cz.quatano.android.oneapp.lib.mib.listener.SeatHeater1Listener;
import cz.quatano.android.oneapp.lib.mib.listener.SeatHeater2Listener;
import cz.quatano.android.oneapp.lib.mib.listener.ServiceInspectionListener;
import cz.quatano.android.oneapp.lib.mib.listener.ServiceOilListener;
import cz.quatano.android.oneapp.lib.mib.listener.ShortTermConsumptionPrimaryListener;
import cz.quatano.android.oneapp.lib.mib.listener.ShortTermConsumptionSecondaryListener;
import cz.quatano.android.oneapp.lib.mib.listener.StartStopStateListener;
import cz.quatano.android.oneapp.lib.mib.listener.SuspensionProfileListener;
import cz.quatano.android.oneapp.lib.mib.listener.SuspensionStatesListener;
import cz.quatano.android.oneapp.lib.mib.listener.SystemDayNightListener;
import cz.quatano.android.oneapp.lib.mib.listener.SystemHmiSkinListener;
import cz.quatano.android.oneapp.lib.mib.listener.SystemLanguageListener;
import cz.quatano.android.oneapp.lib.mib.listener.SystemProximityRecognitionListener;
import cz.quatano.android.oneapp.lib.mib.listener.SystemUnitDistanceListener;
import cz.quatano.android.oneapp.lib.mib.listener.TankLevelPrimaryListener;
import cz.quatano.android.oneapp.lib.mib.listener.TankLevelSecondaryListener;
import cz.quatano.android.oneapp.lib.mib.listener.TotalDistanceListener;
import cz.quatano.android.oneapp.lib.mib.listener.UnitDateFormatListener;
import cz.quatano.android.oneapp.lib.mib.listener.UnitPressureListener;
import cz.quatano.android.oneapp.lib.mib.listener.UnitTemperatureListener;
import cz.quatano.android.oneapp.lib.mib.listener.UnitTimeFormatListener;
import cz.quatano.android.oneapp.lib.mib.listener.UnitVolumeListener;
import cz.quatano.android.oneapp.lib.mib.listener.VehicleDateListener;
import cz.quatano.android.oneapp.lib.mib.listener.VehicleIdListener;
import cz.quatano.android.oneapp.lib.mib.listener.VehicleSpeedListener;
import cz.quatano.android.oneapp.lib.mib.listener.VehicleTimeListener;
import cz.quatano.android.oneapp.lib.mib.listener.WheelsAngleListener;
import cz.quatano.android.oneapp.lib.mib.listener.YawRateListener;
import cz.quatano.android.oneapp.lib.misc.KeyValuesTable;
import cz.quatano.android.oneapp.lib.service.mib.MibService;
import cz.quatano.android.oneapp.lib.service.mib.MibServiceConnector;
import cz.sellania.mibcm.data.mib.function.FunctionResultCallback;
import cz.sellania.mibcm.data.mib.function.params.BaseFunctionParams;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import rx.Subscription;

/**
 * Process-wide singleton obtained through getInstance. It serves the MibClient calls and receives
 * service-change callbacks; of those, only onServiceConnected does any work.
 */
public final class AddonMibClientImpl implements MibClient, MibServiceConnector.ServiceChangedListener
{
    /**
     * Application context taken in the constructor, so the singleton never keeps an Activity or
     * other shorter-lived context alive.
     */
    private final Context mContext;
    /**
     * For each DataListener, one (bus subscription, data class) pair per class it listens to.
     * addDataListener keeps at most one pair per listener and class, and the release methods
     * unsubscribe these pairs.
     */
    private final KeyValuesTable<DataListener, Pair<Subscription, Class<? extends DataObject>>> mDataListenerSubscriptions;
    /**
     * One state-bus subscription per ClientStateListener. The key doubles as the duplicate check
     * in addClientStateListener.
     */
    private final Hashtable<ClientStateListener, Subscription> mClientStateListenerSubscription;
    /**
     * Per data class, the single MibDataListener registered with the service and the number of
     * (DataListener, class) pairs that use it. A count of 0 marks a listener that could not be
     * unregistered because no service was available; onServiceConnected removes such entries.
     */
    private final Hashtable<Class<? extends DataObject>, Pair<MibDataListener, Integer>> mDataListenersMibDataListeners;
    /**
     * Set by the constructor itself, not by getInstance.
     */
    private static AddonMibClientImpl sInstance;

    /**
     * Private so that getInstance is the only way in. The constructor publishes itself into
     * sInstance as its last step.
     */
    private AddonMibClientImpl(Context context)
    {
        mContext = context.getApplicationContext();
        mDataListenerSubscriptions = new KeyValuesTable<DataListener, Pair<Subscription, Class<? extends DataObject>>>();
        mClientStateListenerSubscription = new Hashtable<ClientStateListener, Subscription>();
        mDataListenersMibDataListeners = new Hashtable<>();
        // Assigning here is what makes getInstance work, because getInstance discards the result
        // of the new expression.
        sInstance = this;
    }

    /**
     * Returns the shared instance and creates it on the first call. Later calls ignore the context
     * argument and return the existing object.
     */
    public static AddonMibClientImpl getInstance(Context context)
    {
        if(sInstance == null)
        {
            // The new object stores itself in sInstance in the constructor, so the return below
            // sees it.
            new AddonMibClientImpl(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Subscribes a listener to one data class. Calls with a listener and class pair that is
     * already present do nothing. For example, listeners A and B both asking for VehicleSpeed give
     * two bus subscriptions but only one MibDataListener, with a count of 2.
     */
    @Override
    public synchronized void addDataListener(final DataListener listener, final Class<? extends DataObject> clazz)
    {
        // Stays true unless an existing pair for this listener already names the requested class.
        boolean addNewListener = true;
        // Null means the listener has no subscriptions yet, and then the new one is always added.
        final List<Pair<Subscription, Class<? extends DataObject>>> valueList = mDataListenerSubscriptions.get(listener);
        if(valueList != null)
        {
            for(Pair<Subscription, Class<? extends DataObject>> value : valueList)
            {
                // Calls equals on the stored class. A pair stored with a null class would throw
                // here.
                if(value.second.equals(clazz))
                {
                    addNewListener = false;
                    break;
                }
            }
        }
        if(addNewListener)
        {
            // The first predicate lets through only bus items whose first element equals the
            // requested class, and a null class matches nothing. The second lambda hands the
            // item's payload to the listener.
            final Subscription subscription = MibDataBus.getInstance().subscribe(
                    pair -> clazz != null && clazz.equals(pair.first),
                    pair -> listener.onDataUpdate(pair.second));
            // Stores the subscription before the MIB-side registration, so releaseDataListener can
            // always find and unsubscribe it even when createListener knows no listener for the
            // class.
            mDataListenerSubscriptions.put(listener, new Pair<Subscription, Class<? extends DataObject>>(subscription, clazz));

            // Raises the shared count for this class, or creates and registers its MibDataListener
            // on first use.
            addMibDataListener(clazz);
        }
    }

    /**
     * Drops every subscription of the listener. Each pair lowers the shared count of its class
     * once, so a listener with three classes gives three decrements. An unknown listener produces
     * no unsubscribe calls, and removeKey runs for it anyway.
     */
    @Override
    public synchronized void releaseDataListener(DataListener listener)
    {
        List<Pair<Subscription, Class<? extends DataObject>>> vallueList = mDataListenerSubscriptions.get(listener);
        if(vallueList != null)
        {
            for(Pair<Subscription, Class<? extends DataObject>> value : vallueList)
            {
                // Stops bus delivery for this class first, so the listener gets no more callbacks
                // once the shared registration is gone.
                value.first.unsubscribe();
                // Lowers the count for this class. At the last use, the MibDataListener is
                // unregistered, or it is left at 0 when no service is available.
                removeMibDataListener(value.second);
            }
        }
        // Runs outside the null check, so the key is cleared even when the listener had no
        // recorded pairs.
        mDataListenerSubscriptions.removeKey(listener);
    }

    /**
     * Drops only the subscription for one class and keeps the listener's other classes. An unknown
     * listener or an unmatched class leaves all state as it was, apart from the rebuild of the
     * listener's entry below.
     */
    @Override
    public synchronized void releaseDataListener(DataListener listener, final Class<? extends DataObject> clazz)
    {
        final List<Pair<Subscription, Class<? extends DataObject>>> valueList = mDataListenerSubscriptions.get(listener);
        if(valueList != null)
        {
            // At most one pair can match, because addDataListener never stores a duplicate
            // listener and class pair.
            for(Pair<Subscription, Class<? extends DataObject>> value : valueList)
            {
                if(value.second.equals(clazz))
                {
                    // Unsubscribe comes before the count is lowered, the same order used in the
                    // full release.
                    value.first.unsubscribe();
                    removeMibDataListener(value.second);
                    // Removing from the list being iterated is only valid because the loop breaks
                    // right after. Another step of the iterator would throw
                    // ConcurrentModificationException.
                    valueList.remove(value);
                    break;
                }
            }
            // The listener's entry is rebuilt from the trimmed list. If no pairs remain, no put
            // follows, so the listener ends up with no key at all.
            mDataListenerSubscriptions.removeKey(listener);
            for(Pair<Subscription, Class<? extends DataObject>> value : valueList)
            {
                // Adds back each remaining pair one at a time, so the order of the other classes
                // is kept.
                mDataListenerSubscriptions.put(listener, value);
            }
        }
    }

    /**
     * Adds the listener at most once. Registering the same listener again does not create a second
     * subscription, so each state change reaches it only once.
     */
    @Override
    public synchronized void addClientStateListener(final ClientStateListener listener)
    {
        if(!mClientStateListenerSubscription.containsKey(listener))
        {
            // The lambda forwards each state emitted by MibClientStateBus to the listener. The
            // subscription is kept so releaseClientStateListener can end it.
            mClientStateListenerSubscription.put(listener,
                    MibClientStateBus.getInstance().subscribe(state -> listener.onStateChanged(state)));
        }
    }

    /**
     * Removing the key and unsubscribing in one step lets a later addClientStateListener register
     * the same listener again. Unknown listeners are ignored.
     */
    @Override
    public synchronized void releaseClientStateListener(ClientStateListener listener)
    {
        Subscription subscription = mClientStateListenerSubscription.remove(listener);
        if(subscription != null)
        {
            subscription.unsubscribe();
        }
    }

    /**
     * Not synchronized, because it reads only the bus's last value and none of this class's maps.
     * It can be null, for example before any state has been published.
     */
    @Nullable
    @Override
    public ClientState getLastClientState()
    {
        return MibClientStateBus.getInstance().getLastData();
    }

    /**
     * Passes the call to the current MibService and returns its result. It returns false when App
     * reports no service, in which case the callback is never handed to a service.
     */
    @Override
    public synchronized boolean callMibFunction(final BaseFunctionParams functionParams, final FunctionResultCallback<?> callback)
    {
        App app = App.getInstance();
        MibService mibService = app.getMibService();
        if(mibService != null)
        {
            return mibService.callMibFunction(functionParams, callback);
        }
        return false;
    }

    /**
     * Brings the shared MIB listeners in line with the new service. Entries whose count fell to 0
     * while no service was available are unregistered and dropped, and every other entry is
     * registered with the new service. After that, all data subscriptions are rebuilt.
     */
    @Override
    public synchronized void onServiceConnected(MibService service)
    {
        // A null service skips the MIB-listener sync, but reSubscribe below still runs.
        if(service != null)
        {
            // Loops over a copy of the key set, because entries are removed from the Hashtable
            // inside the loop and changing the live key set during iteration would break it.
            for(final Class<? extends DataObject> clazz : new ArrayList<Class<? extends DataObject>>(mDataListenersMibDataListeners.keySet()))
            {
                final Pair<MibDataListener, Integer> value = mDataListenersMibDataListeners.get(clazz);
                // A 0 count is only left by removeMibDataListener when no service was available,
                // so no subscriber still uses this listener.
                if(value.second <= 0)
                {
                    mDataListenersMibDataListeners.remove(clazz);
                    service.unregisterMibListener(value.first);
                }
                else
                {
                    // Registers every listener still in use, including those created by
                    // addMibDataListener while no service was available.
                    service.registerMibListener(value.first);
                }
            }
        }

        // Called even for a null service. Each data listener is released and added back, so the
        // counts and registrations are rebuilt through the normal add and remove paths.
        reSubscribe();
    }

    /**
     * Does nothing. Subscriptions and counts are kept, and onServiceConnected uses them again
     * later.
     */
    @Override
    public void onServiceDisconnected()
    {
    }

    /**
     * Counts one more user of the shared MibDataListener for this class. On first use it builds
     * the listener, and registers it only if App reports a service at that moment. Otherwise the
     * entry is stored with count 1 and onServiceConnected registers it later. Example: count 2
     * becomes 3 and nothing is registered again.
     */
    private synchronized void addMibDataListener(Class<? extends DataObject> clazz)
    {
        final Pair<MibDataListener, Integer> newValue;
        final Pair<MibDataListener, Integer> value = mDataListenersMibDataListeners.get(clazz);
        if(value != null)
        {
            // Pair is immutable, so a new pair with the same listener and count plus one replaces
            // the old one.
            newValue = new Pair<MibDataListener, Integer>(value.first, value.second + 1);
        }
        else
        {
            final MibDataListener listener = createListener(clazz);
            // A class with no matching branch in createListener, or a null class, stores no entry
            // at all. removeMibDataListener then finds nothing for it and returns.
            if(listener == null)
            {
                return;
            }

            App app = App.getInstance();
            MibService mMibService = app.getMibService();
            if(mMibService != null)
            {
                mMibService.registerMibListener(listener);
            }
            // Starts at 1 because the caller has just added the first subscription for this class.
            newValue = new Pair<MibDataListener, Integer>(listener, 1);
        }
        mDataListenersMibDataListeners.put(clazz, newValue);
    }

    /**
     * Reverses addMibDataListener for one subscription. If the count is above 1 it is lowered by
     * one. At 1 or below, the MibDataListener is unregistered and the entry removed when a service
     * exists. Otherwise the count is kept at 0, so onServiceConnected can unregister it later. A
     * class with no entry is ignored.
     */
    private synchronized void removeMibDataListener(Class<? extends DataObject> clazz)
    {
        final Pair<MibDataListener, Integer> value = mDataListenersMibDataListeners.get(clazz);
        if(value != null)
        {
            // Uses <= 1 so that an entry already at 0 is also handled as the last use and does not
            // go negative.
            if(value.second <= 1)
            {
                App app = App.getInstance();
                MibService mMibService = app.getMibService();
                // Unregister only if service is running
                if(mMibService != null)
                {
                    mMibService.unregisterMibListener(value.first);
                    // The entry is removed only after a successful unregister call. A later add
                    // for this class then creates a fresh listener.
                    mDataListenersMibDataListeners.remove(clazz);
                }
                else
                {
                    // Keeps the listener object, because onServiceConnected needs that same
                    // instance to call unregisterMibListener on it.
                    mDataListenersMibDataListeners.put(clazz, new Pair<MibDataListener, Integer>(value.first, 0));
                }
            }
            else
            {
                // Example: two subscribers for a class go down to one, and the listener stays
                // registered.
                mDataListenersMibDataListeners.put(clazz, new Pair<MibDataListener, Integer>(value.first, value.second - 1));
            }
        }
    }

    /**
     * Asks the current service to shut itself down. It returns true only if App reported a
     * service. The subscriptions, counts and singleton are kept as they are.
     */
    public synchronized boolean destroy()
    {
        App app = App.getInstance();
        MibService mMibService = app.getMibService();
        if(mMibService!= null)
        {
            mMibService.destroySelf();
            return true;
        }

        return false;
    }

    /**
     * Maps a data class to a new instance of its dedicated MibDataListener subclass. It compares
     * with equals, so subclasses of a data class do not match. It returns null for a null class or
     * any class not listed, and addMibDataListener relies on that null.
     */
    @Nullable
    private MibDataListener createListener(final Class<? extends DataObject> clazz)
    {
        // Stays null unless one of the branches below matches.
        MibDataListener mibDataListener = null;
        // A data class is matched by exactly one branch. Adding a new data type needs a branch
        // here, otherwise its subscribers get a bus subscription but no MIB listener.
        if(AbsChargingAirPressure.class.equals(clazz))
        {
            mibDataListener = new AbsChargingAirPressureListener();
        }
        else if(AcceleratorKickDown.class.equals(clazz))
        {
            mibDataListener = new AcceleratorKickDownListener();
        }
        else if(AcceleratorPosition.class.equals(clazz))
        {
            mibDataListener = new AcceleratorPositionListener();
        }
        else if(AccIsActive.class.equals(clazz))
        {
            mibDataListener = new AccIsActiveListener();
        }
        else if(AmbienceLightBrightness.class.equals(clazz))
        {
            mibDataListener = new AmbienceLightBrightnessListener();
        }
        else if(AmbienceLightInstallation.class.equals(clazz))
        {
            mibDataListener = new AmbienceLightInstallationListener();
        }
        else if(AmbienceLightProfiles.class.equals(clazz))
        {
            mibDataListener = new AmbienceLightProfilesListener();
        }
        else if(AmbienceLightSets.class.equals(clazz))
        {
            mibDataListener = new AmbienceLightSetsListener();
        }
        else if(BlinkingState.class.equals(clazz))
        {
            mibDataListener = new BlinkingStateListener();
        }
        else if(BrakePressure.class.equals(clazz))
        {
            mibDataListener = new BrakePressureListener();
        }
        else if(CarAmbienceLightColour.class.equals(clazz))
        {
            mibDataListener = new CarAmbienceLightColourListener();
        }
        else if(CarVehicleInformation.class.equals(clazz))
        {
            mibDataListener = new CarVehicleInformationListener();
        }
        else if(CarVehicleState.class.equals(clazz))
        {
            mibDataListener = new CarVehicleStateListener();
        }
        else if(Clutch.class.equals(clazz))
        {
            mibDataListener = new ClutchListener();
        }
        else if(CoastingIsActive.class.equals(clazz))
        {
            mibDataListener = new CoastingIsActiveListener();
        }
        else if(VehicleSpeed.class.equals(clazz))
        {
            mibDataListener = new VehicleSpeedListener();
        }
        else if(ConsumptionLongTermGeneral.class.equals(clazz))
        {
            mibDataListener = new ConsumptionLongTermGeneralListener();
        }
        else if(ConsumptionShortTermGeneral.class.equals(clazz))
        {
            mibDataListener = new ConsumptionShortTermGeneralListener();
        }
        else if(CoolantTemperature.class.equals(clazz))
        {
            mibDataListener = new CoolantTemperatureListener();
        }
        else if(CurrentConsumptionPrimary.class.equals(clazz))
        {
            mibDataListener = new CurrentConsumptionPrimaryListener();
        }
        else if(CurrentConsumptionSecondary.class.equals(clazz))
        {
            mibDataListener = new CurrentConsumptionSecondaryListener();
        }
        else if(CurrentGear.class.equals(clazz))
        {
            mibDataListener = new CurrentGearListener();
        }
        else if(CurrentOutputPower.class.equals(clazz))
        {
            mibDataListener = new CurrentOutputPowerListener();
        }
        else if(CurrentTorque.class.equals(clazz))
        {
            mibDataListener = new CurrentTorqueListener();
        }
        else if(CycleConsumptionPrimary.class.equals(clazz))
        {
            mibDataListener = new CycleConsumptionPrimaryListener();
        }
        else if(CycleConsumptionSecondary.class.equals(clazz))
        {
            mibDataListener = new CycleConsumptionSecondaryListener();
        }
        else if(DisplayNightDesign.class.equals(clazz))
        {
            mibDataListener = new DisplayNightDesignListener();
        }
        else if(DriverIsBraking.class.equals(clazz))
        {
            mibDataListener = new DriverIsBrakingListener();
        }
        else if(EcoHmiEvent.class.equals(clazz))
        {
            mibDataListener = new EcoHmiEventListener();
        }
        else if(EcoHmiScore.class.equals(clazz))
        {
            mibDataListener = new EcoHmiScoreListener();
        }
        else if(EngineSpeed.class.equals(clazz))
        {
            mibDataListener = new EngineSpeedListener();
        }
        else if(EngineTypes.class.equals(clazz))
        {
            mibDataListener = new EngineTypesListener();
        }
        else if(FuelLevelState.class.equals(clazz))
        {
            mibDataListener = new FuelLevelStateListener();
        }
        else if(FuelWarningPrimaryTank.class.equals(clazz))
        {
            mibDataListener = new FuelWarningPrimaryTankListener();
        }
        else if(FuelWarningSecondaryTank.class.equals(clazz))
        {
            mibDataListener = new FuelWarningSecondaryTankListener();
        }
        else if(GearboxOilTemperature.class.equals(clazz))
        {
            mibDataListener = new GearboxOilTemperatureListener();
        }
        else if(GearTransmissionMode.class.equals(clazz))
        {
            mibDataListener = new GearTransmissionModeListener();
        }
        else if(LateralAcceleration.class.equals(clazz))
        {
            mibDataListener = new LateralAccelerationListener();
        }
        else if(LongitudinalAcceleration.class.equals(clazz))
        {
            mibDataListener = new LongitudinalAccelerationListener();
        }
        else if(LongTermConsumptionPrimary.class.equals(clazz))
        {
            mibDataListener = new LongTermConsumptionPrimaryListener();
        }
        else if(LongTermConsumptionSecondary.class.equals(clazz))
        {
            mibDataListener = new LongTermConsumptionSecondaryListener();
        }
        else if(MaxChargingAirPressure.class.equals(clazz))
        {
            mibDataListener = new MaxChargingAirPressureListener();
        }
        else if(MaxOutputPower.class.equals(clazz))
        {
            mibDataListener = new MaxOutputPowerListener();
        }
        else if(GeoPosition.class.equals(clazz))
        {
            mibDataListener = new GeoPositionListener();
        }
        else if(OilLevel.class.equals(clazz))
        {
            mibDataListener = new OilLevelListener();
        }
        else if(OilTemperature.class.equals(clazz))
        {
            mibDataListener = new OilTemperatureListener();
        }
        else if(OutsideTemperature.class.equals(clazz))
        {
            mibDataListener = new OutsideTemperatureListener();
        }
        else if(Powermeter.class.equals(clazz))
        {
            mibDataListener = new PowermeterListener();
        }
        else if(RecommendedGear.class.equals(clazz))
        {
            mibDataListener = new RecommendedGearListener();
        }
        else if(RecuperationLevel.class.equals(clazz))
        {
            mibDataListener = new RecuperationLevelListener();
        }
        else if(RelativeChargingAirPressure.class.equals(clazz))
        {
            mibDataListener = new RelativeChargingAirPressureListener();
        }
        else if(SeatHeater1.class.equals(clazz))
        {
            mibDataListener = new SeatHeater1Listener();
        }
        else if(SeatHeater2.class.equals(clazz))
        {
            mibDataListener = new SeatHeater2Listener();
        }
        else if(ShortTermConsumptionPrimary.class.equals(clazz))
        {
            mibDataListener = new ShortTermConsumptionPrimaryListener();
        }
        else if(ShortTermConsumptionSecondary.class.equals(clazz))
        {
            mibDataListener = new ShortTermConsumptionSecondaryListener();
        }
        else if(SystemDayNight.class.equals(clazz))
        {
            mibDataListener = new SystemDayNightListener();
        }
        else if(SystemHmiSkin.class.equals(clazz))
        {
            mibDataListener = new SystemHmiSkinListener();
        }
        else if(SystemLanguage.class.equals(clazz))
        {
            mibDataListener = new SystemLanguageListener();
        }
        else if(SystemProximityRecognition.class.equals(clazz))
        {
            mibDataListener = new SystemProximityRecognitionListener();
        }
        else if(SystemUnitDistance.class.equals(clazz))
        {
            mibDataListener = new SystemUnitDistanceListener();
        }
        else if(TankLevelPrimary.class.equals(clazz))
        {
            mibDataListener = new TankLevelPrimaryListener();
        }
        else if(TankLevelSecondary.class.equals(clazz))
        {
            mibDataListener = new TankLevelSecondaryListener();
        }
        else if(UnitDateFormat.class.equals(clazz))
        {
            mibDataListener = new UnitDateFormatListener();
        }
        else if(UnitPressure.class.equals(clazz))
        {
            mibDataListener = new UnitPressureListener();
        }
        else if(UnitTemperature.class.equals(clazz))
        {
            mibDataListener = new UnitTemperatureListener();
        }
        else if(UnitTimeFormat.class.equals(clazz))
        {
            mibDataListener = new UnitTimeFormatListener();
        }
        else if(VehicleDate.class.equals(clazz))
        {
            mibDataListener = new VehicleDateListener();
        }
        else if(VehicleID.class.equals(clazz))
        {
            mibDataListener = new VehicleIdListener();
        }
        else if(VehicleTime.class.equals(clazz))
        {
            mibDataListener = new VehicleTimeListener();
        }
        else if(WheelAngle.class.equals(clazz))
        {
            mibDataListener = new WheelsAngleListener();
        }
        else if(YawRate.class.equals(clazz))
        {
            mibDataListener = new YawRateListener();
        }
        else if(CombustionEngineDisplacement.class.equals(clazz))
        {
            mibDataListener = new CombustionEngineDisplacementListener();
        }
        else if(CombustionEngineInjection.class.equals(clazz))
        {
            mibDataListener = new CombustionEngineInjectionListener();
        }
        else if(DoorState.class.equals(clazz))
        {
            mibDataListener = new DoorStateListener();
        }
        else if(DriveMode.class.equals(clazz))
        {
            mibDataListener = new DriveModeListener();
        }
        else if(HevOperationMode.class.equals(clazz))
        {
            mibDataListener = new HevOperationModeListener();
        }
        else if(LightStateFront.class.equals(clazz))
        {
            mibDataListener = new LightStateFrontListener();
        }
        else if(LightStateRear.class.equals(clazz))
        {
            mibDataListener = new LightStateRearListener();
        }
        else if(ParkingBrake.class.equals(clazz))
        {
            mibDataListener = new ParkingBrakeListener();
        }
        else if(ServiceInspection.class.equals(clazz))
        {
            mibDataListener = new ServiceInspectionListener();
        }
        else if(ServiceOil.class.equals(clazz))
        {
            mibDataListener = new ServiceOilListener();
        }
        else if(StartStopState.class.equals(clazz))
        {
            mibDataListener = new StartStopStateListener();
        }
        else if(SuspensionProfile.class.equals(clazz))
        {
            mibDataListener = new SuspensionProfileListener();
        }
        else if(SuspensionStates.class.equals(clazz))
        {
            mibDataListener = new SuspensionStatesListener();
        }
        else if(UnitVolume.class.equals(clazz))
        {
            mibDataListener = new UnitVolumeListener();
        }
        else if(BatteryVoltage.class.equals(clazz))
        {
            mibDataListener = new BatteryVoltageListener();
        }
        else if(ClampState.class.equals(clazz))
        {
            mibDataListener = new ClampStateListener();
        }
        else if(DayMileage.class.equals(clazz))
        {
            mibDataListener = new DayMileageListener();
        }
        else if(ReverseGear.class.equals(clazz))
        {
            mibDataListener = new ReverseGearListener();
        }
        else if(TotalDistance.class.equals(clazz))
        {
            mibDataListener = new TotalDistanceListener();
        }
        else if(NavGuidanceState.class.equals(clazz))
        {
            mibDataListener = new NavGuidanceStateListener();
        }
        // Each call returns a new object, so the one instance kept in the count map is the only
        // one registered for its class.
        return mibDataListener;
    }

    /**
     * Rebuilds all data subscriptions. Each listener is fully released and then re-added for every
     * class it had. The counts therefore drop and rise again, which unregisters and re-registers
     * the shared listeners through the normal paths when a service is present.
     */
    synchronized void reSubscribe()
    {
        for(final DataListener listener : mDataListenerSubscriptions.getKeys())
        {
            // Each listener's class list is read before the release, so the classes are known when
            // the subscriptions are re-added.
            final List<Pair<Subscription, Class<? extends DataObject>>> vallueList = mDataListenerSubscriptions.get(listener);
            if(vallueList != null)
            {
                // Called while this thread holds the monitor. Java monitors are reentrant, so
                // calling these synchronized methods does not block.
                releaseDataListener(listener);
                for(Pair<Subscription, Class<? extends DataObject>> value : vallueList)
                {
                    // Re-adds each class the listener had. This makes a new bus subscription and
                    // raises that class's count again.
                    addDataListener(listener, value.second);
                }
            }
        }
    }

}
