/*
 * Seven result constants that print a label stored at construction instead of relying on name().
 */
package cz.sellania.mibcm.data.mib.function.types;

public enum ResultNav_StartGuidance {

	/**
	 * noData prints as the lower-case label "nodata", so its toString and name() differ, while the
	 * other six print their names unchanged.
	 */
	Successful("Successful"), Confirmation_requested("Confirmation_requested"), Refused("Refused"), Internal_Error(
			"Internal_Error"), Calculation_ongoing("Calculation_ongoing"), Not_navigable("Not_navigable"), noData(
					"nodata");

	private String nameString;

	private ResultNav_StartGuidance(String name) {
		this.nameString = name;
	}

	@Override
	public String toString() {
		return nameString;
	}
}
