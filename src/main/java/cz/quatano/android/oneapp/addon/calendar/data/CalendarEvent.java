/*
 * Represents one row of the calendar provider's events table, built from a Cursor that is already
 * positioned on a row and queried with PROJECTION. Each field gets a default when the cursor has
 * no value, and a null or closed cursor yields a placeholder event. Events sort by start time,
 * with all-day events moved to local midnight, and equal start times are ordered by title. The
 * Parcel constructor and writeToParcel must handle the fields in the same order, so that an event
 * can travel inside a Bundle or an Intent.
 */
package cz.quatano.android.oneapp.addon.calendar.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import cz.quatano.android.oneapp.addonlib.tools.utils.CursorUtils;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.R;

import java.util.Calendar;
import java.util.Locale;

public class CalendarEvent implements Parcelable, Comparable<CalendarEvent> {

    /**
     * These are the columns to request in an events query. The Cursor constructor reads each field
     * by one of these column names through CursorUtils, and passes the default value for that
     * field.
     */
    public static final String[] PROJECTION = {
            CalendarContract.Events._ID,
            CalendarContract.Events.DISPLAY_COLOR,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND,
            CalendarContract.Events.ALL_DAY,
            CalendarContract.Events.TITLE,
            CalendarContract.Events.DESCRIPTION,
            CalendarContract.Events.EVENT_LOCATION
    };

    public final long mID;
    public final int mDisplayColor;
    public final long mStartDate;
    /**
     * Boxed so that an event with no end can hold null; writeValue keeps that null when the event
     * is parceled.
     */
    public final Long mEndDate;
    public final boolean mAllDay;
    public final String mTitle;
    public final String mDescription;
    public final String mEventLocation;

    public CalendarEvent(Cursor cursor) {
        // A null or closed cursor still gives a usable object: the id is the current time, the
        // start is 0 (the epoch), the title is the localized untitled string, and the optional
        // text fields are null.
        if (cursor == null || cursor.isClosed()) {
            // temporary initialization so Events has little information but not null
            mID = System.currentTimeMillis();
            mDisplayColor = ContextCompat.getColor(App.getInstance().getApplicationContext(), R.color.skoda_green);
            mStartDate = 0;
            mEndDate = null;
            mAllDay = false;
            mTitle = App.getInstance().getString(R.string.calendar_untitled);
            mDescription = null;
            mEventLocation = null;
            return;
        }
        // When a value is absent, the id falls back to the current time and the start falls back
        // to 0, so a later compareTo never meets a null start.
        mID = CursorUtils.getLong(cursor, CalendarContract.Events._ID, System.currentTimeMillis());
        mDisplayColor = CursorUtils.getInteger(cursor, CalendarContract.Events.DISPLAY_COLOR, ContextCompat.getColor(App.getInstance().getApplicationContext(), R.color.skoda_green));
        mStartDate = CursorUtils.getLong(cursor, CalendarContract.Events.DTSTART, 0L);
        mEndDate = CursorUtils.getLong(cursor, CalendarContract.Events.DTEND, null);
        mAllDay = CursorUtils.getBoolean(cursor, CalendarContract.Events.ALL_DAY, false);
        String title = CursorUtils.getString(cursor, CalendarContract.Events.TITLE, null);
        // A null or empty title is replaced by the localized untitled string. This keeps mTitle
        // non-null, which compareTo needs for its tie-break.
        mTitle = TextUtils.isEmpty(title) ? App.getInstance().getString(R.string.calendar_untitled) : title;
        mDescription = CursorUtils.getString(cursor, CalendarContract.Events.DESCRIPTION, null);
        mEventLocation = CursorUtils.getString(cursor, CalendarContract.Events.EVENT_LOCATION, null);
    }

    /**
     * Truncates a timestamp to 00:00:00.000 of the same day in the device's default time zone. For
     * example, 14:30:15.500 on a given day becomes midnight at the start of that day.
     */
    public static long getStartOfDay(long date) {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTimeInMillis(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    @Override
    public int compareTo(@NonNull CalendarEvent event) {
        long valA = mStartDate;
        long valB = event.mStartDate;

        // All-day events are compared by the start of their local day. An all-day event and a
        // timed event at 09:00 that fall on the same local day therefore compare as midnight
        // against 09:00, and the all-day event sorts first.
        if (mAllDay) {
            valA = getStartOfDay(mStartDate);
        }
        if (event.mAllDay) {
            valB = getStartOfDay(event.mStartDate);
        }

        int compare = Long.compare(valA, valB);
        // Ties fall back to a case-sensitive String.compareTo on titles. Two events with the same
        // start and the same title compare as 0 even if their ids differ.
        if (compare == 0) {
            compare = mTitle.compareTo(event.mTitle);
        }
        return compare;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; any change on one side must
     * be mirrored on the other.
     */
    protected CalendarEvent(Parcel in) {
        mID = in.readLong();
        mDisplayColor = in.readInt();
        mStartDate = in.readLong();
        mEndDate = (Long) in.readValue(Long.class.getClassLoader());
        // The boolean travels as a single byte: 1 for true, 0 for false.
        mAllDay = in.readByte() != 0;
        mTitle = in.readString();
        mDescription = in.readString();
        mEventLocation = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mID);
        dest.writeInt(mDisplayColor);
        dest.writeLong(mStartDate);
        dest.writeValue(mEndDate);
        dest.writeByte((byte) (mAllDay ? 1 : 0));
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeString(mEventLocation);
    }

    /**
     * The Android framework uses this creator to rebuild events from a Parcel, which is why it is
     * kept even though no code here refers to it.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<CalendarEvent> CREATOR = new Parcelable.Creator<CalendarEvent>() {
        @Override
        public CalendarEvent createFromParcel(Parcel in) {
            return new CalendarEvent(in);
        }

        @Override
        public CalendarEvent[] newArray(int size) {
            return new CalendarEvent[size];
        }
    };
}
