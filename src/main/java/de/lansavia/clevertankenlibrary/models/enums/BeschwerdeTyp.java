/*
 * Constants for reports that a station's open or closed status, its E5, E10 or Diesel price, or
 * one of its name, brand, address or location details is wrong.
 */
package de.lansavia.clevertankenlibrary.models.enums;

public enum BeschwerdeTyp {

    // Petrol
    wrongStatusOpen("wrongStatusOpen"),
    wrongStatusClosed("wrongStatusClosed"),
    wrongPriceE5("wrongPriceE5"),
    wrongPriceE10("wrongPriceE10"),
    wrongPriceDiesel("wrongPriceDiesel"),

    // Station
    wrongPetrolStationName("wrongPetrolStationName"),
    wrongPetrolStationBrand("wrongPetrolStationBrand"),
    wrongPetrolStationStreet("wrongPetrolStationStreet"),
    wrongPetrolStationHouseNumber("wrongPetrolStationHouseNumber"),
    wrongPetrolStationPostcode("wrongPetrolStationPostcode"),
    wrongPetrolStationPlace("wrongPetrolStationPlace"),
    wrongPetrolStationLocation("wrongPetrolStationLocation");

    private String value;

    BeschwerdeTyp(String value) {
        this.value = value;
    }

    /**
     * Each constant's string equals its own name, so wrongPriceE5 yields "wrongPriceE5".
     */
    public String getValue() {
        return value;
    }
}
