/*
 * Holds a single Double day count stored as given; it is null until set and any value is accepted.
 */
package cz.sellania.mibcm.data.smartgate;

import cz.sellania.mibcm.data.DataObject;

/**
 * Remaining days to the due service.
 */
public class ServiceDueDays extends DataObject {
	private Double serviceDueDays;

	public Double getServiceDueDays() {
		return serviceDueDays;
	}

	public void setServiceDueDays(Double serviceDueDays) {
		this.serviceDueDays = serviceDueDays;
	}
}
