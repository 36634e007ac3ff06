/*
 * Wraps one nullable Double reading, which is set and returned as is with no bounds check.
 */
package cz.sellania.mibcm.data.smartgate;

import cz.sellania.mibcm.data.DataObject;

/**
 * Odometer.
 */
public class Odometer extends DataObject {
	private Double odometer;

	public Double getOdometer() {
		return odometer;
	}

	public void setOdometer(Double odometer) {
		this.odometer = odometer;
	}

}
