/*
 * Holds one nullable Double named like its class; the field is null until the setter stores a
 * value.
 */
package cz.sellania.mibcm.data.smartgate;

import cz.sellania.mibcm.data.DataObject;

/**
 * Displayed engine speed.
 */
public class DisplayedEngineSpeed extends DataObject {
	private Double displayedEngineSpeed;

	public Double getDisplayedEngineSpeed() {
		return displayedEngineSpeed;
	}

	public void setDisplayedEngineSpeed(Double displayedEngineSpeed) {
		this.displayedEngineSpeed = displayedEngineSpeed;
	}

}
