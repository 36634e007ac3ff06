/*
 * A RecyclerView adapter that shows rides as list rows. Each row shows the ride's date and time
 * and its distance. setItems replaces the whole list and redraws it. OverviewHolder finds the two
 * text views once per row and fills them in bindView.
 */
package cz.quatano.android.oneapp.addon.logbook.auto.functions.overview.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.logbook.Application;
import cz.quatano.android.oneapp.addon.logbook.app.util.FormatUtils;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DistanceUnit;
import cz.quatano.android.oneapp.lib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Logbook register card adapter
 *
 */
public class LogbookOverviewAdapter extends RecyclerView.Adapter<LogbookOverviewAdapter.OverviewHolder> {

    private Context context;
    private List<RideEntry> items = new ArrayList<>();

    public LogbookOverviewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public OverviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OverviewHolder(LayoutInflater.from(context).inflate(R.layout.logbook_auto_screen_overview_item, parent, false));
    }

    @Override
    public void onBindViewHolder(OverviewHolder holder, int position) {
        holder.bindView(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the given list itself rather than a copy and refreshes all rows.
     */
    public void setItems(List<RideEntry> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public static class OverviewHolder extends RecyclerView.ViewHolder {

        private static final String DATE_TIME = "%1$s, %2$s";

        private TextView recordDateView;
        private TextView distanceView;

        public OverviewHolder(View itemView) {
            super(itemView);

            recordDateView = (TextView) itemView.findViewById(R.id.record_date);
            distanceView = (TextView) itemView.findViewById(R.id.distance);
        }

        /**
         * Uses the ride's end time when it has one, and otherwise falls back to mLastUpdate. The
         * distance is divided by 1000 and passed as kilometres, so 12500 becomes 12.5 km,
         * converted to the app's selected units. Only element 2 of the format result is shown.
         */
        public void bindView(RideEntry rideEntry) {
            recordDateView.setText(formatAndroidDayTime(itemView.getContext(),
                    rideEntry.getEndTime() != null ? new Date(rideEntry.getEndTime()) : new Date(rideEntry.mLastUpdate)));
            distanceView.setText(DistanceUnit.format(itemView.getContext(), rideEntry.getDistance() / 1000.0,
                    DistanceUnit.km, Application.getInstance().getUnits())[2]);
        }

        /**
         * Returns the {@code date} formatted as day info + comma + time
         *
         * @param context the app context
         * @param date the specific date
         * @return formatted string
         */
        private String formatAndroidDayTime(@NonNull Context context, @NonNull Date date) {
            return String.format(DATE_TIME, FormatUtils.formatPastDate(context, date, true),
                    FormatUtils.formatTime(date));
        }
    }
}
