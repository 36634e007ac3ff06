package cz.quatano.android.oneapp.addonlib.tools;

import android.location.Location;

import java.util.Locale;

/**
 * Helping class for formatting of different data types.
 */
public final class DataFormatUtils
{
 	/** pattern for double number to one decimal places max*/
	private static final String DOUBLE_ONE_DECIMAL = "%,.1f";
	private static final String DOUBLE_TWO_DECIMAL = "%,.2f";
	/** pattern for double number to no decimal places */
	private static final String DOUBLE_ZERO_DECIMAL = "%,.0f";
	/** pattern for format percents*/
	private static final String PERCENT_FORMAT = "%,.0f%%";

	private static final String TIME_PERIOD_PATTERN = "%02d:%02d";
	private static final String TIME_PERIOD_SEC_PATTERN = "%02d:%02d:%02d";

	private static final String GPS_COORDINATE_FORMAT = "%s\u00B0 %s' %s\"";

	private static final long HOUR_MS = 3600000;
	private static final long MINUTE_MS = 60000;
	private static final long SECOND_MS = 1000;
	
	private DataFormatUtils() {
		/* Defeat instantiation. */
	}

	
	/**
	 * Creates format of 'hh:mm' from given time interval in milliseconds
	 * @param timePeriod period to format
	 * @return string in format 'hh:mm'
	 */
	public static String formatTimePeriod (long timePeriod)
	{
		// Hours are not wrapped at 24 and the remainder is truncated, not rounded. For example
		// 90,000,000 ms gives "25:00" and 5,999,999 ms gives "01:39".
		long hours = timePeriod / HOUR_MS;
		timePeriod -= (hours * HOUR_MS);
		long minutes = timePeriod / MINUTE_MS;
		
		// Locale.ROOT keeps ASCII digits whatever the device locale is.
		return String.format(Locale.ROOT, TIME_PERIOD_PATTERN, hours, minutes);
	}

    /**
     * Creates format of 'hh:mm:ss' from given time interval in milliseconds
     * @param timePeriod period to format
     * @return string in format 'hh:mm:ss'
     */
    public static String formatTimePeriodSec (long timePeriod)
    {
        long hours = timePeriod / HOUR_MS;
        timePeriod -= (hours * HOUR_MS);
        long minutes = timePeriod / MINUTE_MS;
        timePeriod -= (minutes * MINUTE_MS);
        long seconds = timePeriod / SECOND_MS;

        return String.format(Locale.ROOT, TIME_PERIOD_SEC_PATTERN, hours, minutes, seconds);
    }
	
	/**
	 * Formats double number into percent string with no decimal places
	 * @param value double value to format
	 * @return percent string with no decimal places
	 */
	public static String formatPercents (double value)
	{
		return String.format(Locale.getDefault(), PERCENT_FORMAT, value);
	}

    /**
     * Formats double number into string with no decimal places
	 * @param value double value to format
     * @return double as string with no decimals places
     */
    public static String formatDoubleZeroDecimal (double value)
    {
        return String.format(Locale.getDefault(), DOUBLE_ZERO_DECIMAL, value);
    }

    /**
     * Grouping and decimal separators follow the default locale, so 1234.5 gives "1,234.5" in
     * English and "1.234,5" in German.
     */
    public static String formatDoubleOneDecimal (double value)
    {
        return String.format(Locale.getDefault(), DOUBLE_ONE_DECIMAL, value);
    }

	public static String formatDoubleTwoDecimal (double value)
	{
		return String.format(Locale.getDefault(), DOUBLE_TWO_DECIMAL, value);
	}

	/**
	 * Formats given coordinate to degrees, minutes and seconds form.
	 * 
	 * @param value
	 *            Coordinate to format
	 * 
	 * @return Human-readable value in degrees, minutes and seconds
	 */
	public static String formatGPS(double value)
	{
		// Gives "degrees:minutes:seconds" with decimals on the seconds, and a leading "-" on the
		// degrees for negative input. Values outside -180..180 or NaN throw
		// IllegalArgumentException.
		String coordinate = android.location.Location
				.convert(value, Location.FORMAT_SECONDS);

		final String deg;
		final String min;
		final String sec;

		String[] elements = coordinate.split(":");
		// Any missing part falls back to "0".
		deg = elements.length > 0 ? elements[0] : "0";
		min = elements.length > 1 ? elements[1] : "0";
		sec = elements.length > 2 ? elements[2] : "0";

		return String.format(Locale.getDefault(), GPS_COORDINATE_FORMAT, deg, min, sec);
	}
}
