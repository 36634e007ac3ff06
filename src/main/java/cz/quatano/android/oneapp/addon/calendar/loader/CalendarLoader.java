/*
 * Loads the events of the next 30 days from every visible calendar on a background thread and
 * sorts them, earliest first. The loader keeps the last delivered list as a cache. While started,
 * content observers on the calendar and event URIs trigger reloads, and so does a local broadcast.
 * After each non-empty delivery, an alarm is set for the earliest event. onStartLoading registers
 * the observers and redelivers the cache; onReset unregisters them and drops the cache.
 */
package cz.quatano.android.oneapp.addon.calendar.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.util.Log;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.LocalBroadcastManager;

import cz.quatano.android.oneapp.addon.calendar.Utils;
import cz.quatano.android.oneapp.addon.calendar.data.CalendarEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class CalendarLoader extends AsyncTaskLoader<List<CalendarEvent>> {
    /** Length of the month time region in milliseconds to look for the events */
    private static final long DAYS_30 = 1000L * 60L * 60L * 24L * 30L;

    /**
     * Turns the local broadcast into the same change signal the content observer sends, so a
     * broadcast reloads the data just as a provider change does.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mObserver.dispatchChange(true, null);
        }
    };
    /**
     * The list from the last deliverResult call; onStartLoading delivers it again without a
     * reload.
     */
    private List<CalendarEvent> mCache;
    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();

    public CalendarLoader(@NonNull Context context) {
        super(context);
    }

    @Nullable
    @Override
    public List<CalendarEvent> loadInBackground() {
        List<CalendarEvent> events = new ArrayList<>();
        // Any failure ends the load early, is logged, and returns an empty list. The result is
        // never null.
        try {
            Set<Long> visibleCalendars = Utils.getVisibleCalendars(getContext());
            long calStart = System.currentTimeMillis();
            /* Greater than or equal to the time specified by the given dtstart parameter */
            /* Less than the time specified by the given dtend parameter */
            long calEnd = calStart + DAYS_30;
            for (Long visibleCalendar : visibleCalendars) {
                events.addAll(Utils.getEvents(getContext(), visibleCalendar, calStart, calEnd));
            }
            // Sorted with CalendarEvent.compareTo, so index 0 holds the earliest event (all-day
            // events counted from local midnight).
            Collections.sort(events);
        } catch (Throwable e) {
            Log.e("CalendarLoader", "Loading calendar events failed", e);
            events.clear();
        }

        return events;
    }

    @Override
    public void deliverResult(@Nullable List<CalendarEvent> data) {
        super.deliverResult(data);

        mCache = data;

        // The receiver is registered and the alarm is set only when there is at least one event.
        // The alarm targets data.get(0), which is the earliest event after the sort.
        if (data != null && !data.isEmpty()) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mBroadcastReceiver,
                    new IntentFilter("cz.quatano.android.oneapp.CALENDAR_LOCAL"));
            /* Adjust alarm for next event */
            Utils.setEventStartAlarm(getContext(), data.get(0));
        }
    }

    @Override
    protected void onStartLoading() {
        getContext().getContentResolver().registerContentObserver(CalendarContract.Calendars.CONTENT_URI, true, mObserver);
        getContext().getContentResolver().registerContentObserver(CalendarContract.Events.CONTENT_URI, true, mObserver);
        // Drops any earlier receiver registration. The cache redelivery below registers it again
        // if the cache is not empty.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroadcastReceiver);

        if (mCache != null) {
            deliverResult(mCache);
        }
        // takeContentChanged returns, and clears, the flag that the observer set if a change
        // arrived while the loader was stopped.
        if (mCache == null || takeContentChanged()) {
            forceLoad();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();

        getContext().getContentResolver().unregisterContentObserver(mObserver);

        // Clearing the cache makes the next start run a fresh load instead of redelivering stale
        // data.
        mCache = null;

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroadcastReceiver);
    }
}
