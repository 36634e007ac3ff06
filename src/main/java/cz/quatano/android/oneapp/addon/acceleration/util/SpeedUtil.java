/*
 * Static helpers that test speeds against thresholds and format a millisecond duration as seconds
 * with three decimals.
 */
package cz.quatano.android.oneapp.addon.acceleration.util;

import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.mib.data.VehicleSpeed;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.SpeedUnit;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SpeedUtil {

    public static final int DEFAULT_MAX_SPEED_KMH = 100;
    public static final int DEFAULT_MAX_SPEED_MPH = 60;

    /**
     * Any unit other than kmh is compared against the mph limit, so 65 in mph gives true and 99 in
     * kmh gives false.
     */
    public static boolean checkSpeed(@NonNull VehicleSpeed vs) {
        if (vs.getUnit() == SpeedUnit.kmh) {
            return vs.getSpeed() >= DEFAULT_MAX_SPEED_KMH;
        } else {
            return vs.getSpeed() >= DEFAULT_MAX_SPEED_MPH;
        }
    }

    public static boolean check100kmhSpeed(double speedKmh) {
        return speedKmh >= DEFAULT_MAX_SPEED_KMH;
    }

    public static boolean checkSpeed(double speedKmh, double speedThresholdKmh) {
        return speedKmh >= speedThresholdKmh;
    }

    /**
     * Formats only the seconds and milliseconds fields of the date, without zero padding, so 9876
     * ms becomes "9.876".
     */
    public static String formatTimeToSecondsAndMillis(long time) {
        return new SimpleDateFormat("s.SSS").format(new Date(time));
    }

}
