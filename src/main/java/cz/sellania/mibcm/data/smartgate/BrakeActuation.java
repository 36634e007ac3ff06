package cz.sellania.mibcm.data.smartgate;

import cz.sellania.mibcm.data.DataObject;

/**
 * Braking actuation - information if the brake pedal is pressed.
 */
public class BrakeActuation extends DataObject {
	/**
	 * Boxed Boolean, null until set; unboxing it to boolean then throws.
	 */
	private Boolean brakeActuation;

	public Boolean getBrakeActuation() {
		return brakeActuation;
	}

	public void setBrakeActuation(Boolean brakeActuation) {
		this.brakeActuation = brakeActuation;
	}
}
