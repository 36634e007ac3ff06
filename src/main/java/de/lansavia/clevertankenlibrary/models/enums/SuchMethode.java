package de.lansavia.clevertankenlibrary.models.enums;

/**
 * Enum that defines symbolics for the different search possibilities.
 */
public enum SuchMethode {

    AKTUELLER_STANDORT,
    FESTGELEGTER_ORT,
    FAVORITEN,
    KARTE,
    TANKSTELLEN_DETAILS,
    AVAILABLE_CITIES,
    CITIES_STATISTICS,
    STATION_DETAILS;

    /**
     * @return the matching search method, or null for any value other than
     * AKTUELLER_STANDORT, FESTGELEGTER_ORT, FAVORITEN or KARTE
     */
    public static SuchMethode getSuchMethodeFromString(String suchMethode) {
        // Matching is exact and case-sensitive against the constant name. A null argument throws
        // NullPointerException because equals is called on it.
        if (suchMethode.equals(AKTUELLER_STANDORT.toString())) {
            return AKTUELLER_STANDORT;

        } else if (suchMethode.equals(FESTGELEGTER_ORT.toString())) {
            return FESTGELEGTER_ORT;

        } else if (suchMethode.equals(FAVORITEN.toString())) {
            return FAVORITEN;

        } else if (suchMethode.equals(KARTE.toString())) {
            return KARTE;

        } else {
            return null;
        }
    }

}
