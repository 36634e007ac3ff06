/*
 * Shows one calendar event full screen. createArguments packs the event as a Parcelable under
 * ARG_EVENT, and onViewCreated reads it back to fill the day, month, tinted icon, title and
 * description. A one-shot layout listener on the day view adds top padding to the scroll view
 * based on where the day view lands in the window. The close button dismisses the dialog through
 * CalApp.
 */
package cz.quatano.android.oneapp.addon.calendar.car.screen;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.calendar.CalApp;
import cz.quatano.android.oneapp.addon.calendar.Utils;
import cz.quatano.android.oneapp.addon.calendar.data.CalendarEvent;
import cz.quatano.android.oneapp.addon.logbook.app.util.FormatUtils;
import cz.quatano.android.oneapp.addonlib.screen.AddonFullscreenDialog;
import cz.quatano.android.oneapp.lib.R;

import java.util.Date;

/**
 * {@link AddonFullscreenDialog} showing detail of one {@link CalendarEvent}.
 */
public class EventDetailFullScreen extends AddonFullscreenDialog {

    /**
     * Key for event argument.
     */
    private static final String ARG_EVENT = "event";

    /**
     * Create map including {@link CalendarEvent} for arguments in {@link cz.quatano.android.oneapp.addon.calendar.CalApp#showFullscreenDialog(Class, Bundle, Bundle)}
     * @param event {@link CalendarEvent}
     * @return arguments to {@link EventDetailFullScreen}
     */
    public static Bundle createArguments(CalendarEvent event) {
        // AgendaPage's item click listener passes this Bundle to CalApp.showFullscreenDialog.
        Bundle args = new Bundle();
        args.putParcelable(ARG_EVENT, event);
        return args;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.calendar_event_detail_fullscreen, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When the arguments or the event are missing, the views stay as inflated; the close
        // button is wired either way.
        if (getArguments() != null) {
            CalendarEvent event = getArguments().getParcelable(ARG_EVENT);
            if (event != null) {
                TextView day = (TextView) view.findViewById(R.id.day);
                ScrollView scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
                day.setText(FormatUtils.formatDayOfMonthOrder(getContext(), new Date(event.mStartDate)));
                // The day view's window position is only known after layout, so the measurement
                // runs in a layout-change listener.
                day.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Shift the scroll view down by the day view's vertical position in the window, once.
                        int[] offset = new int[2];
                        v.getLocationInWindow(offset);

                        // New top padding = old top padding + the day view's window y − the
                        // dimension. For example, padding 10, y 120 and a dimension of 40 give 90.
                        scrollView.setPadding(scrollView.getPaddingLeft(),
                                (int) (scrollView.getPaddingTop() + offset[1] - v.getResources().getDimension(R.dimen.mycar_screen_maintenance_padding_top)),
                                scrollView.getPaddingRight(),
                                scrollView.getPaddingBottom());
                        // Removed after the first call because every later layout would add the
                        // offset again and keep growing the padding.
                        v.removeOnLayoutChangeListener(this);
                    }
                });

                ((TextView) view.findViewById(R.id.month)).setText(FormatUtils.formatMonthShort(new Date(event.mStartDate)));
                ((ImageView) view.findViewById(R.id.img_event)).getDrawable().setColorFilter(event.mDisplayColor, PorterDuff.Mode.SRC_ATOP);
                ((TextView) view.findViewById(R.id.event_title)).setText(event.mTitle);
                ((TextView) view.findViewById(R.id.description)).setText(Utils.composeDescription(getContext(), event));
            }
        }

        // Closes the dialog whatever the arguments held.
        view.findViewById(R.id.dialog_button_close).setOnClickListener(v -> dismiss(CalApp.getInstance()));

    }

    /**
     * Get value for GTM screen tracking.
     *
     * @return {@link String} or null
     */
    @Nullable
    @Override
    protected String getGtmValue() {
        // Name reported for screen tracking.
        return "carmode_cal_detail";
    }
}
