/*
 * Converts settings enums (unit system, default drive type and temperature unit) into localized
 * display strings. Each switch has a default branch that returns a not-defined string, so every
 * non-null constant gets a label. A null argument throws NullPointerException at the switch.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.screen.model;

import android.content.Context;

import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DefaultDriveType;
import cz.quatano.android.oneapp.lib.R;

public class SettingsModel {

    public static String convertAppUnitToCharSequence(AppUnitEnum enu, Context context) {
        switch (enu) {
            case IMPERIAL:
                return context.getString(R.string.settings_unit_imperial);
            case METRIC:
                return context.getString(R.string.settings_unit_metric);
            default:
                return context.getString(R.string.settings_unit_not_defined);
        }
    }


    /**
     * Delegates to the resource-id mapping so both methods share one table; for example, Business
     * resolves to the business drive type string.
     */
    public static String convertDefaultDriveTypeIntoString(DefaultDriveType defaultDriveType, Context context) {
        return context.getString(convertDefaultDriveTypeToResourceInt(defaultDriveType));
    }

    /**
     * Returns a string resource id rather than text, for callers that resolve the id themselves.
     */
    public static int convertDefaultDriveTypeToResourceInt(DefaultDriveType defaultDriveType) {
        switch (defaultDriveType) {
            case Personal:
                return R.string.settings_drive_type_personal;
            case Business:
                return R.string.settings_drive_type_business;
            default:
                return R.string.settings_drive_type_not_defined;
        }
    }


    public static String convertAppTemperatureToString(AppTemperatureUnit tempUnit, Context context) {
        switch (tempUnit) {
            case CELSIUS:
                return context.getString(R.string.settings_celsius);
            case FAHRENHEIT:
                return context.getString(R.string.settings_fahrenheit);
            // Uses the same not-defined string as the unit-system conversion.
            default:
                return context.getString(R.string.settings_unit_not_defined);
        }
    }

}
