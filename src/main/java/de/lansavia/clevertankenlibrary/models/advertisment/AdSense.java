/*
 * Marks an AdSense slot; it holds no data of its own.
 */
package de.lansavia.clevertankenlibrary.models.advertisment;

public class AdSense extends Advertisement {

	public AdSense() {
		super(Type.AdSense);
	}

}
