/*
 * The class name starts in lower case, and the accessors getrecommendedGear and setrecommendedGear
 * keep the field's lower-case first letter.
 */
package cz.sellania.mibcm.data.smartgate;

import cz.sellania.mibcm.data.DataObject;

/**
 * Recommended gear.
 */
public class recommendedGear extends DataObject {
	private String recommendedGear;

	public String getrecommendedGear() {
		return recommendedGear;
	}

	public void setrecommendedGear(String recommendedGear) {
		this.recommendedGear = recommendedGear;
	}
}
