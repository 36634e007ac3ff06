/*
 * Holds one nullable Double reading, returned exactly as the setter stored it.
 */
package cz.sellania.mibcm.data.smartgate;

import cz.sellania.mibcm.data.DataObject;

/**
 * Trip odometer.
 */
public class TripOdometer extends DataObject {
	private Double tripOdometer;

	public Double getTripOdometer() {
		return tripOdometer;
	}

	public void setTripOdometer(Double tripOdometer) {
		this.tripOdometer = tripOdometer;
	}

}
