/*
 * Four nullable Double levels, one per field, each with its own accessor pair and no combined
 * total.
 */
package cz.sellania.mibcm.data.smartgate;

import cz.sellania.mibcm.data.DataObject;

/**
 * Tank level.
 */
public class TankLevel extends DataObject {
	/**
	 * The leading underscore is needed because super is a Java keyword; the accessors drop it and
	 * are named getSuper and setSuper.
	 */
	private Double _super;
	private Double diesel;
	private Double ethanol;
	private Double naturalGas;

	public Double getSuper() {
		return _super;
	}

	public void setSuper(Double _super) {
		this._super = _super;
	}

	public Double getDiesel() {
		return diesel;
	}

	public void setDiesel(Double diesel) {
		this.diesel = diesel;
	}

	public Double getEthanol() {
		return ethanol;
	}

	public void setEthanol(Double ethanol) {
		this.ethanol = ethanol;
	}

	public Double getNaturalGas() {
		return naturalGas;
	}

	public void setNaturalGas(Double naturalGas) {
		this.naturalGas = naturalGas;
	}

}
