package cz.sellania.mibcm.data.smartgate;

import cz.sellania.mibcm.data.DataObject;

/**
 * Type Of Drive - information about selected type of drive.
 */
public class TypeOfDrive extends DataObject {
	/**
	 * Free text with no validation; null until the setter runs.
	 */
	private String typeOfDrive;

	public String getTypeOfDrive() {
		return typeOfDrive;
	}

	public void setTypeOfDrive(String typeOfDrive) {
		this.typeOfDrive = typeOfDrive;
	}

}
