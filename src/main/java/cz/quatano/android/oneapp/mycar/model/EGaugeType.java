/*
 * Gauge kinds, each tied to a two-letter code. fromValue checks every constant for an exact code
 * match and throws IllegalStateException for anything else, null included.
 */
package cz.quatano.android.oneapp.mycar.model;

public enum EGaugeType {
    HORSE_POWER("HP"),
    TORQUE("TQ"),
    FUEL_LEVEL("FL"),
    OIL_TEMPERATURE("OT"),
    GAS_BREAK("GB");

    private String mValue;

    EGaugeType(String value) {
        mValue = value;
    }

    public String getValue(){
        return mValue;
    };

    public static EGaugeType fromValue(String value) {
        for (EGaugeType state :EGaugeType.values()) {
            if (state.getValue().equals(value)) {
                return state;
            }
        }
        throw new IllegalStateException("Invalid value for enum EGaugeType=" + value);
    }
}
