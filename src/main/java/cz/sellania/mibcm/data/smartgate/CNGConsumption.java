/*
 * Mutable holder for three nullable consumption values, each read and written through its own
 * getter and setter with no checks or conversion.
 */
package cz.sellania.mibcm.data.smartgate;

import cz.sellania.mibcm.data.DataObject;

/**
 * CNG (Compressed Natural Gas) consumption.
 */
public class CNGConsumption extends DataObject {
	/**
	 * Boxed Doubles let an unset value stay null, which keeps it distinct from a real reading of
	 * zero.
	 */
	private Double instantaneousValuePerMilage;
	private Double instantaneousValuePerTime;
	private Double totalValue;

	public Double getInstantaneousValuePerMilage() {
		return instantaneousValuePerMilage;
	}

	public void setInstantaneousValuePerMilage(Double instantaneousValuePerMilage) {
		this.instantaneousValuePerMilage = instantaneousValuePerMilage;
	}

	public Double getInstantaneousValuePerTime() {
		return instantaneousValuePerTime;
	}

	public void setInstantaneousValuePerTime(Double instantaneousValuePerTime) {
		this.instantaneousValuePerTime = instantaneousValuePerTime;
	}

	public Double getTotalValue() {
		return totalValue;
	}

	public void setTotalValue(Double totalValue) {
		this.totalValue = totalValue;
	}
}
