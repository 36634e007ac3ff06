/*
 * Finds which data classes from a fixed list have never been delivered. initMiBDataListener fills
 * a static set with the names of every listed class and subscribes one listener to each class.
 * markClass removes the name of a delivered object's class, and getUnmarked reports the names
 * still left. All three methods share the static set, which is filled only by initMiBDataListener,
 * so markClass and getUnmarked only mean something after an init with a non-null client. Before
 * that the set is empty and getUnmarked reports zero.
 */
package cz.quatano.archiveaddon;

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
import cz.quatano.android.oneapp.addonlib.mib.data.additional.GpsInformation;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.Weather;

import java.util.HashSet;

/**
 * Helper to identify data classes that were never delivered
 */
@SuppressWarnings("unchecked")
public class MibHelper {

    /**
     * Registration and the delivered check both read this one array, so a class added here is both
     * subscribed to and tracked. It is built as a raw Class array because Java cannot create a
     * generic array, and the class-level unchecked suppression covers that. After init it yields
     * 93 names.
     */
    public static final Class<? extends DataObject>[] sClasses = new Class[]{
            AbsChargingAirPressure.class,
            AcceleratorKickDown.class,
            AcceleratorPosition.class,
            AccIsActive.class,
            AmbienceLightBrightness.class,
            AmbienceLightInstallation.class,
            AmbienceLightProfiles.class,
            AmbienceLightSets.class,
            BatteryVoltage.class,
            BlinkingState.class,
            BrakePressure.class,
            CarAmbienceLightColour.class,
            CarVehicleInformation.class,
            CarVehicleState.class,
            ClampState.class,
            Clutch.class,
            CoastingIsActive.class,
            CombustionEngineDisplacement.class,
            CombustionEngineInjection.class,
            ConsumptionLongTermGeneral.class,
            ConsumptionShortTermGeneral.class,
            CoolantTemperature.class,
            CurrentConsumptionPrimary.class,
            CurrentConsumptionSecondary.class,
            CurrentGear.class,
            CurrentOutputPower.class,
            CurrentTorque.class,
            CycleConsumptionPrimary.class,
            CycleConsumptionSecondary.class,
            DayMileage.class,
            DisplayNightDesign.class,
            DoorState.class,
            DriveMode.class,
            DriverIsBraking.class,
            EcoHmiEvent.class,
            EcoHmiScore.class,
            EngineSpeed.class,
            EngineTypes.class,
            FuelLevelState.class,
            FuelWarningPrimaryTank.class,
            FuelWarningSecondaryTank.class,
            GearboxOilTemperature.class,
            GearTransmissionMode.class,
            GeoPosition.class,
            HevOperationMode.class,
            LateralAcceleration.class,
            LightStateFront.class,
            LightStateRear.class,
            LongitudinalAcceleration.class,
            LongTermConsumptionPrimary.class,
            LongTermConsumptionSecondary.class,
            MaxChargingAirPressure.class,
            MaxOutputPower.class,
            OilLevel.class,
            OilTemperature.class,
            OutsideTemperature.class,
            ParkingBrake.class,
            Powermeter.class,
            RecommendedGear.class,
            RecuperationLevel.class,
            RelativeChargingAirPressure.class,
            ReverseGear.class,
            SeatHeater1.class,
            SeatHeater2.class,
            ServiceInspection.class,
            ServiceOil.class,
            ShortTermConsumptionPrimary.class,
            ShortTermConsumptionSecondary.class,
            StartStopState.class,
            SuspensionProfile.class,
            SuspensionStates.class,
            SystemDayNight.class,
            SystemHmiSkin.class,
            SystemLanguage.class,
            SystemProximityRecognition.class,
            SystemUnitDistance.class,
            TankLevelPrimary.class,
            TankLevelSecondary.class,
            TotalDistance.class,
            UnitDateFormat.class,
            UnitPressure.class,
            UnitTemperature.class,
            UnitTimeFormat.class,
            UnitVolume.class,
            VehicleDate.class,
            VehicleID.class,
            VehicleSpeed.class,
            VehicleTime.class,
            WheelAngle.class,
            YawRate.class,
            // Navi
            NavGuidanceState.class,
            // Other
            GpsInformation.class,
            Weather.class
    };

    /**
     * Holds fully qualified class names, not Class objects, of the listed classes that have not
     * yet been delivered. It is empty until initList runs.
     */
    private static HashSet<String> sSet = new HashSet<>();

    /**
     * Rebuilds the set from sClasses. Only initMiBDataListener calls it.
     */
    private static void initList() {
        // Clearing first lets a new init restart tracking from the full list, even if names were
        // removed earlier.
        sSet.clear();
        for (Class clazz : sClasses) {
            // getName gives the same string that markClass later builds from a delivered object. A
            // class listed twice would still occupy one entry.
            sSet.add(clazz.getName());
        }
    }

    /**
     * Each delivery removes at most one name. Because matching uses the runtime class name, an
     * object whose class is a subclass of a listed class has a different name and leaves the
     * listed entry in place.
     */
    public static void markClass(DataObject dataObject) {
        // Removing a name that is absent does nothing, so repeated deliveries of one class are
        // harmless. A null dataObject throws NullPointerException here.
        sSet.remove(dataObject.getClass().getName());
    }

    /**
     * Builds a report of the names still in the set.
     */
    public static String getUnmarked() {
        // The header gives the count after four leading newlines. For example, after init and
        // deliveries of only VehicleSpeed and EngineSpeed, it reads 91, followed by 91 name lines.
        StringBuilder sb = new StringBuilder(
                String.format("\n\n\n\n###### NOT DELIVERED (%d) ######", sSet.size()));
        // HashSet iteration order is not defined, so the names are not listed in sClasses or
        // alphabetical order.
        for (String s : sSet) {
            sb.append("\n");
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Resets tracking and then subscribes dataListener to every listed class on the given client.
     */
    public static void initMiBDataListener(MibClient client, DataListener dataListener) {
        // With a null client nothing is subscribed and the set is not reset, so any earlier
        // tracking state stays as it was.
        if (client != null) {
            // Reset the set of not yet delivered classes
            initList();

            // The loop uses the same array that initList used, so every tracked class is also
            // subscribed.
            for (Class dataClass : sClasses) {
                // The same listener instance is added once per class; this method never removes
                // it.
                client.addDataListener(dataListener, dataClass);
            }
        }
    }
}
