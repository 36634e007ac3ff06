/*
 * Robolectric tests of the calendar addon in car mode, run against a device calendar whose rows
 * the tests write straight into its database, so the app learns of them only by querying it. The
 * first test opens the agenda screen through the addon manager. It checks which events are listed,
 * in what order and on how many pages, and which detail a tap opens. The second test pins the
 * default time zone so that the current moment falls near local noon. It then checks that the home
 * card shows the day's earliest event, and that firing the scheduled refresh alarm makes the card
 * show an event added later. Both tests poll with waitFor, which runs the main looper between
 * checks.
 */
package cz.quatano.android.oneapp.addon.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.calendar.car.screen.AgendaPage;
import cz.quatano.android.oneapp.addon.calendar.car.screen.AgendaScreen;
import cz.quatano.android.oneapp.addon.calendar.car.screen.EventDetailFullScreen;
import cz.quatano.android.oneapp.addon.calendar.data.CalendarEvent;
import cz.quatano.android.oneapp.addon.otherwidgets.OtherWidgetsTestApp;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.lib.activity.car.CarActivity;
import cz.quatano.android.oneapp.scroll.pager.VerticalPagerBundle;
import cz.quatano.misc.http.ServerAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import phone.DeviceCalendar;

/**
 * Upcoming events of the device calendar in car mode. The device calendar is the stand-in
 * provider phone.DeviceCalendar under the calendar authority.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OtherWidgetsTestApp.class)
public class CalendarJobsTest {

    /**
     * Millisecond spans used to place events relative to the current time.
     */
    private static final long HOUR = 3600_000L;
    private static final long DAY = 24 * HOUR;

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Installed anew in each setUp; the helpers below insert rows into its mDb directly.
     */
    private DeviceCalendar mCalendar;

    @Before
    public void setUp() {
        // Set before the test body runs, so code that reads the server address gets the loopback
        // address.
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:9");
        mCalendar = DeviceCalendar.install();
        // The calendar read permission is granted on the application's shadow before any activity
        // under test is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
    }

    private void calendar(long id, boolean visible) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars._ID, id);
        values.put(CalendarContract.Calendars.VISIBLE, visible ? 1 : 0);
        // A calendar row with VISIBLE 0 makes a hidden calendar, whose events the agenda test
        // expects to be left out.
        mCalendar.mDb.insert("calendars", null, values);
    }

    /** An event written to the device calendar without telling the app. */
    private void event(long calendarId, String title, long start, long end, boolean allDay, String location) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.DISPLAY_COLOR, 0xFF2E7DD7);
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, end);
        values.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.EVENT_LOCATION, location);
        mCalendar.mDb.insert("events", null, values);
    }

    private static void idle() {
        // Runs the tasks the main looper has ready, so posted UI work takes effect before the next
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls in real time for up to 10 s. Each round idles the main looper, checks the
        // condition and then sleeps 20 ms so that background work can progress; fail ends the test
        // once the deadline passes.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first search that returns the first view of the type, the root itself included, or
        // null when none is found.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            // A fragment of the type is taken only once it has a view, because the tests read its
            // views next.
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
            // A null entry fails isInstance above and is skipped here; every added fragment's
            // child fragments are searched in turn.
            if (fragment != null && fragment.isAdded()) {
                T found = find(fragment.getChildFragmentManager(), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The titles of the event rows a page shows. */
    private static List<String> titles(AgendaPage page) {
        List<String> titles = new ArrayList<>();
        LinearLayout rows = page.getView().findViewById(R.id.container);
        // Only the children at even positions are read as event rows and the ones in between are
        // skipped; rows that are not VISIBLE are left out.
        for (int i = 0; i < rows.getChildCount(); i += 2) {
            View row = rows.getChildAt(i);
            if (row.getVisibility() == View.VISIBLE) {
                titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void agendaListsTheNext30DaysAndOpensAnEvent() throws Exception {
        long now = System.currentTimeMillis();
        calendar(1, true);
        calendar(2, false);
        // Events are inserted out of start order, so the listed order shows that the agenda sorts
        // them.
        event(1, "Tyre change", now + 10 * DAY, now + 10 * DAY + HOUR, false, null);
        event(1, "Service", now + 2 * HOUR, now + 3 * HOUR, false, "Garage Mlada Boleslav");
        // The all-day event starts at the start of the day two days ahead, which is at least one
        // day away, so it falls between Service at +2 h and Tyre change at +10 days.
        event(1, "Holiday", CalendarEvent.getStartOfDay(now) + 2 * DAY, CalendarEvent.getStartOfDay(now) + 3 * DAY, true, null);
        event(1, "Inspection", now + 20 * DAY, now + 20 * DAY + HOUR, false, null);
        // not listed: an event already begun, one past 30 days and one of a hidden calendar
        event(1, "Yesterday", now - DAY, now - DAY + HOUR, false, null);
        event(1, "Too far", now + 31 * DAY, now + 31 * DAY + HOUR, false, null);
        event(2, "Hidden", now + 4 * HOUR, now + 5 * HOUR, false, null);

        CarActivity car = Robolectric.buildActivity(CarActivity.class).setup().get();
        idle();
        App.getInstance().getAddonManager().startScreen(new Intent().setComponent(new ComponentName(mContext, AgendaScreen.class)));
        idle();
        AgendaScreen[] screen = new AgendaScreen[1];
        // The one-element arrays let the lambdas hand the found object back, since a lambda can
        // only use effectively final locals.
        waitFor("the agenda", () -> (screen[0] = find(car.getSupportFragmentManager(), AgendaScreen.class)) != null);
        VerticalPagerBundle pager = screen[0].getView().findViewById(R.id.pager_bundle);
        // Worked: four events are listed (Service, Holiday, Tyre change, Inspection), three to a
        // page, so the pager has 2 pages.
        waitFor("the events", () -> pager.getVisibility() == View.VISIBLE && pager.getAdapter().getCount() == 2);

        // three events a page, earliest first
        AgendaPage[] first = new AgendaPage[1];
        waitFor("the first page", () -> (first[0] = find(screen[0].getChildFragmentManager(), AgendaPage.class)) != null
                && !titles(first[0]).isEmpty());
        assertEquals(java.util.Arrays.asList("Service", "Holiday", "Tyre change"), titles(first[0]));
        View service = ((LinearLayout) first[0].getView().findViewById(R.id.container)).getChildAt(0);
        String description = ((TextView) service.findViewById(R.id.description)).getText().toString();
        // The location follows the rest of the description after a comma.
        assertTrue(description, description.endsWith(", Garage Mlada Boleslav"));
        // Child 2 is the second event row, because event rows sit at even positions.
        View holiday = ((LinearLayout) first[0].getView().findViewById(R.id.container)).getChildAt(2);
        assertEquals(mContext.getString(R.string.calendar_all_day_event),
                ((TextView) holiday.findViewById(R.id.description)).getText().toString());

        // a tap on an event opens its detail
        service.performClick();
        idle();
        EventDetailFullScreen[] detail = new EventDetailFullScreen[1];
        waitFor("the event detail", () -> (detail[0] = find(car.getSupportFragmentManager(), EventDetailFullScreen.class)) != null);
        assertEquals("Service", ((TextView) detail[0].getView().findViewById(R.id.event_title)).getText().toString());
        // The detail shows the same description text as the agenda row.
        assertEquals(description, ((TextView) detail[0].getView().findViewById(R.id.description)).getText().toString());
    }

    @Test
    public void homeCardShowsTodaysFirstEventAndTheAlarmRefreshesIt() throws Exception {
        long now = System.currentTimeMillis();
        // the phone's day is at its noon, so that "today" has hours left whenever the test runs
        TimeZone phone = TimeZone.getDefault();
        // Worked: the offset is 12 minus the current UTC hour, so at 15:xx UTC the zone is GMT-3
        // and the local time is 12:xx; UTC hours 0 to 23 give offsets from +12 down to -11.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+d",
                12 - (int) (now / HOUR % 24))));
        try {
            cardOfToday(now);
        } finally {
            TimeZone.setDefault(phone);
        }
    }

    private void cardOfToday(long now) throws Exception {
        // rest is the time left until the next local midnight, between 11 and 12 h given the noon
        // set by the caller.
        long rest = CalendarEvent.getStartOfDay(now) + DAY - now;
        calendar(1, true);
        // Lunch is inserted first but starts later than Call (rest/2 against rest/3), so the card
        // must choose by start time, not by insertion order.
        event(1, "Lunch", now + rest / 2, now + rest * 3 / 4, false, null);
        event(1, "Call", now + rest / 3, now + rest / 2, false, null);

        CarActivity car = Robolectric.buildActivity(CarActivity.class).setup().get();
        idle();
        CalendarAppCard[] card = new CalendarAppCard[1];
        waitFor("the calendar card", () -> (card[0] = find(car.getWindow().getDecorView(), CalendarAppCard.class)) != null);
        TextView title = card[0].findViewById(R.id.text);
        // The card's text view must show the title of the day's earliest event.
        waitFor("today's first event on the card", () -> "Call".equals(title.getText().toString()));

        // the alarm is set shortly after the start of that event
        PendingIntent refresh = Utils.getBroadcastIntent(mContext, PendingIntent.FLAG_NO_CREATE);
        assertNotNull(refresh);
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // The alarm whose operation equals the refresh intent is kept; if several match, the
            // last one found wins.
            if (refresh.equals(scheduled.operation)) {
                alarm = scheduled;
            }
        }
        assertNotNull(alarm);
        // Worked: Call starts at now + rest/3, roughly 4 h away, and the trigger is expected 3600
        // ms after that start.
        assertEquals(now + rest / 3 + 3600L, alarm.getTriggerAtMs());

        // an earlier event arrives unnoticed; the alarm makes the card read the calendar again
        event(1, "Coffee", now + rest / 4, now + rest / 3, false, null);
        // Sending the scheduled operation directly does what the alarm would do when it fires.
        alarm.operation.send();
        waitFor("the card after the alarm", () -> "Coffee".equals(title.getText().toString()));
    }
}
