/*
 * Sorts stations alphabetically by brand, ignoring case.
 */
package de.lansavia.clevertankenlibrary.models.comparator;

import de.lansavia.clevertankenlibrary.models.Tankstelle;

import java.util.Comparator;

public class NameComperator implements Comparator<Tankstelle> {

	@Override
	public int compare(Tankstelle ts1, Tankstelle ts2) {
		String name1 = ts1.getMarke();
		String benutzerName1 = ts1.getName();
		String name2 = ts2.getMarke();
		String benutzerName2 = ts2.getName();
		// An empty or null brand falls back to the station's name, so brand "Aral" sorts before
		// name "bft".
		String ts1Name = (name1 == null || name1.equals("")) ? benutzerName1 : name1;
		String ts2Name = (name2 == null || name2.equals("")) ? benutzerName2 : name2;

		return ts1Name.toLowerCase().compareTo(ts2Name.toLowerCase());
	}

}
