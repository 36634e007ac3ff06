/*
 * One nullable Double with a plain getter and setter; sign and magnitude are stored exactly as
 * supplied.
 */
package cz.sellania.mibcm.data.smartgate;

import cz.sellania.mibcm.data.DataObject;

/**
 * Vehicle lateral acceleration.
 */
public class LateralAcceleration extends DataObject {
	private Double lateralAcceleration;

	public Double getLateralAcceleration() {
		return lateralAcceleration;
	}

	public void setLateralAcceleration(Double lateralAcceleration) {
		this.lateralAcceleration = lateralAcceleration;
	}
}
