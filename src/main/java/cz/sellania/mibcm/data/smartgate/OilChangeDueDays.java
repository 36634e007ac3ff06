/*
 * Holds a single Double, so fractional and negative day counts are accepted as given; it stays
 * null until the setter runs.
 */
package cz.sellania.mibcm.data.smartgate;

import cz.sellania.mibcm.data.DataObject;

/**
 * Remaining days to the due oil service.
 */
public class OilChangeDueDays extends DataObject {
	private Double oilChangeDueDays;

	public Double getOilChangeDueDays() {
		return oilChangeDueDays;
	}

	public void setOilChangeDueDays(Double oilChangeDueDays) {
		this.oilChangeDueDays = oilChangeDueDays;
	}
}
