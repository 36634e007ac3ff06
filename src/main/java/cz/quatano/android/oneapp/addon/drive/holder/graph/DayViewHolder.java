/*
 * Shows one day label row in the graph list. The row displays the day's date formatted as a past
 * date and is dimmed through the shared setActive when the day is inactive. A static helper
 * exposes the row's fixed pixel height.
 */
package cz.quatano.android.oneapp.addon.drive.holder.graph;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.drive.model.graph.Day;
import cz.quatano.android.oneapp.addon.logbook.app.util.FormatUtils;
import cz.quatano.android.oneapp.lib.R;

public class DayViewHolder extends GraphListViewHolder {

    private final TextView mDate;

    public DayViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drive_app_item_graph_day, parent, false));

        mDate = (TextView) itemView.findViewById(R.id.txt_date);
    }

    /**
     * Alpha and text are both reset on every bind, so a recycled row carries nothing over from its
     * previous day.
     */
    public void bind(Day day, boolean active) {
        setActive(active);
        mDate.setText(FormatUtils.formatPastDate(mDate.getContext(), day.mDate));
    }

    /**
     * Static, so callers can read the row height from a Context without inflating a row.
     */
    public static int getItemHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.drive_graph_day_height);
    }
}
