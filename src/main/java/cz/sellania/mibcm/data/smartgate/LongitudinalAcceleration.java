/*
 * One nullable Double with a plain getter and setter; negative and positive values alike are kept
 * exactly as supplied.
 */
package cz.sellania.mibcm.data.smartgate;

import cz.sellania.mibcm.data.DataObject;

/**
 * Vehicle longitudinal acceleration.
 */
public class LongitudinalAcceleration extends DataObject {
	private Double longitudinalAcceleration;

	public Double getLongitudinalAcceleration() {
		return longitudinalAcceleration;
	}

	public void setLongitudinalAcceleration(Double longitudinalAcceleration) {
		this.longitudinalAcceleration = longitudinalAcceleration;
	}
}
