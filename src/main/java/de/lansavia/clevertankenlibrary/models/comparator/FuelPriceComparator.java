/*
 * Orders fuel prices by the order value of the Spritsorte that matches each fuel type's group id,
 * lowest first.
 */
package de.lansavia.clevertankenlibrary.models.comparator;

import de.lansavia.clevertankenlibrary.models.FuelPrice;
import de.lansavia.clevertankenlibrary.models.enums.Spritsorte;

import java.util.Comparator;

public class FuelPriceComparator implements Comparator<FuelPrice> {

    @Override
    public int compare(FuelPrice fuelPriceLeft, FuelPrice fuelPriceRight) {
        Spritsorte gsLeft = Spritsorte.getSpritsorteById(fuelPriceLeft.getFuelType().getGroup().getId());
        Spritsorte gsRight = Spritsorte.getSpritsorteById(fuelPriceRight.getFuelType().getGroup().getId());
        int orderLeft = gsLeft.getOrder();
        int orderRight = gsRight.getOrder();
        if (orderLeft > orderRight) {
            return 1;
        } else if (orderLeft < orderRight) {
            return -1;
        }
        return 0;
    }

}
