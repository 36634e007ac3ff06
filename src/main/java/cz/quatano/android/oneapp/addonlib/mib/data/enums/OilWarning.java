package cz.quatano.android.oneapp.addonlib.mib.data.enums;

import cz.quatano.android.oneapp.addonlib.tools.EnumSerializer;

/**
 * MIB Oil warning enum
 */
public enum OilWarning {
    /**
     * Car oil is under minimum level
     */
    oil_minimum,
    /**
     * Oil level is under normal fill (not critical)
     */
    oil_underfill,
    /**
     * Oil level is over normal fill (overfilled)
     */
    oil_overfill,
    /**
     * Some of sensors has an error
     */
    oil_sensor_error,
    /**
     * Oil system is OK
     */
    oil_OK,
    /**
     * Vehicle system ask you to check oil
     */
    oil_check_oil,
    /**
     * Car is tilted, oil level sensor can not measure oil
     */
    oil_tilt,
    /**
     * Engine has not started yet
     */
    oil_not_under_hot_running_condit,
    /**
     * Engine is started and running
     */
    oil_running_engine,
    /**
     * Oil warning not defined
     */
    oil_warning_not_defined,
    /**
     * Warning oil level is not available
     */
    oil_level_not_available,
    /**
     * System error related to oil sensors
     */
    oil_system_error,
    /**
     * noData is the parse fallback. It is distinct from oil_warning_not_defined and
     * oil_level_not_available, which are values reported by the vehicle.
     */
    noData;

    /**
     * Parse warning string from MIB
     *
     * @return OilWarning enum
     */
    public static OilWarning parseWarning(String value) {
        // Constant names must match the MIB strings exactly, including the truncated
        // oil_not_under_hot_running_condit.
        return EnumSerializer.parseEnum(OilWarning.class, noData, value);
    }
}
