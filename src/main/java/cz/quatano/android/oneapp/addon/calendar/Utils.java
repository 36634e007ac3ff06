package cz.quatano.android.oneapp.addon.calendar;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.support.v4.app.AlarmManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cz.quatano.android.oneapp.addon.calendar.data.CalendarEvent;
import cz.quatano.android.oneapp.addon.logbook.app.util.FormatUtils;
import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.lib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Utils {

    /**
     * Action of the system alarm broadcast. The local action below is what the card listens for
     * in-process.
     */
    public static final String CALENDAR_ALARM_ACTION = "cz.quatano.android.oneapp.CALENDAR";
    public static final String CALENDAR_ALARM_LOCAL_ACTION = "cz.quatano.android.oneapp.CALENDAR_LOCAL";

    private Utils() {
        // no ops
    }

    /**
     * Get a list of calendars that are configured to be visible.
     *
     * @param context The context
     * @return a set of ids
     */
    @SuppressLint("MissingPermission")
    public static Set<Long> getVisibleCalendars(Context context) {
        // Always returns a set. Any failure while querying leaves it with the ids read so far,
        // possibly none.
        Set<Long> calendars = new HashSet<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    CalendarContract.Calendars.CONTENT_URI,
                    new String[]{CalendarContract.Calendars._ID},
                    CalendarContract.Calendars.VISIBLE + " = ?",
                    new String[]{"1"},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Long calendarId = CursorUtils.getLong(cursor, CalendarContract.Calendars._ID, null);
                    if (calendarId != null) {
                        calendars.add(calendarId);
                    }
                } while (cursor.moveToNext());
            }
            CursorUtils.closeCursor(cursor);
        } catch (Exception e) {
            // no ops
        }
        return calendars;
    }

    /**
     * Get a list of calendar events for a given calendar in a specific period of time.
     *
     * @param context    The context
     * @param calendarId The calendar ID
     * @param start      The period start time
     * @param end        The period end time
     * @return a list of calendar events
     */
    @SuppressLint("MissingPermission")
    public static List<CalendarEvent> getEvents(Context context, long calendarId, long start, long end) {
        List<CalendarEvent> events = new ArrayList<>();
        // Unlike getVisibleCalendars, exceptions from this query reach the caller. A null cursor
        // gives an empty list.
        Cursor cursor = context.getContentResolver().query(
                CalendarContract.Events.CONTENT_URI,
                CalendarEvent.PROJECTION,
                CalendarContract.Events.CALENDAR_ID + " = ? AND " + CalendarContract.Events.DTSTART + " >= ? AND " + CalendarContract.Events.DTEND + " <= ?",
                new String[]{Long.toString(calendarId), Long.toString(start), Long.toString(end)},
                null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                CalendarEvent event = new CalendarEvent(cursor);
                events.add(event);
            } while (cursor.moveToNext());
        }
        CursorUtils.closeCursor(cursor);
        return events;
    }

    /**
     * Time part first: "all day", a start–end range, or only the start when there is no end.
     * Location and description follow, each after ", ", and empty ones are skipped.
     */
    public static String composeDescription(Context context, CalendarEvent event) {
        StringBuilder builder = new StringBuilder();
        // all day
        if (event.mAllDay) {
            builder.append(context.getString(R.string.calendar_all_day_event));
        } else {
            if (event.mEndDate != null) {
                builder.append(FormatUtils.formatTimeTime(new Date(event.mStartDate), new Date(event.mEndDate)));
            } else {
                builder.append(FormatUtils.formatTime(new Date(event.mStartDate)));
            }
        }
        // location
        if (!TextUtils.isEmpty(event.mEventLocation)) {
            builder.append(", ").append(event.mEventLocation);
        }
        // description
        if (!TextUtils.isEmpty(event.mDescription)) {
            builder.append(", ").append(event.mDescription);
        }
        return builder.toString();
    }

    /**
     * Set an exact alarm for given event.
     *
     * @param context The context
     * @param event   The event
     */
    public static void setEventStartAlarm(Context context, CalendarEvent event) {
        // Only one alarm is kept: the previous one is always cancelled before a new one is set.
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // check if there exists pending intent already and remove it
            PendingIntent pendingIntent = getBroadcastIntent(context, PendingIntent.FLAG_NO_CREATE);
            if (pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
            }

            // setup new alarm
            if (event != null) {
                if (event.mStartDate > System.currentTimeMillis()) {
                    // schedule the alarm shortly after the event start
                    AlarmManagerCompat.setExact(alarmManager, AlarmManager.RTC, event.mStartDate + 3600L, getBroadcastIntent(context, 0));
                } else {
                    // the event has already started, fire the alarm broadcast now
                    context.sendBroadcast(new Intent(context, AlarmReceiver.class).setAction(Utils.CALENDAR_ALARM_ACTION));
                }
            }
        }
    }

    /**
     * Generate pending intend for calendar alarm.
     *
     * @param context The context
     * @param flags   The pending intent flags
     * @return an {@link PendingIntent}
     */
    public static PendingIntent getBroadcastIntent(Context context, int flags) {
        // Request code 0 and a fixed action make every call match the same PendingIntent. This
        // lets the FLAG_NO_CREATE lookup find the earlier alarm.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class).setAction(Utils.CALENDAR_ALARM_ACTION), flags);
    }

    /**
     * Receiver that receives event alarm broadcast and sends local broadcast that
     * card is listening to
     */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // send local broadcast so the widget get's it
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Utils.CALENDAR_ALARM_LOCAL_ACTION));
        }
    }

}
