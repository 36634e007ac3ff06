/*
 * Sorts stations by current price, cheapest first, with a price of zero placed last.
 */
package de.lansavia.clevertankenlibrary.models.comparator;

import de.lansavia.clevertankenlibrary.models.Tankstelle;

import java.util.Comparator;

public class PriceComparator implements Comparator<Tankstelle> {

    @Override
    public int compare(Tankstelle tankstelle1, Tankstelle tankstelle2) {
        // The values are read crosswise, so returning 1 when price2 > price1 means station one is
        // dearer. For example, 0 versus 1.5 becomes MAX_VALUE versus 1.5, so the zero-price
        // station sorts after.
        float price1 = tankstelle2.getAktuellerPreis().getPreis();
        float price2 = tankstelle1.getAktuellerPreis().getPreis();
        if (price1 == 0) {
            price1 = Float.MAX_VALUE;
        }
        if (price2 == 0) {
            price2 = Float.MAX_VALUE;
        }
        if (price2 > price1) {
            return 1;
        } else if (price2 < price1) {
            return -1;
        }
        return 0;
    }

}
