/*
 * Holds one nullable Double reading, which stays null until setMain is called.
 */
package cz.sellania.mibcm.data.smartgate;

import cz.sellania.mibcm.data.DataObject;

/**
 * Main battery voltage.
 */
public class BatteryVoltage extends DataObject {
	private Double main;

	public Double getMain() {
		return main;
	}

	public void setMain(Double main) {
		this.main = main;
	}
}
