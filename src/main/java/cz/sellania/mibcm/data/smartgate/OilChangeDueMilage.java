/*
 * Holds a single Double stored without validation, so fractional or negative remaining distances
 * pass through unchanged.
 */
package cz.sellania.mibcm.data.smartgate;

import cz.sellania.mibcm.data.DataObject;

/**
 * Remaining mileage to the due oil service.
 */
public class OilChangeDueMilage extends DataObject {
	private Double oilChangeDueMilage;

	public Double getOilChangeDueMilage() {
		return oilChangeDueMilage;
	}

	public void setOilChangeDueMilage(Double oilChangeDueMilage) {
		this.oilChangeDueMilage = oilChangeDueMilage;
	}
}
