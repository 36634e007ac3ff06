package cz.quatano.android.oneapp.addon.logbook.app.export.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Formatters and rounding shared by the logbook exports (XML, CSV and PDF).
 */
public class ExportLogbookUtils {

    /**
     * Date part of a ride time, e.g. 2024-03-05. The XML date transformer reads and writes with it.
     */
    public static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Time part of a ride time, e.g. 14:07:30. The XML time transformer reads and writes with it.
     */
    public static final SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat("HH:mm:ss", Locale.US);

    private ExportLogbookUtils() {
    }

    /**
     * Rounds half up to the given number of decimal places, e.g. round(12.345, 2) gives 12.35.
     * NaN and infinite values are returned as they are.
     */
    public static double round(double value, int places) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Rounds to one decimal place. A value below 1 keeps its leading zeros up to the first
     * significant digit, so a small consumption does not become 0: 6.44 gives 6.4, 0.44 gives 0.4
     * and 0.0456 gives 0.05.
     */
    public static double roundWithLeadingZero(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value) || value == 0) {
            return value;
        }
        int places = 1;
        double abs = Math.abs(value);
        while (abs < 0.1 && places < 10) {
            abs *= 10;
            places++;
        }
        return round(value, places);
    }
}
