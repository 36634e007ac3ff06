/*
 * Orders of day, month and year in a date; parseUnit delegates to EnumSerializer and passes noData
 * as the default constant.
 */
package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import cz.quatano.android.oneapp.addonlib.tools.EnumSerializer;

public enum DateForm {
    day_month_year,
    month_day_year,
    year_month_day,
    noData;

    public static DateForm parseUnit(String unit) {
        return EnumSerializer.parseEnum(DateForm.class, noData, unit);
    }
}
