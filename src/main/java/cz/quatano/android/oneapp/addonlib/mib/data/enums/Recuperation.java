package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import cz.quatano.android.oneapp.addonlib.tools.EnumSerializer;

/**
 * MIB Recuperation status for hybrid cars.
 */
public enum Recuperation {
    /**
     * Constant names are built as "recuperation_" plus the raw value, so the numeric suffixes must
     * stay as they are.
     */
    recuperation_no_presentation,
    recuperation_1,
    recuperation_2,
    recuperation_3,
    recuperation_4,
    recuperation_5,
    recuperation_noData;

    /**
     * As recuperation property is represented as integer on MQB we will get just integer number and we
     * need to convert it to Recuperation enum object. Original value is int 1-5 (0 = not eligible).
     *
     * @param recVal MQB value to convert
     * @return for 0 noData otherwise value
     */
    public static Recuperation parseRecuperation(String recVal) {
        // The prefix turns the raw integer string into a constant name, so "3" becomes
        // recuperation_3. "0", other numbers, and null (which becomes "recuperation_null") fall
        // back to recuperation_noData.
        return EnumSerializer.parseEnum(Recuperation.class, Recuperation.recuperation_noData, "recuperation_" + recVal);
    }
}
