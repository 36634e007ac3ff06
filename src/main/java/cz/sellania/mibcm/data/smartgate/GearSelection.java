/*
 * Carries one String value with no parsing or check, so any text, whether empty or null, is stored
 * as given.
 */
package cz.sellania.mibcm.data.smartgate;

import cz.sellania.mibcm.data.DataObject;

/**
 * Gear selection - information about selected gear.
 */
public class GearSelection extends DataObject {
	private String gearSelection;

	public String getGearSelection() {
		return gearSelection;
	}

	public void setGearSelection(String gearSelection) {
		this.gearSelection = gearSelection;
	}
}
