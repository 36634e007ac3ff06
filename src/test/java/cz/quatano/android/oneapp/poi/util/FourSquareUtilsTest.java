/*
 * Checks two helpers: the star count derived from a Foursquare rating, and the opening-hours line
 * built from time frames for a given moment. The hours tests build frames with the frame helper
 * and pin the clock to a fixed Wednesday, reaching other days by adding days to it. Expected times
 * are formatted through the context's time format, so the assertions follow the device's 12- or
 * 24-hour setting.
 */
package cz.quatano.android.oneapp.poi.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.format.DateFormat;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.poi.model.entity.foursquare.HourResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stars of a Foursquare rating and the opening hours text that the venue lists and the detail
 * show.
 */
@RunWith(RobolectricTestRunner.class)
public class FourSquareUtilsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void ratingOfTenBecomesHalfAsManyStarsRounded() {
        // The expected counts are half the rating, rounded half up: 0.9 → 0.45 → 0, 1.0 → 0.5 → 1,
        // 8.9 → 4.45 → 4, 9.0 → 4.5 → 5; a missing rating gives 0.
        assertEquals(0, FourSquareUtils.convertFoursquareratingIntoCountOfStars(null));
        assertEquals(0, FourSquareUtils.convertFoursquareratingIntoCountOfStars(0.9));
        assertEquals(1, FourSquareUtils.convertFoursquareratingIntoCountOfStars(1.0));
        assertEquals(3, FourSquareUtils.convertFoursquareratingIntoCountOfStars(6.8));
        assertEquals(4, FourSquareUtils.convertFoursquareratingIntoCountOfStars(8.9));
        assertEquals(5, FourSquareUtils.convertFoursquareratingIntoCountOfStars(9.0));
        assertEquals(5, FourSquareUtils.convertFoursquareratingIntoCountOfStars(10.0));
    }

    /**
     * The varargs are read in pairs, start then end, with each pair becoming one open interval, so
     * they must come in an even count.
     */
    private static HourResponse.TimeFrame frame(List<Integer> days, String... startEnd) {
        HourResponse.TimeFrame frame = new HourResponse.TimeFrame();
        frame.setDays(days);
        List<HourResponse.Open> open = new ArrayList<>();
        for (int i = 0; i < startEnd.length; i += 2) {
            HourResponse.Open interval = new HourResponse.Open();
            interval.setStart(startEnd[i]);
            interval.setEnd(startEnd[i + 1]);
            open.add(interval);
        }
        frame.setOpen(open);
        return frame;
    }

    /** A Wednesday (Foursquare day 3) at the given time. */
    private static Calendar wednesday(int hour, int minute) {
        Calendar now = Calendar.getInstance();
        now.set(2026, Calendar.DECEMBER, 16, hour, minute, 0);
        return now;
    }

    private String time(int hour, int minute) {
        return DateFormat.getTimeFormat(mContext).format(wednesday(hour, minute).getTime());
    }

    @Test
    public void openingHoursTellWhetherTheVenueIsOpenNow() {
        // lunch and dinner on weekdays, the dinner past midnight
        List<HourResponse.TimeFrame> hours = Arrays.asList(
                frame(Arrays.asList(1, 2, 3, 4, 5), "1100", "1500", "1800", "+0100"),
                frame(Collections.singletonList(6), "1000", "1400"));

        // At 12:30 the 1100–1500 interval is running, so its end is named; at 15:00, in the next
        // assertion, that interval no longer counts, so end times are exclusive.
        assertEquals(mContext.getString(R.string.poi_open_until, time(15, 0)),
                FourSquareUtils.getOpeningHoursAt(hours, mContext, wednesday(12, 30)));
        // between the two: the next opening of the day
        assertEquals(mContext.getString(R.string.poi_opens_at, time(18, 0)),
                FourSquareUtils.getOpeningHoursAt(hours, mContext, wednesday(15, 0)));
        // At 9:00 nothing has opened yet, so the day's first interval is the one announced.
        assertEquals(mContext.getString(R.string.poi_opens_at, time(11, 0)),
                FourSquareUtils.getOpeningHoursAt(hours, mContext, wednesday(9, 0)));
        // Tuesday's dinner still runs early on Wednesday
        assertEquals(mContext.getString(R.string.poi_open_until, time(1, 0)),
                FourSquareUtils.getOpeningHoursAt(hours, mContext, wednesday(0, 30)));
        // At 23:00 Wednesday's own dinner is running, and its +0100 end falls on the following
        // day, so the shown end is again 1:00.
        assertEquals(mContext.getString(R.string.poi_open_until, time(1, 0)),
                FourSquareUtils.getOpeningHoursAt(hours, mContext, wednesday(23, 0)));
        // Sunday (day 7) is not listed: closed all day
        Calendar sunday = wednesday(12, 0);
        // Four days after Wednesday is Sunday, which no frame's day list contains.
        sunday.add(Calendar.DAY_OF_MONTH, 4);
        assertEquals(mContext.getString(R.string.poi_closed_now), FourSquareUtils.getOpeningHoursAt(hours, mContext, sunday));
        // Saturday after closing
        Calendar saturday = wednesday(14, 0);
        // Three days on is Saturday; at 14:00 its only interval, 1000–1400, has just ended and
        // nothing follows, so the text says closed rather than naming a next opening.
        saturday.add(Calendar.DAY_OF_MONTH, 3);
        assertEquals(mContext.getString(R.string.poi_closed_now), FourSquareUtils.getOpeningHoursAt(hours, mContext, saturday));
    }

    @Test
    public void unknownOrBrokenHoursGiveNoOpeningText() {
        // A null frame list and an empty one both give the empty string, not the closed text.
        assertEquals("", FourSquareUtils.getOpeningHoursAt(null, mContext, wednesday(12, 0)));
        assertEquals("", FourSquareUtils.getOpeningHoursAt(Collections.emptyList(), mContext, wednesday(12, 0)));
        // an interval that cannot be read is skipped, the rest still counts
        List<HourResponse.TimeFrame> hours = Collections.singletonList(
                frame(Collections.singletonList(3), "noon", "1400", "1600", "1800"));
        // At 12:00 the unreadable first interval is ignored, which leaves 1600–1800 as the next
        // opening.
        assertEquals(mContext.getString(R.string.poi_opens_at, time(16, 0)),
                FourSquareUtils.getOpeningHoursAt(hours, mContext, wednesday(12, 0)));
    }
}
