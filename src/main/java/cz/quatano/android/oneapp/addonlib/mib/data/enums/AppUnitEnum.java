/*
 * A metric or imperial preset; ConsumptionUnit.format uses it to choose the target unit within a
 * family.
 */
package cz.quatano.android.oneapp.addonlib.mib.data.enums;

public enum AppUnitEnum {
    METRIC,
    IMPERIAL
}
