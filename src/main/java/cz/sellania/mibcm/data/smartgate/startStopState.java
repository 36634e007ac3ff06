/*
 * The class name starts in lower case, and the accessors getstartStopState and setstartStopState
 * keep the field's lower-case first letter.
 */
package cz.sellania.mibcm.data.smartgate;

import cz.sellania.mibcm.data.DataObject;

/**
 * State of the start-stop system.
 */
public class startStopState extends DataObject {
	private String startStopState;

	public String getstartStopState() {
		return startStopState;
	}

	public void setstartStopState(String startStopState) {
		this.startStopState = startStopState;
	}
}
