/*
 * Mutable holder for twenty-one independent Boolean flags, each with its own getter and setter and
 * no logic linking them. Fields are grouped by name prefix. Because every flag is a boxed Boolean,
 * each can be true, false or null, where null means the setter was never called or was given null.
 * Callers that unbox a flag into a primitive boolean must handle null first, or a
 * NullPointerException follows.
 */
package cz.sellania.mibcm.data.smartgate;

import cz.sellania.mibcm.data.DataObject;

public class DashboardIndicators extends DataObject {

	/**
	 * Each field starts as null, since no constructor or initializer here sets a default.
	 */
	private Boolean mF_AbsSystem;
	private Boolean mF_Airbag;
	private Boolean mF_SteeringSystem;
	private Boolean oP_CNG;
	private Boolean oP_DaytimeRunningLamp;
	private Boolean oP_Esp;
	private Boolean oP_FrontFogLight;
	private Boolean oP_HazardWarning;
	private Boolean oP_HighBeam;
	private Boolean oP_LowBeam;
	private Boolean oP_ParkingBrake;
	private Boolean oP_RearFogLight;
	private Boolean oP_ReversingLamp;
	private Boolean rM_Seatbelt;
	private Boolean wN_EngineCoolantLevel;
	private Boolean wN_EngineCoolantTemperature;
	private Boolean wN_EngineOilLevel;
	private Boolean wN_EngineOilPressure;
	private Boolean wN_Fuel;
	private Boolean wN_SteeringSystem;
	private Boolean wN_TirePressure;

	/**
	 * Accessor names upper-case the field's first letter. Under JavaBeans naming, the property
	 * seen through getMF_AbsSystem is MF_AbsSystem, because a name whose first two letters are
	 * capitals is not decapitalised. Renaming a field therefore means renaming its accessor pair
	 * to match.
	 */
	public Boolean getMF_AbsSystem() {
		return mF_AbsSystem;
	}

	/**
	 * Stores the reference as given, null included. No other flag is touched, so setting one
	 * indicator never clears another.
	 */
	public void setMF_AbsSystem(Boolean mF_AbsSystem) {
		this.mF_AbsSystem = mF_AbsSystem;
	}

	public Boolean getMF_Airbag() {
		return mF_Airbag;
	}

	public void setMF_Airbag(Boolean mF_Airbag) {
		this.mF_Airbag = mF_Airbag;
	}

	/**
	 * The accessor pair for oP_CNG sits among the mF_ pairs rather than with the other oP_
	 * accessors, and the order has no effect on behaviour.
	 */
	public Boolean getOP_CNG() {
		return oP_CNG;
	}

	public void setOP_CNG(Boolean oP_CNG) {
		this.oP_CNG = oP_CNG;
	}

	public Boolean getMF_SteeringSystem() {
		return mF_SteeringSystem;
	}

	public void setMF_SteeringSystem(Boolean mF_SteeringSystem) {
		this.mF_SteeringSystem = mF_SteeringSystem;
	}

	public Boolean getOP_DaytimeRunningLamp() {
		return oP_DaytimeRunningLamp;
	}

	public void setOP_DaytimeRunningLamp(Boolean oP_DaytimeRunningLamp) {
		this.oP_DaytimeRunningLamp = oP_DaytimeRunningLamp;
	}

	public Boolean getOP_Esp() {
		return oP_Esp;
	}

	public void setOP_Esp(Boolean oP_Esp) {
		this.oP_Esp = oP_Esp;
	}

	public Boolean getOP_FrontFogLight() {
		return oP_FrontFogLight;
	}

	public void setOP_FrontFogLight(Boolean oP_FrontFogLight) {
		this.oP_FrontFogLight = oP_FrontFogLight;
	}

	public Boolean getOP_HazardWarning() {
		return oP_HazardWarning;
	}

	public void setOP_HazardWarning(Boolean oP_HazardWarning) {
		this.oP_HazardWarning = oP_HazardWarning;
	}

	public Boolean getOP_HighBeam() {
		return oP_HighBeam;
	}

	public void setOP_HighBeam(Boolean oP_HighBeam) {
		this.oP_HighBeam = oP_HighBeam;
	}

	public Boolean getOP_LowBeam() {
		return oP_LowBeam;
	}

	public void setOP_LowBeam(Boolean oP_LowBeam) {
		this.oP_LowBeam = oP_LowBeam;
	}

	public Boolean getOP_ParkingBrake() {
		return oP_ParkingBrake;
	}

	public void setOP_ParkingBrake(Boolean oP_ParkingBrake) {
		this.oP_ParkingBrake = oP_ParkingBrake;
	}

	public Boolean getOP_RearFogLight() {
		return oP_RearFogLight;
	}

	public void setOP_RearFogLight(Boolean oP_RearFogLight) {
		this.oP_RearFogLight = oP_RearFogLight;
	}

	public Boolean getOP_ReversingLamp() {
		return oP_ReversingLamp;
	}

	public void setOP_ReversingLamp(Boolean oP_ReversingLamp) {
		this.oP_ReversingLamp = oP_ReversingLamp;
	}

	public Boolean getRM_Seatbelt() {
		return rM_Seatbelt;
	}

	public void setRM_Seatbelt(Boolean rM_Seatbelt) {
		this.rM_Seatbelt = rM_Seatbelt;
	}

	public Boolean getWN_EngineCoolantLevel() {
		return wN_EngineCoolantLevel;
	}

	public void setWN_EngineCoolantLevel(Boolean wN_EngineCoolantLevel) {
		this.wN_EngineCoolantLevel = wN_EngineCoolantLevel;
	}

	public Boolean getWN_EngineCoolantTemperature() {
		return wN_EngineCoolantTemperature;
	}

	public void setWN_EngineCoolantTemperature(Boolean wN_EngineCoolantTemperature) {
		this.wN_EngineCoolantTemperature = wN_EngineCoolantTemperature;
	}

	public Boolean getWN_EngineOilLevel() {
		return wN_EngineOilLevel;
	}

	public void setWN_EngineOilLevel(Boolean wN_EngineOilLevel) {
		this.wN_EngineOilLevel = wN_EngineOilLevel;
	}

	public Boolean getWN_EngineOilPressure() {
		return wN_EngineOilPressure;
	}

	public void setWN_EngineOilPressure(Boolean wN_EngineOilPressure) {
		this.wN_EngineOilPressure = wN_EngineOilPressure;
	}

	public Boolean getWN_Fuel() {
		return wN_Fuel;
	}

	public void setWN_Fuel(Boolean wN_Fuel) {
		this.wN_Fuel = wN_Fuel;
	}

	public Boolean getWN_SteeringSystem() {
		return wN_SteeringSystem;
	}

	public void setWN_SteeringSystem(Boolean wN_SteeringSystem) {
		this.wN_SteeringSystem = wN_SteeringSystem;
	}

	public Boolean getWN_TirePressure() {
		return wN_TirePressure;
	}

	public void setWN_TirePressure(Boolean wN_TirePressure) {
		this.wN_TirePressure = wN_TirePressure;
	}
}
