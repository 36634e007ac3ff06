package de.lansavia.clevertankenlibrary.models.enums;

import android.content.Context;

import de.lansavia.clevertankenlibrary.R;

/**
 * Enum that defines symbolics for the different fuel types.
 */
public enum Spritsorte {

    /**
     * The first argument is the id and must match the int constants below. The second is the
     * display order, which differs from the id: Diesel has id 3 but order 0.
     */
    Autogas(1, 4, R.string.gas_autogas_name, R.string.gas_autogas_short),
    LKW_Diesel(2, 7, R.string.gas_lkw_diesel_name, R.string.gas_lkw_diesel_short),
    Diesel(3, 0, R.string.gas_diesel_name, R.string.gas_diesel_short),
    Bioethanol(4, 6, R.string.gas_bioethanol_name, R.string.gas_bioethanol_short),
    Super_E10(5, 1, R.string.gas_super_e10_name, R.string.gas_super_e10_short),
    SuperPlus(6, 3, R.string.gas_super_plus_name, R.string.gas_super_plus_short),
    Super_E5(7, 2, R.string.gas_super_e5_name, R.string.gas_super_e5_short),
    Erdgas(8, 5, R.string.gas_erdgas_name, R.string.gas_erdgas_short),
    Bio_Diesel(9, 9, R.string.gas_bio_diesel_name, R.string.gas_bio_diesel_short),
    Pflanzenöl(10, 10, R.string.gas_pflanzenoel_name, R.string.gas_pflanzenoel_short),
    Zweitakt(11, 11, R.string.gas_zweitakt_name, R.string.gas_zweitakt_short),
    Premium_Diesel(12, 8, R.string.gas_premium_diesel_name, R.string.gas_premium_diesel_short),
    AdBlue(13, 12, R.string.gas_adblue_name, R.string.gas_adblue_short);

    /**
     * Spritsorte Id for Autogas
     */
    public static final int AUTOGAS = 1;

    /**
     * Spritsorte Id for LKW Diesel
     */
    public static final int LKW_DIESEL = 2;

    /**
     * Spritsorte Id for Diesel
     */
    public static final int DIESEL = 3;

    /**
     * Spritsorte Id for Bioethanol
     */
    public static final int BIOETHANOL = 4;

    /**
     * Spritsorte Id for Super E10
     */
    public static final int SUPER_E10 = 5;

    /**
     * Spritsorte Id for Super Plus
     */
    public static final int SUPER_PLUS = 6;

    /**
     * Spritsorte Id for Super E5
     */
    public static final int SUPER_E5 = 7;

    /**
     * Spritsorte Id for Erdgas
     */
    public static final int ERDGAS = 8;

    /**
     * Spritsorte Id for Bio Diesel
     */
    public static final int BIO_DIESEL = 9;

    /**
     * Spritsorte Id for Pflanzenöl
     */
    public static final int PFLANZENOEL = 10;

    /**
     * Spritsorte Id for Zweitakt
     */
    public static final int ZWEITAKT = 11;

    /**
     * Spritsorte Id for Premium Diesel
     */
    public static final int PREMIUM_DIESEL = 12;

    /**
     * Spritsorte Id for adblue
     */
    public static final int AD_BLUE = 13;

    private int value;
    /**
     * Orders run from 0 to 12 and each is used once, so sorting by order gives a strict sequence.
     */
    private int order;
    /**
     * name and shortName hold string resource ids, not text; the labels are resolved against the
     * Context passed in.
     */
    private int name;
    private int shortName;

    Spritsorte(int value, int order, int name, int shortName) {
        this.value = value;
        this.order = order;
        this.name = name;
        this.shortName = shortName;
    }

    /**
     * @return the id of the fuel type
     */
    public int getValue() {
        return this.value;
    }

    /**
     * @return the order for this gas
     */
    public int getOrder() {
        return this.order;
    }

    public String getLabel(Context context) {
        return context.getString(this.name);
    }

    public String getLabelShort(Context context) {
        return context.getString(this.shortName);
    }

    /**
     * @return the fuel type with the given id, or null if the id is unknown
     */
    public static Spritsorte getSpritsorteById(int id) {
        Spritsorte spritsorte = null;
        // Ids outside 1 to 13 match no case and return null. A new fuel type needs both an int id
        // constant and a case here, or lookup by id returns null for it.
        switch (id) {
            case AUTOGAS:
                spritsorte = Autogas;
                break;
            case LKW_DIESEL:
                spritsorte = LKW_Diesel;
                break;
            case DIESEL:
                spritsorte = Diesel;
                break;
            case BIOETHANOL:
                spritsorte = Bioethanol;
                break;
            case SUPER_E10:
                spritsorte = Super_E10;
                break;
            case SUPER_PLUS:
                spritsorte = SuperPlus;
                break;
            case SUPER_E5:
                spritsorte = Super_E5;
                break;
            case ERDGAS:
                spritsorte = Erdgas;
                break;
            case BIO_DIESEL:
                spritsorte = Bio_Diesel;
                break;
            case PFLANZENOEL:
                spritsorte = Pflanzenöl;
                break;
            case ZWEITAKT:
                spritsorte = Zweitakt;
                break;
            case AD_BLUE:
                spritsorte = AdBlue;
                break;
            case PREMIUM_DIESEL:
                spritsorte = Premium_Diesel;
                break;
        }

        return spritsorte;
    }
}
