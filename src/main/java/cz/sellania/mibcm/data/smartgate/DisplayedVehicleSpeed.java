/*
 * Holds a single nullable Double with a plain getter and setter, storing whatever value is passed
 * without range checks.
 */
package cz.sellania.mibcm.data.smartgate;

import cz.sellania.mibcm.data.DataObject;

/**
 * Displayed vehicle speed.
 */
public class DisplayedVehicleSpeed extends DataObject {
	private Double displayedVehicleSpeed;

	public Double getDisplayedVehicleSpeed() {
		return displayedVehicleSpeed;
	}

	public void setDisplayedVehicleSpeed(Double displayedVehicleSpeed) {
		this.displayedVehicleSpeed = displayedVehicleSpeed;
	}

}
