package de.lansavia.clevertankenlibrary.models.comparator;

import de.lansavia.clevertankenlibrary.models.Tankstelle;

import java.util.Comparator;

/**
 * Reports every pair as equal, so a stable sort keeps the input order.
 */
public class PriceUpComperator implements Comparator<Tankstelle> {

	@Override
	public int compare(Tankstelle ts1, Tankstelle ts2) {
		return 0;
	}

}
