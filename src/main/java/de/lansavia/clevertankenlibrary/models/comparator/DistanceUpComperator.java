/*
 * Sorts stations by getDistanceInt in descending order, so the farthest station comes first.
 */
package de.lansavia.clevertankenlibrary.models.comparator;

import de.lansavia.clevertankenlibrary.models.Tankstelle;

import java.util.Comparator;

public class DistanceUpComperator implements Comparator<Tankstelle> {

	@Override
	public int compare(Tankstelle ts1, Tankstelle ts2) {
		if (ts1.getDistanceInt() > ts2.getDistanceInt()) {
			return -1;
		} else if (ts1.getDistanceInt() < ts2.getDistanceInt()) {
			return 1;
		}
		return 0;
	}

}
