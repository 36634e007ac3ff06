/*
 * Renders a month header in the graph list. It shows the month and year and the month's header
 * value formatted through the injected DataFormatter. Unlike day and ride rows it extends plain
 * RecyclerView.ViewHolder, so it is never dimmed.
 */
package cz.quatano.android.oneapp.addon.drive.holder.graph;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.drive.model.graph.Month;
import cz.quatano.android.oneapp.addon.logbook.app.util.FormatUtils;
import cz.quatano.android.oneapp.lib.R;

public class MonthViewHolder extends RecyclerView.ViewHolder {

    private TextView mDate;
    private final GraphListViewHolder.DataFormatter mDataFormatter;
    private TextView mValue;

    public MonthViewHolder(ViewGroup parent, GraphListViewHolder.DataFormatter dataFormatter) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drive_app_item_graph_month, parent, false));

        mDataFormatter = dataFormatter;
        mDate = (TextView) itemView.findViewById(R.id.txt_date);
        mValue = (TextView) itemView.findViewById(R.id.txt_value);
    }

    public void bind(Month month) {
        mDate.setText(FormatUtils.formatMonthYear(month.mDate));
        // Uses only the third span of the formatted value, so the formatter must return at least
        // three entries; ride rows read the first two instead.
        mValue.setText(mDataFormatter.formatTelemetryValue(month.getHeaderValue())[2]);
    }

    /**
     * Fixed height from dimension resources, readable without a holder instance.
     */
    public static int getItemHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.drive_graph_month_height);
    }
}
