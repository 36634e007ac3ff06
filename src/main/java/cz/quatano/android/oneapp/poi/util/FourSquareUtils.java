package cz.quatano.android.oneapp.poi.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.poi.model.entity.foursquare.HourResponse;
import cz.quatano.android.oneapp.poi.ui.RatingView;

import java.util.Calendar;
import java.util.List;

/**
 * Reads FourSquare values for display: the rating as stars and the opening hours as a short text.
 */
public class FourSquareUtils {

    private static final int MINUTES_OF_DAY = 24 * 60;

    private FourSquareUtils() {
    }

    /**
     * FourSquare rates from 0 to 10, the view shows up to 5 stars: half the rating, rounded;
     * e.g. 7.4 gives 4 stars and 8.9 gives 4 too, 9.0 gives 5. No rating gives no star.
     */
    public static int convertFoursquareratingIntoCountOfStars(Double rating) {
        if (rating == null || rating.isNaN()) {
            return 0;
        }
        final long stars = Math.round(rating / 2);
        return (int) Math.max(0, Math.min(RatingView.MAX_STARS, stars));
    }

    /**
     * Whether the venue is open now, e.g. "Open until 22:00", "Opens at 08:00" or "Closed now".
     * Empty when no hours are known.
     */
    public static String getOpeningHoursNow(List<HourResponse.TimeFrame> timeFrames, Context context) {
        return getOpeningHoursAt(timeFrames, context, Calendar.getInstance());
    }

    /**
     * FourSquare time frames name days 1 (Monday) to 7 (Sunday), each with open intervals of
     * "HHMM" times; an end that starts with "+" is on the next day, so "2000" to "+0200" runs
     * past midnight and keeps the venue open early the following day.
     */
    static String getOpeningHoursAt(List<HourResponse.TimeFrame> timeFrames, Context context, @NonNull Calendar now) {
        if (timeFrames == null || timeFrames.isEmpty()) {
            return "";
        }
        // Calendar counts Sunday 1 to Saturday 7.
        final int today = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        final int yesterday = today == 1 ? 7 : today - 1;
        final int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);

        // An interval of yesterday that ends after midnight.
        for (HourResponse.TimeFrame frame : timeFrames) {
            if (frame.getDays() == null || frame.getOpen() == null || !frame.getDays().contains(yesterday)) {
                continue;
            }
            for (HourResponse.Open open : frame.getOpen()) {
                final int end = parseMinutes(open.getEnd());
                if (end > MINUTES_OF_DAY && minutes < end - MINUTES_OF_DAY) {
                    return context.getString(R.string.poi_open_until, formatTime(context, now, end - MINUTES_OF_DAY));
                }
            }
        }

        int nextStart = -1;
        for (HourResponse.TimeFrame frame : timeFrames) {
            if (frame.getDays() == null || frame.getOpen() == null || !frame.getDays().contains(today)) {
                continue;
            }
            for (HourResponse.Open open : frame.getOpen()) {
                final int start = parseMinutes(open.getStart());
                final int end = parseMinutes(open.getEnd());
                if (start < 0 || end < 0) {
                    continue;
                }
                if (start <= minutes && minutes < end) {
                    return context.getString(R.string.poi_open_until, formatTime(context, now, end % MINUTES_OF_DAY));
                }
                if (start > minutes && (nextStart < 0 || start < nextStart)) {
                    nextStart = start;
                }
            }
        }
        if (nextStart >= 0) {
            return context.getString(R.string.poi_opens_at, formatTime(context, now, nextStart));
        }
        return context.getString(R.string.poi_closed_now);
    }

    /**
     * "HHMM" as minutes of the day, "+HHMM" as minutes of the next day counted from today's
     * midnight; -1 for anything else.
     */
    private static int parseMinutes(String time) {
        if (time == null) {
            return -1;
        }
        int offset = 0;
        String value = time;
        if (value.startsWith("+")) {
            offset = MINUTES_OF_DAY;
            value = value.substring(1);
        }
        if (value.length() != 4) {
            return -1;
        }
        try {
            final int hours = Integer.parseInt(value.substring(0, 2));
            final int mins = Integer.parseInt(value.substring(2));
            if (hours > 24 || mins > 59) {
                return -1;
            }
            return offset + hours * 60 + mins;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String formatTime(Context context, Calendar now, int minutesOfDay) {
        final Calendar time = (Calendar) now.clone();
        time.set(Calendar.HOUR_OF_DAY, minutesOfDay / 60 % 24);
        time.set(Calendar.MINUTE, minutesOfDay % 60);
        return DateFormat.getTimeFormat(context).format(time.getTime());
    }
}
