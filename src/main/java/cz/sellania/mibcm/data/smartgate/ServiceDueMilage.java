/*
 * Holds a single Double distance stored as given; it is null until set and negative or fractional
 * values are accepted.
 */
package cz.sellania.mibcm.data.smartgate;

import cz.sellania.mibcm.data.DataObject;

/**
 * Remaining mileage to the due service.
 */
public class ServiceDueMilage extends DataObject {
	private Double serviceDueMilage;

	public Double getServiceDueMilage() {
		return serviceDueMilage;
	}

	public void setServiceDueMilage(Double serviceDueMilage) {
		this.serviceDueMilage = serviceDueMilage;
	}

}
