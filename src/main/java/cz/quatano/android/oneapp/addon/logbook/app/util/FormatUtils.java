/*
 * Turns dates into display strings for rides: ordinal day-and-month text, short and numeric dates,
 * month names, local times and start-end ranges. formatRideStartEndDayTime sits at the top of the
 * chain. It uses formatPastDate, which prefers a today or yesterday label from getPastDateDay and
 * otherwise falls back to the full or short date. Patterns use the device's default locale and
 * time zone, read at each call.
 */
package cz.quatano.android.oneapp.addon.logbook.app.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cz.quatano.android.oneapp.lib.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class FormatUtils {

    private FormatUtils() {

    }

    private static final String MONTH = "MMMM";
    private static final String MONTH_SHORT = "MMM";
    private static final String DATE_MONTH_YEAR = "MMMM yyyy";
    private static final String DATE_DAY_MONTH = "d.M.";
    private static final String DAY_MONTH_SHORT = "dd MMM";
    private static final String TIME_TIME = "%1$s - %2$s";
    private static final String DATE_TIME_TIME = "%1$s, %2$s - %3$s";
    private static final String DATE_TIME_DATE_TIME = "%1$s %2$s - %3$s %4$s";
    private static final String DATE_TIME = "%1$s, %2$s";
    private static final String DAY_MONTH = "%1$s %2$s";

    /**
     * Each getter builds a new SimpleDateFormat, since that class is not synchronized; callers may
     * keep or discard the instance freely.
     */
    @NonNull
    public static SimpleDateFormat getMonthFormat() {
        return new SimpleDateFormat(MONTH, Locale.getDefault());
    }

    @NonNull
    public static SimpleDateFormat getDayMonthFormat() {
        return new SimpleDateFormat(DATE_DAY_MONTH, Locale.getDefault());
    }

    @NonNull
    public static SimpleDateFormat getMonthYearFormat() {
        return new SimpleDateFormat(DATE_MONTH_YEAR, Locale.getDefault());
    }

    @NonNull
    public static SimpleDateFormat getDayMonthShortFormat() {
        return new SimpleDateFormat(DAY_MONTH_SHORT, Locale.getDefault());
    }

    @NonNull
    public static SimpleDateFormat getMonthShortFormat() {
        return new SimpleDateFormat(MONTH_SHORT, Locale.getDefault());
    }

    /**
     * Day of month with its ordinal suffix, chosen by the last digit except that 11, 12 and 13
     * take th. For example, 21 gives 21 % 10 = 1 and is not 11, so it takes st, while 12 falls
     * into case 2 but equals 12, so it takes th. The chosen string resource receives the day
     * number as its format argument.
     */
    @NonNull
    public static String formatDayOfMonthOrder(@NonNull Context context, @NonNull Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int suffixId;
        switch (day % 10) {
            case 1:
                if (day == 11) {
                    suffixId = R.string.logbook_day_of_month_th;
                } else {
                    suffixId = R.string.logbook_day_of_month_st;
                }
                break;
            case 2:
                if (day == 12) {
                    suffixId = R.string.logbook_day_of_month_th;
                } else {
                    suffixId = R.string.logbook_day_of_month_nd;
                }
                break;
            case 3:
                if (day == 13) {
                    suffixId = R.string.logbook_day_of_month_th;
                } else {
                    suffixId = R.string.logbook_day_of_month_rd;
                }
                break;
            default:
                suffixId = R.string.logbook_day_of_month_th;
        }
        return context.getString(suffixId, day);

    }

    /**
     * Ordinal day followed by the full month name, separated by a space.
     */
    @NonNull
    public static String formatDate(@NonNull Context context, @NonNull Date date) {
        return String.format(DAY_MONTH, formatDayOfMonthOrder(context, date), getMonthFormat().format(date));
    }

    @NonNull
    public static String formatDateShort(@NonNull Date date) {
        return getDayMonthShortFormat().format(date);
    }

    @NonNull
    public static String formatMonthShort(@NonNull Date date) {
        return getMonthShortFormat().format(date);
    }

    /**
     * Numeric day and month in the d.M. pattern, without the ordinal text used by the Context
     * overload.
     */
    @NonNull
    public static String formatDate(@NonNull Date date) {
        return getDayMonthFormat().format(date);
    }

    @NonNull
    public static String formatTimeTime(@NonNull Date startDtm, @NonNull Date endDtm) {
        return String.format(TIME_TIME, formatTime(startDtm), formatTime(endDtm));
    }

    @NonNull
    public static String formatMonthYear(@NonNull Date date) {
        return getMonthYearFormat().format(date);
    }

    @NonNull
    public static String formatPastDate(@NonNull Context context, @NonNull Date date) {
        return formatPastDate(context, date, false);
    }

    /**
     * A today or yesterday label replaces the date entirely; other days are formatted as dd MMM
     * when shortDate is set and as ordinal day plus month otherwise.
     */
    @NonNull
    public static String formatPastDate(@NonNull Context context, @NonNull Date date, boolean shortDate) {
        String pastDateDay = getPastDateDay(context, date);
        if (pastDateDay != null) {
            return pastDateDay;
        } else {
            return shortDate ? formatDateShort(date) : formatDate(context, date);
        }
    }

    /**
     * Returns null for any day other than today or yesterday in the default time zone.
     */
    @Nullable
    public static String getPastDateDay(@NonNull Context context, @NonNull Date date) {
        Calendar helper = Calendar.getInstance();
        // Truncates now to local midnight so the three bounds are day starts.
        helper.set(Calendar.HOUR_OF_DAY, 0);
        helper.set(Calendar.MINUTE, 0);
        helper.set(Calendar.SECOND, 0);
        helper.set(Calendar.MILLISECOND, 0);
        Date todayDate = helper.getTime();
        // Steps back one day and then forward two, leaving helper at tomorrow's midnight;
        // Calendar.add keeps whole calendar days even across a clock shift.
        helper.add(Calendar.DATE, -1);
        Date yesterdayDate = helper.getTime();
        helper.add(Calendar.DATE, 2);
        Date tomorrowDate = helper.getTime();

        // Both comparisons are strict, so a date exactly at today's midnight matches neither range
        // and gets null.
        if (todayDate.before(date) && date.before(tomorrowDate)) {
            return context.getString(R.string.logbook_today);
        } else if (yesterdayDate.before(date) && date.before(todayDate)) {
            return context.getString(R.string.logbook_yesterday);
        }
        return null;
    }

    @NonNull
    public static String formatTime(@NonNull Date date) {
        // Short time style of the default locale, so 12 or 24 hour output follows the device.
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
    }

    /**
     * Without an end, only the start is shown. A same-day ride shows its day once with two times,
     * and a ride crossing midnight shows a day for each end.
     */
    @NonNull
    public static String formatRideStartEndDayTime(@NonNull Context context, @NonNull Date startDtm, @Nullable Date endDtm) {
        if (endDtm != null) {
            if (isSameDay(startDtm, endDtm)) {
                return String.format(DATE_TIME_TIME, formatPastDate(context, startDtm), formatTime(startDtm), formatTime(endDtm));
            } else {
                return String.format(DATE_TIME_DATE_TIME, formatPastDate(context, startDtm), formatTime(startDtm), formatPastDate(context, endDtm), formatTime(endDtm));
            }
        } else {
            return String.format(DATE_TIME, formatPastDate(context, startDtm), formatTime(startDtm));
        }
    }

    /**
     * Compares year and day of year in the default time zone; one Calendar is reused, so both
     * fields of the first date are read before it is reset.
     */
    public static boolean isSameDay(@NonNull Date dateOne, @NonNull Date dateTwo) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(dateOne);
        int year1 = cal1.get(Calendar.YEAR);
        int day1 = cal1.get(Calendar.DAY_OF_YEAR);

        cal1.setTime(dateTwo);
        int year2 = cal1.get(Calendar.YEAR);
        int day2 = cal1.get(Calendar.DAY_OF_YEAR);
        return year1 == year2 && day1 == day2;
    }
}
