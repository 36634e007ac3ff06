/*
 * One nullable Double reading with a plain getter and setter and no range check.
 */
package cz.sellania.mibcm.data.smartgate;

import cz.sellania.mibcm.data.DataObject;

/**
 * Pedal force.
 */
public class PedalForce extends DataObject {
	private Double pedalForce;

	public Double getPedalForce() {
		return pedalForce;
	}

	public void setPedalForce(Double pedalForce) {
		this.pedalForce = pedalForce;
	}
}
