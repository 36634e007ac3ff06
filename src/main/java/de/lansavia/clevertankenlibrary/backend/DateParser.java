/*
 * Turns a backend date string into a java.util.Date, either through Joda's ISO parser or through a
 * fixed UTC pattern. Empty input yields null.
 */
package de.lansavia.clevertankenlibrary.backend;

import de.lansavia.clevertankenlibrary.tools.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;

public class DateParser {
    private static final String TAG = DateParser.class.getSimpleName();

    public static Date parse(String date, boolean joda) {
        // Treats null, the literal text "null" and the empty string alike, returning null without
        // trying to parse.
        if(date == null || date.equals("null") || date.equals("")) {
            return null;
        }

        Date ret = null;

        if(joda) {
            // Joda's string constructor accepts ISO-8601 forms. It throws IllegalArgumentException
            // on bad input, and that exception is not caught here.
            ret = new DateTime(date).toDate();
        } else {
            // The quoted Z is matched as a literal, so the formatter's time zone is set to UTC
            // to read the time as UTC.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
            fmt.setTimeZone(TimeZone.getTimeZone("UTC"));

            try {
                ret = fmt.parse(date);
            } catch(ParseException e) {
                // A ParseException may carry no message, so a fixed text is logged in that case
                // instead of a null.
                if(e.getMessage() != null) {
                    Logger.error(TAG, e.getMessage());
                } else {
                    Logger.error(TAG, "ParseException without Message has occured while parsing a date.");
                }

                // A failed parse yields null, the same result as empty input, so callers cannot
                // tell the two apart.
                ret = null;
            }
        }

        return(ret);
    }
}
