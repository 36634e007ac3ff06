/*
 * Turns vehicle data objects into arrays of server telemetry metrics. A static table pairs each
 * supported data class with an ordered array of metric IDs and a function that returns values in
 * the same order. getCarTelemetryMetics finds the table entry whose class exactly matches the
 * object's class and runs it. The value functions drop readings whose state is neither valid nor
 * initial, convert units to km/h, km, °C or a consumption base unit, and map enums or warning
 * lists to numbers. createTelemetry then pairs each non-null value with the ID at the same index
 * and gives every metric the object's update timestamp.
 */
package cz.quatano.android.oneapp.lib.utils.telemetry;

import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.addonlib.mib.data.AcceleratorPosition;
import cz.quatano.android.oneapp.addonlib.mib.data.BrakePressure;
import cz.quatano.android.oneapp.addonlib.mib.data.CarVehicleInformation;
import cz.quatano.android.oneapp.addonlib.mib.data.CarVehicleState;
import cz.quatano.android.oneapp.addonlib.mib.data.ConsumptionShortTermGeneral;
import cz.quatano.android.oneapp.addonlib.mib.data.CoolantTemperature;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentConsumptionPrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentConsumptionSecondary;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentOutputPower;
import cz.quatano.android.oneapp.addonlib.mib.data.CurrentTorque;
import cz.quatano.android.oneapp.addonlib.mib.data.DataObject;
import cz.quatano.android.oneapp.addonlib.mib.data.EcoHmiScore;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.EngineTypes;
import cz.quatano.android.oneapp.addonlib.mib.data.LateralAcceleration;
import cz.quatano.android.oneapp.addonlib.mib.data.LongitudinalAcceleration;
import cz.quatano.android.oneapp.addonlib.mib.data.MaxOutputPower;
import cz.quatano.android.oneapp.addonlib.mib.data.OilLevel;
import cz.quatano.android.oneapp.addonlib.mib.data.OutsideTemperature;
import cz.quatano.android.oneapp.addonlib.mib.data.ServiceInspection;
import cz.quatano.android.oneapp.addonlib.mib.data.ServiceOil;
import cz.quatano.android.oneapp.addonlib.mib.data.ShortTermConsumptionPrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.ShortTermConsumptionSecondary;
import cz.quatano.android.oneapp.addonlib.mib.data.TankLevelPrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.TankLevelSecondary;
import cz.quatano.android.oneapp.addonlib.mib.data.TotalDistance;
import cz.quatano.android.oneapp.addonlib.mib.data.VehicleSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.FuelPricePrimary;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.FuelPriceSecondary;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.GpsInformation;
import cz.quatano.android.oneapp.addonlib.mib.data.additional.Weather;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.ConsumptionUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.PropertyState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TemperatureState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TemperatureUnit;
import cz.quatano.android.oneapp.addonlib.tools.server.skoda.model.CarTelemetryMetric;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the conversion table, bound to a single DataObject subclass. The constructor is
 * private, so the only instances are those in CONVERTERS. Index i of the value array always
 * belongs to index i of the ID array.
 */
@SuppressWarnings({"unused", "ConstantConditions"})
public class TelemetryMetricConvert<D extends DataObject> {

	// Compared with equals against data.getClass() in getInstance, so a subclass of this type does
	// not match this entry.
	private final Class<D> mDataObjectClass;
	// Metric IDs in the same order as the values the function returns. Their count sets the array
	// length that createTelemetry accepts.
	private final String[] mServerIds;
	// Produces the raw values. It returns null when the reading should not be sent at all.
	private final Convert<D> mCreateTelemetryValueFunc;

	private TelemetryMetricConvert(Class<D> dataObjectClass, String[] serverIds, Convert<D> createTelemetryValueFunc) {
		mDataObjectClass = dataObjectClass;
		mServerIds = serverIds;
		mCreateTelemetryValueFunc = createTelemetryValueFunc;
	}


	@Nullable
	public CarTelemetryMetric[] createTelemetry(D data) {
		// A null array or a length mismatch means nothing is sent. In that case the caller gets
		// null, not an empty array.
		Double[] values = mCreateTelemetryValueFunc.call(data);
		if (values == null || values.length != mServerIds.length) {
			return null;
		}
		List<CarTelemetryMetric> valuesToUpdate = new ArrayList<>();
		// Null slots are skipped one by one, so the result can be shorter than mServerIds or even
		// empty. For example, {null, 12.0} against two IDs yields one metric for the second ID.
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				// Every metric from one call shares the same timestamp, read from the data object
				// itself.
				valuesToUpdate.add(new CarTelemetryMetric(mServerIds[i], data.getUpdatedAtTimestamp(), values[i].doubleValue()));
			}
		}
		return valuesToUpdate.toArray(new CarTelemetryMetric[valuesToUpdate.size()]);
	}

	// Utils ========================================

	@SuppressWarnings("unchecked")
	@Nullable
	public static <D extends DataObject> TelemetryMetricConvert<D> getInstance(D data) {
		// A linear scan of the table where the first class match wins. data must be non-null,
		// because getClass() is called on it.
		for (TelemetryMetricConvert converter : CONVERTERS) {
			if (converter.mDataObjectClass.equals(data.getClass())) {
				return (TelemetryMetricConvert<D>) converter;
			}
		}
		return null;
	}

	@Nullable
	public static <D extends DataObject> CarTelemetryMetric[] getCarTelemetryMetics(D data) {
		// Returns null if no table entry matches or if that entry's function declines the reading.
		TelemetryMetricConvert<D> converter = TelemetryMetricConvert.getInstance(data);
		return converter != null ? converter.createTelemetry(data) : null;
	}

	// Groups each unit with the others that measure the same kind of consumption and converts the
	// value to that group's base unit. For example, mpg_US becomes l100km, lbsh becomes kgh, and
	// kWhmi becomes kWh100km. kW stays kW. Units not listed, any exception from the conversion,
	// and a null unit all give null, because switching on null throws inside the try.
	@Nullable
	private static Double getConsumptionValueInBaseUnit(double value, ConsumptionUnit unit) {
		try {
			switch (unit) {
				case l100km:
				case kml:
				case mpg_UK:
				case mpg_US:
					return ConsumptionUnit.convert(value, unit, ConsumptionUnit.l100km, null);
				case kg100km:
				case kmkg:
				case milbs:
					return ConsumptionUnit.convert(value, unit, ConsumptionUnit.kg100km, null);
				case m3100km:
				case kmm3:
				case miyd3:
					return ConsumptionUnit.convert(value, unit, ConsumptionUnit.m3100km, null);
				case lh:
				case galh:
					return ConsumptionUnit.convert(value, unit, ConsumptionUnit.lh, null);
				case kgh:
				case lbsh:
					return ConsumptionUnit.convert(value, unit, ConsumptionUnit.kgh, null);
				case m3h:
				case yd3h:
					return ConsumptionUnit.convert(value, unit, ConsumptionUnit.m3h, null);
				case kWh100km:
				case kmkWh:
				case kWhmi:
				case mikWh:
					return ConsumptionUnit.convert(value, unit, ConsumptionUnit.kWh100km, null);
				case kW:
					return ConsumptionUnit.convert(value, unit, ConsumptionUnit.kW, null);
				default:
					return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	// True only for the per-hour units lh, galh, kgh, lbsh, m3h and yd3h. Every per-distance unit,
	// kW and any unlisted unit give false. The result picks which of the two current-consumption
	// slots receives the value.
	private static boolean isStillConsumption(ConsumptionUnit unit) {
		switch (unit) {
			case l100km:
			case kml:
			case mpg_UK:
			case mpg_US:
				return false;
			case lh:
			case galh:
				return true;
			case kg100km:
			case kmkg:
			case milbs:
				return false;
			case kgh:
			case lbsh:
				return true;
			case m3100km:
			case kmm3:
			case miyd3:
				return false;
			case m3h:
			case yd3h:
				return true;
			case kWh100km:
			case kmkWh:
			case kWhmi:
			case mikWh:
				return false;
			case kW:
				return false;
			default:
				return false;
		}
	}


	// Types =====================================================================================================================================

	private interface Convert<D extends DataObject> {
		/**
		 * The returned array must be exactly as long as the entry's ID array. A null element means
		 * only that one metric is left out.
		 */
		@Nullable
		Double[] call(D data);
	}
	// Each class appears once. Because getInstance returns the first match, adding a second entry
	// for the same class would leave that entry unreachable.
	private static final TelemetryMetricConvert[] CONVERTERS = {
			new TelemetryMetricConvert<>(VehicleSpeed.class, new String[]{"vehicle.drive.currentSpeed"}, data -> {
				// Speed is only sent in the valid or initial state. Any other state drops the
				// whole reading.
				if (data.getState() != SpeedState.valid && data.getState() != SpeedState.initial) {
					return null;
				}
				try {
					// Normalised to km/h. A failed conversion drops the reading instead of sending
					// a value in the wrong unit.
					Double speedInKmh = SpeedUnit.convert(data.getSpeed(), data.getUnit(), SpeedUnit.kmh);
					return new Double[]{speedInKmh};
				} catch (Exception e) {
					return null;
				}
			}),
			new TelemetryMetricConvert<>(CurrentTorque.class, new String[]{"vehicle.engine.currentTorque"}, data -> {
				return new Double[]{data.getCurrentTorque()};
			}),
			new TelemetryMetricConvert<>(CurrentOutputPower.class, new String[]{"vehicle.engine.currentOutputPower"}, data -> {
				return new Double[]{data.getCurrentPower()};
			}),
			new TelemetryMetricConvert<>(ServiceInspection.class, new String[]{
					"vehicle.config.serviceInspectionDistanceIn",
					"vehicle.config.serviceInspectionDistanceAgo",
					"vehicle.config.serviceInspectionTimeIn",
					"vehicle.config.serviceInspectionTimeAgo"
			}, data -> {
				// The four slots start as null. A state other than service_in or service_ago
				// leaves its pair null, and those metrics are skipped.
				Double distanceIn = null, distanceAgo = null, timeIn = null, timeAgo = null;
				switch (data.getDistanceState()) {
					case service_in:
						try {
							// Distance is converted to km. The opposite direction is sent as 0.0,
							// so the server receives both the "in" and "ago" values. If the
							// conversion fails, both distance slots go back to null.
							distanceIn = DistanceUnit.convert(data.getDistance(), data.getDistanceUnit(), DistanceUnit.km);
							distanceAgo = 0.0;
						} catch (Exception e) {
							distanceIn = null;
							distanceAgo = null;
						}
						break;
					case service_ago:
						try {
							distanceIn = 0.0;
							distanceAgo = DistanceUnit.convert(data.getDistance(), data.getDistanceUnit(), DistanceUnit.km);
						} catch (Exception e) {
							distanceIn = null;
							distanceAgo = null;
						}
						break;
				}
				// Time is passed through as it is, with no unit conversion. For example,
				// service_ago with time 20 gives timeIn 0.0 and timeAgo 20.0.
				switch (data.getTimeState()) {
					case service_in:
						timeIn = data.getTime();
						timeAgo = 0.0;
						break;
					case service_ago:
						timeIn = 0.0;
						timeAgo = data.getTime();
						break;
				}
				// Returning null here makes createTelemetry return null rather than an empty
				// array.
				if (distanceAgo == null && distanceIn == null && timeAgo == null && timeIn == null) {
					return null;
				}
				return new Double[]{distanceIn, distanceAgo, timeIn, timeAgo};
			}),
			new TelemetryMetricConvert<>(ServiceOil.class, new String[]{
					"vehicle.config.serviceOilDistanceIn",
					"vehicle.config.serviceOilDistanceAgo",
					"vehicle.config.serviceOilTimeIn",
					"vehicle.config.serviceOilTimeAgo"
			}, data -> {
				// Follows the same rules as the inspection entry above. Distance is converted to
				// km, time is passed through, and the direction not in use is set to 0.0.
				Double distanceIn = null, distanceAgo = null, timeIn = null, timeAgo = null;
				switch (data.getDistanceState()) {
					case service_in:
						try {
							distanceIn = DistanceUnit.convert(data.getDistance(), data.getDistanceUnit(), DistanceUnit.km);
							distanceAgo = 0.0;
						} catch (Exception e) {
							distanceIn = null;
							distanceAgo = null;
						}
						break;
					case service_ago:
						try {
							distanceIn = 0.0;
							distanceAgo = DistanceUnit.convert(data.getDistance(), data.getDistanceUnit(), DistanceUnit.km);
						} catch (Exception e) {
							distanceIn = null;
							distanceAgo = null;
						}
						break;
				}
				switch (data.getTimeState()) {
					case service_in:
						timeIn = data.getTime();
						timeAgo = 0.0;
						break;
					case service_ago:
						timeIn = 0.0;
						timeAgo = data.getTime();
						break;
				}
				if (distanceAgo == null && distanceIn == null && timeAgo == null && timeIn == null) {
					return null;
				}
				return new Double[]{distanceIn, distanceAgo, timeIn, timeAgo};
			}),
			new TelemetryMetricConvert<>(EngineTypes.class, new String[]{"vehicle.config.engineInformationPrimary", "vehicle.config.engineInformationSecondary"}, data -> {
				// Each engine type constant maps to a fixed code from 1.0 to 11.0. A constant not
				// listed leaves the slot null, so that metric is not sent.
				Double primary = null, secondary = null;
				switch (data.getPrimary()) {
					case not_installed:
						primary = 1.0;
						break;
					case petrol:
						primary = 2.0;
						break;
					case gas:
						primary = 3.0;
						break;
					case electric:
						primary = 4.0;
						break;
					case unknown:
						primary = 5.0;
						break;
					case not_supported:
						primary = 6.0;
						break;
					case petrol_diesel:
						primary = 7.0;
						break;
					case petrol_gasoline:
						primary = 8.0;
						break;
					case gas_CNG:
						primary = 9.0;
						break;
					case gas_LPG:
						primary = 10.0;
						break;
					case noData:
						primary = 11.0;
						break;
				}
				// The secondary engine uses the same code table as the primary, so equal codes
				// mean the same type on both IDs.
				switch (data.getSecondary()) {
					case not_installed:
						secondary = 1.0;
						break;
					case petrol:
						secondary = 2.0;
						break;
					case gas:
						secondary = 3.0;
						break;
					case electric:
						secondary = 4.0;
						break;
					case unknown:
						secondary = 5.0;
						break;
					case not_supported:
						secondary = 6.0;
						break;
					case petrol_diesel:
						secondary = 7.0;
						break;
					case petrol_gasoline:
						secondary = 8.0;
						break;
					case gas_CNG:
						secondary = 9.0;
						break;
					case gas_LPG:
						secondary = 10.0;
						break;
					case noData:
						secondary = 11.0;
						break;
				}
				// The reading is dropped only when neither engine type was recognised.
				if (primary == null && secondary == null) {
					return null;
				}
				return new Double[]{primary, secondary};
			}),
			new TelemetryMetricConvert<>(CarVehicleInformation.class, new String[]{"vehicle.config.vehicleInformation"}, data -> {
				// The sticker bits are forwarded as a single number without any change.
				return new Double[]{data.getStickerBits()};
			}),
			new TelemetryMetricConvert<>(CarVehicleState.class, new String[]{"vehicle.config.vehicleError"}, data -> {
				// A null or empty entry list sends nothing. A non-empty list with no recognised
				// IDs still sends 0.0.
				List<CarVehicleState.Entry> values = data.getEntries();
				if (values == null || values.isEmpty()) {
					return null;
				}
				// Builds a bitmask from the warning IDs in the entries. IDs not listed are
				// ignored, and repeated IDs set the same bit again with no extra effect. For
				// example, entries with 42241 and 42217 set bits 0 and 2, giving 5.0.
				long errorsValue = 0L;
				for (CarVehicleState.Entry value : values) {
					// Each listed warning sets only its own bit
					switch ((int) value.getWarnID()) {
						case 42241:
							errorsValue |= (1L << 0);
							break;
						case 42218:
							errorsValue |= (1L << 1);
							break;
						case 42217:
							errorsValue |= (1L << 2);
							break;
						case 41504:
							errorsValue |= (1L << 3);
							break;
						case 41555:
							errorsValue |= (1L << 4);
							break;
						case 41218:
							errorsValue |= (1L << 5);
							break;
						case 41235:
							errorsValue |= (1L << 6);
							break;
						case 41236:
							errorsValue |= (1L << 7);
							break;
						case 41522:
							errorsValue |= (1L << 8);
							break;
						case 42095:
							errorsValue |= (1L << 9);
							break;
						case 42097:
							errorsValue |= (1L << 10);
							break;
						case 42096:
							errorsValue |= (1L << 11);
							break;
						case 41577:
							errorsValue |= (1L << 12);
							break;
						case 41602:
							errorsValue |= (1L << 13);
							break;
						case 41992:
							errorsValue |= (1L << 14);
							break;
						case 41993:
							errorsValue |= (1L << 15);
							break;
						case 41280:
							errorsValue |= (1L << 16);
							break;
						case 41565:
							errorsValue |= (1L << 17);
							break;
						case 41484:
							errorsValue |= (1L << 18);
							break;
						case 41251:
							errorsValue |= (1L << 19);
							break;
						case 41501:
							errorsValue |= (1L << 20);
							break;
						case 41222:
							errorsValue |= (1L << 21);
							break;
						case 41276:
							errorsValue |= (1L << 22);
							break;
						case 41545:
							errorsValue |= (1L << 23);
							break;
						case 41543:
							errorsValue |= (1L << 24);
							break;
						case 41544:
							errorsValue |= (1L << 25);
							break;
						case 41541:
							errorsValue |= (1L << 26);
							break;
						case 41542:
							errorsValue |= (1L << 27);
							break;
						case 41540:
							errorsValue |= (1L << 28);
							break;
						case 41588:
							errorsValue |= (1L << 29);
							break;
						case 41589:
							errorsValue |= (1L << 30);
							break;
						case 41585:
							errorsValue |= (1L << 31);
							break;
						case 41586:
							errorsValue |= (1L << 32);
							break;
						case 41587:
							errorsValue |= (1L << 33);
							break;
						case 41985:
							errorsValue |= (1L << 34);
							break;
						case 42660:
							errorsValue |= (1L << 35);
							break;
						case 41598:
							errorsValue |= (1L << 36);
							break;
						case 41232:
							errorsValue |= (1L << 37);
							break;
						case 41476:
							errorsValue |= (1L << 38);
							break;
						case 41477:
							errorsValue |= (1L << 39);
							break;
						case 41473:
							errorsValue |= (1L << 40);
							break;
						case 41478:
							errorsValue |= (1L << 41);
							break;
						case 41474:
							errorsValue |= (1L << 42);
							break;
						case 41475:
							errorsValue |= (1L << 43);
							break;
						case 41573:
							errorsValue |= (1L << 44);
							break;
					}
				}
				// The highest bit used is 44, which is below 2^53, so converting the mask to
				// double keeps it exact.
				return new Double[]{(double) errorsValue};
			}),
			new TelemetryMetricConvert<>(MaxOutputPower.class, new String[]{"vehicle.engine.maxOutputPower"}, data -> {
				return new Double[]{data.getPower()};
			}),
			new TelemetryMetricConvert<>(EngineSpeed.class, new String[]{"vehicle.engine.currentEngineSpeed"}, data -> {
				return new Double[]{data.getSpeed()};
			}),
			new TelemetryMetricConvert<>(AcceleratorPosition.class, new String[]{"vehicle.engine.currentAcceleratorPosition"}, data -> {
				return new Double[]{data.getAcceleratorPosition()};
			}),
			new TelemetryMetricConvert<>(LateralAcceleration.class, new String[]{"vehicle.drive.lateralAcceleration"}, data -> {
				return new Double[]{data.getAcceleration()};
			}),
			new TelemetryMetricConvert<>(LongitudinalAcceleration.class, new String[]{"vehicle.drive.longitudinalAcceleration"}, data -> {
				return new Double[]{data.getAcceleration()};
			}),
			new TelemetryMetricConvert<>(CurrentConsumptionPrimary.class, new String[]{
					"vehicle.engine.currentConsumptionPrimary",
					"vehicle.engine.currentConsumptionPrimaryStill"
			}, data -> {
				// Readings in any state other than valid or initial are dropped before any
				// conversion happens.
				if (data.getState() != PropertyState.valid && data.getState() != PropertyState.initial) {
					return null;
				}
				// A null result here, from an unknown unit or a failed conversion, ends up as a
				// skipped slot rather than a dropped reading.
				Double consumptionValue = getConsumptionValueInBaseUnit(data.getValue(), data.getUnit());
				// Per-hour units go to the second ID and all other units go to the first, so at
				// most one metric is sent. For example, a value in lh produces only
				// currentConsumptionPrimaryStill.
				if (isStillConsumption(data.getUnit())) {
					return new Double[]{null, consumptionValue};
				} else {
					return new Double[]{consumptionValue, null};
				}
			}),
			new TelemetryMetricConvert<>(CurrentConsumptionSecondary.class, new String[]{
					"vehicle.engine.currentConsumptionSecondary",
					"vehicle.engine.currentConsumptionSecondaryStill"
			}, data -> {
				// Same routing as the primary entry, applied to the secondary IDs.
				if (data.getState() != PropertyState.valid && data.getState() != PropertyState.initial) {
					return null;
				}
				Double consumptionValue = getConsumptionValueInBaseUnit(data.getValue(), data.getUnit());
				if (isStillConsumption(data.getUnit())) {
					return new Double[]{null, consumptionValue};
				} else {
					return new Double[]{consumptionValue, null};
				}
			}),
			new TelemetryMetricConvert<>(ShortTermConsumptionPrimary.class, new String[]{"vehicle.drive.shortTermConsumptionPrimary"}, data -> {
				// Unlike current consumption, short-term consumption has one ID, so every unit
				// family is sent to it.
				if (data.getState() != PropertyState.valid && data.getState() != PropertyState.initial) {
					return null;
				}
				return new Double[]{getConsumptionValueInBaseUnit(data.getValue(), data.getUnit())};
			}),
			new TelemetryMetricConvert<>(ShortTermConsumptionSecondary.class, new String[]{"vehicle.drive.shortTermConsumptionSecondary"}, data -> {
				if (data.getState() != PropertyState.valid && data.getState() != PropertyState.initial) {
					return null;
				}
				try {
					return new Double[]{getConsumptionValueInBaseUnit(data.getValue(), data.getUnit())};
				} catch (Exception e) {
					return null;
				}
			}),
			new TelemetryMetricConvert<>(TankLevelPrimary.class, new String[]{"vehicle.engine.tankLevelPrimary"}, data -> {
				// Tank level is sent without change, but only in the valid or initial state.
				if (data.getState() != PropertyState.valid && data.getState() != PropertyState.initial) {
					return null;
				}
				return new Double[]{data.getLevel()};
			}),
			new TelemetryMetricConvert<>(TankLevelSecondary.class, new String[]{"vehicle.engine.tankLevelSecondary"}, data -> {
				if (data.getState() != PropertyState.valid && data.getState() != PropertyState.initial) {
					return null;
				}
				return new Double[]{data.getLevel()};
			}),
			new TelemetryMetricConvert<>(CoolantTemperature.class, new String[]{"vehicle.engine.currentCoolantTemperature"}, data -> {
				if (data.getState() != TemperatureState.valid && data.getState() != TemperatureState.initial) {
					return null;
				}
				try {
					// Normalised to Celsius. A failed conversion drops the reading.
					Double value = TemperatureUnit.convert(data.getTemperature(), data.getUnit(), TemperatureUnit.C);
					return new Double[]{value};
				} catch (Exception e) {
					return null;
				}
			}),
			new TelemetryMetricConvert<>(BrakePressure.class, new String[]{"vehicle.engine.currentBrakePressure"}, data -> {
				// Brake pressure is forwarded without any check of its state.
				return new Double[]{data.getBrakePressure()};
			}),
			new TelemetryMetricConvert<>(TotalDistance.class, new String[]{"vehicle.config.odometerState"}, data -> {
				// The odometer is always converted to km. There is no state check, and a failed
				// conversion drops the reading.
				try {
					Double distance = DistanceUnit.convert(data.getDistance(), data.getUnit(), DistanceUnit.km);
					return new Double[]{distance};
				} catch (Exception e) {
					return null;
				}
			}),
			new TelemetryMetricConvert<>(ConsumptionShortTermGeneral.class, new String[]{"vehicle.drive.distanceFromStart"}, data -> {
				// The gate uses the state of the distance value only, not any other state the
				// object carries.
				if (data.getDistanceValueState() != PropertyState.valid && data.getDistanceValueState() != PropertyState.initial) {
					return null;
				}
				try {
					Double distance = DistanceUnit.convert(data.getDistanceValue(), data.getDistanceUnit(), DistanceUnit.km);
					return new Double[]{distance};
				} catch (Exception e) {
					return null;
				}
			}),
			new TelemetryMetricConvert<>(EcoHmiScore.class, new String[]{
					"vehicle.drive.shortTermEffectivenessScore",
					"vehicle.drive.effectivenessScore",
			}, data -> {
				// The order is short-term score then trip score, matching the IDs. Either score
				// may be null and is then skipped on its own.
				return new Double[]{data.getAverageShort(), data.getAverageTrip()};
			}),
			new TelemetryMetricConvert<>(OutsideTemperature.class, new String[]{"vehicle.drive.outsideTemperature"}, data -> {
				if (data.getState() != TemperatureState.valid && data.getState() != TemperatureState.initial) {
					return null;
				}
				try {
					// Converted to Celsius in the same way as the coolant temperature.
					Double value = TemperatureUnit.convert(data.getTemperature(), data.getUnit(), TemperatureUnit.C);
					return new Double[]{value};
				} catch (Exception e) {
					return null;
				}
			}),
			new TelemetryMetricConvert<>(FuelPricePrimary.class, new String[]{"vehicle.drive.fuelPricePrimary"}, data -> {
				// The price is sent as it is, with no unit or currency conversion.
				return new Double[]{data.getPrice()};
			}),
			new TelemetryMetricConvert<>(FuelPriceSecondary.class, new String[]{"vehicle.drive.fuelPriceSecondary"}, data -> {
				return new Double[]{data.getPrice()};
			}),
			new TelemetryMetricConvert<>(Weather.class, new String[]{"vehicle.drive.owmTemperature"}, data -> {
				// The chain is null-checked step by step, because getToday() and getTemperature()
				// are dereferenced in the return line.
				if (data.getToday() == null || data.getToday().getTemperature() == null) {
					return null;
				}
				return new Double[]{data.getToday().getTemperature().getAverage()};
			}),
			new TelemetryMetricConvert<>(OilLevel.class, new String[]{"vehicle.engine.oilLevel"}, data -> {
				// The oil level is sent as it is, with no check of its state.
				return new Double[]{data.getLevel()};
			}),
			new TelemetryMetricConvert<>(GpsInformation.class, new String[]{"vehicle.drive.gpsLongitude", "vehicle.drive.gpsLatitude"}, data -> {
				// Longitude comes first and latitude second, matching the ID order. Swapping
				// either array alone would send the coordinates under the wrong IDs.
				return new Double[]{data.getLongitude(), data.getLatitude()};
			}),
	};
}
