/*
 * Same three-value layout as the CNG consumption holder: plain getters and setters over nullable
 * Doubles with no validation or unit conversion.
 */
package cz.sellania.mibcm.data.smartgate;

import cz.sellania.mibcm.data.DataObject;

/**
 * Fuel consumption.
 */
public class FuelConsumption extends DataObject {
	/**
	 * A null field means no value was set, while zero is a real reading.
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
