/*
 * A car-screen card that shows the next calendar event in the rest of the current day, or the
 * add-on name when there is none. Every refresh goes through mObserver: update(true), the
 * alarm-driven local broadcast and calendar provider changes all dispatch to it, its query runs on
 * one shared background thread, and the chosen event is then applied on the main thread. The
 * main-thread step re-registers the observer, reschedules the start alarm and redraws through
 * update(false). Attaching starts the first refresh; detaching drops queued queries and removes
 * both the observer and the broadcast receiver.
 */
package cz.quatano.android.oneapp.addon.calendar;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.CalendarContract;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.calendar.data.CalendarEvent;
import cz.quatano.android.oneapp.addonlib.tools.utils.ThreadUtils;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.widget.MlAppCardBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class CalendarAppCard extends MlAppCardBase {

    /**
     * One background thread shared by every card instance, created on first use.
     */
    private static HandlerThread sUpdateThread;
    private TextView mTitle;
    private TextView mSubText;
    /**
     * Event currently shown; null leaves the card in its default state.
     */
    CalendarEvent mEvent;
    /**
     * Self-notifications are enabled so dispatchChange calls from update and the receiver reach
     * onChange.
     */
    final ContentObserver mObserver;
    private final Handler mUpdateHandler;
    /**
     * Fired by the local broadcast that the alarm receiver sends, and turns that alarm into a
     * fresh query.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mObserver.dispatchChange(true, null);
        }
    };

    public CalendarAppCard(Context context) {
        super(context);

        mBadge.setVisibility(GONE);
        mIcon.setImageResource(R.drawable.ic_calendar_addon);

        inflate(getContext(), R.layout.car_app_card_content_two_lines, mContent);
        mTitle = findViewById(R.id.text);
        mTitle.setText(R.string.calendar_addon_name);
        mSubText = findViewById(R.id.text2);
        // Because the observer is bound to this handler, onChange and its provider queries run on
        // the shared background thread, not the UI thread.
        mUpdateHandler = new Handler(getUpdateThread().getLooper());
        mObserver = new ContentObserver(mUpdateHandler) {
            @Override
            public boolean deliverSelfNotifications() {
                return true;
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // get events
                Context context = getContext();
                if (context == null) {
                    return;
                }
                List<CalendarEvent> events = new ArrayList<>();
                // An empty set, which getVisibleCalendars returns on any error, leads to no events
                // and a null event.
                Set<Long> calendars = Utils.getVisibleCalendars(getContext());
                long now = System.currentTimeMillis();
                // end of the current day (one day in millis after its start)
                long eventsEnd = CalendarEvent.getStartOfDay(now) + 86400000L;
                for (long calendarId : calendars) {
                    events.addAll(Utils.getEvents(getContext(), calendarId, now, eventsEnd));
                }
                // The order, and so which event counts as next, comes from CalendarEvent's own
                // comparison.
                Collections.sort(events);

                // take the first event after sorting
                final CalendarEvent event = events.isEmpty() ? null : events.get(0);
                ThreadUtils.runOnMainThread(() -> {
                    // show next event if available
                    if (getContext() == null || !isAttachedToWindow()) {
                        return;
                    }

                    mEvent = event;

                    // register the observer for calendar and event changes
                    getContext().getContentResolver().unregisterContentObserver(mObserver);
                    getContext().getContentResolver().registerContentObserver(CalendarContract.Calendars.CONTENT_URI, true, mObserver);
                    getContext().getContentResolver().registerContentObserver(CalendarContract.Events.CONTENT_URI, true, mObserver);

                    // A null event only cancels any pending alarm; a future event schedules one,
                    // and one that has already started sends the alarm broadcast at once.
                    Utils.setEventStartAlarm(getContext(), event);
                    // false redraws without dispatching another change, which would otherwise
                    // start a new query in an endless loop.
                    update(false);
                }, null);
            }
        };
    }

    private static HandlerThread getUpdateThread() {
        if (sUpdateThread == null) {
            sUpdateThread = ThreadUtils.initHandlerThread(CalendarAppCard.class.getName());
        }
        return sUpdateThread;
    }

    /**
     * Registering before update(true) means the first refresh already has the alarm path in place.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // register receiver for alarm events
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mBroadcastReceiver, new IntentFilter(Utils.CALENDAR_ALARM_LOCAL_ACTION));
        update(true);
    }

    /**
     * Pending onChange runs are dropped so no query result arrives for a detached card.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // remove all events from the update handler's message queues
        mUpdateHandler.removeCallbacksAndMessages(null);

        // unregister the observer
        getContext().getContentResolver().unregisterContentObserver(mObserver);

        // unregister local broadcast receiver for alarm
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * The permission-denied state depends on whether a MirrorLink display is connected, so it is
     * recomputed.
     */
    @Override
    protected void onMlDisplayChanged() {
        update(true);
    }

    private boolean hasPermissions() {
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * With permission, refresh starts a background query and the current mEvent is drawn straight
     * away. Without permission, a MirrorLink display disables the card and shows the permission
     * text; otherwise the card stays enabled in its default state.
     */
    final void update(boolean refresh) {
        if (hasPermissions()) {
            if (refresh) {
                mObserver.dispatchChange(true, null);
            }
            setEnabledInternal(true);
            setDefaultState();
            if (mEvent != null) {
                mTitle.setText(mEvent.mTitle);
                mSubText.setVisibility(VISIBLE);
                mSubText.setText(Utils.composeDescription(getContext(), mEvent));
            }
        } else {
            if (isMirrorLinkDisplayConnected()) {
                setEnabledInternal(false);
                setDefaultState();
                mSubText.setText(R.string.calendar_ml_permissions_card_subtext);
                mSubText.setVisibility(VISIBLE);
            } else {
                setEnabledInternal(true);
                setDefaultState();
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // external enable changes are ignored; the card uses setEnabledInternal
    }

    private void setEnabledInternal(boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * Called before an event is drawn so that text from an earlier event is cleared when mEvent
     * has become null.
     */
    private void setDefaultState() {
        mTitle.setVisibility(VISIBLE);
        mTitle.setText(R.string.calendar_addon_name);
        mSubText.setVisibility(GONE);
    }

}
