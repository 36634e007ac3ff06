/*
 * Holds a single String field, stored and returned unchanged, and null until set.
 */
package cz.sellania.mibcm.data.smartgate;

import cz.sellania.mibcm.data.DataObject;

public class IgnitionKey extends DataObject {
	private String ignitionKey;

	public String getIgnitionKey() {
		return ignitionKey;
	}

	public void setIgnitionKey(String ignitionKey) {
		this.ignitionKey = ignitionKey;
	}

}
