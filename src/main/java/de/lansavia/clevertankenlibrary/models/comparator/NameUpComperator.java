/*
 * Sorts stations by name in descending order, case-sensitive.
 */
package de.lansavia.clevertankenlibrary.models.comparator;

import de.lansavia.clevertankenlibrary.models.Tankstelle;

import java.util.Comparator;

public class NameUpComperator implements Comparator<Tankstelle> {

	@Override
	public int compare(Tankstelle ts1, Tankstelle ts2) {
		return ts1.getName().compareTo(ts2.getName()) * -1;
	}
	
}
