/*
 * Holds one String identifier with no length or character check, so any value, null included, is
 * stored unchanged.
 */
package cz.sellania.mibcm.data.smartgate;

import cz.sellania.mibcm.data.DataObject;

public class VehicleIdentificationNumber extends DataObject {
	private String vehicleIdentificationNumber;

	public String getVehicleIdentificationNumber() {
		return vehicleIdentificationNumber;
	}

	public void setVehicleIdentificationNumber(String vehicleIdentificationNumber) {
		this.vehicleIdentificationNumber = vehicleIdentificationNumber;
	}

}
