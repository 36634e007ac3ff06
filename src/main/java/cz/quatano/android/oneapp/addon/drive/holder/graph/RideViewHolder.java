/*
 * Shows one ride in the graph list. Each row has the ride's start-to-end time range, the chosen
 * telemetry value split into number and unit by the DataFormatter, and a point icon tinted by
 * TelemetryHelper according to that value. Rows are dimmed through the shared setActive, and a
 * static helper exposes the fixed row height.
 */
package cz.quatano.android.oneapp.addon.drive.holder.graph;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.drive.db.RideEntry;
import cz.quatano.android.oneapp.addon.drive.util.TelemetryHelper;
import cz.quatano.android.oneapp.addon.logbook.app.util.FormatUtils;
import cz.quatano.android.oneapp.lib.R;

import java.util.Date;

public class RideViewHolder extends GraphListViewHolder {

    private final GraphListViewHolder.DataFormatter mDataFormatter;
    private final TextView mTime;
    private final ImageView mPoint;
    private final TextView mValue;
    private final TextView mUnit;

    public RideViewHolder(ViewGroup parent, GraphListViewHolder.DataFormatter dataFormatter) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drive_app_item_graph_ride, parent, false));

        mDataFormatter = dataFormatter;
        mPoint = (ImageView) itemView.findViewById(R.id.img_point);
        mValue = (TextView) itemView.findViewById(R.id.txt_value);
        mUnit = (TextView) itemView.findViewById(R.id.txt_unit);
        mTime = (TextView) itemView.findViewById(R.id.txt_time);
    }

    /**
     * Reads the ride's value for the given telemetry kind through TelemetryHelper.getValue. The
     * same number drives the text and the point color.
     */
    public void bind(RideEntry ride, TelemetryHelper.Telemetry telemetry, TelemetryHelper helper, boolean active) {
        setActive(active);
        // A ride whose end time is null uses mLastUpdate as the end, so it still shows a range
        // ending at its last update.
        mTime.setText(FormatUtils.formatTimeTime(new Date(ride.mStartTime), new Date(ride.getEndTime() != null ? ride.getEndTime() : ride.mLastUpdate)));
        Double value = TelemetryHelper.getValue(telemetry, ride);
        // A null value falls back to 0, the float literal widening to double. A ride lacking this
        // telemetry therefore shows zero and the color chosen for zero.
        double dValue = value != null ? value : 0f;
        // The formatter must return at least two spans here: index 0 is the number and index 1 is
        // its unit.
        Spanned[] spanneds = mDataFormatter.formatTelemetryValue(dValue);
        mValue.setText(spanneds[0]);
        mUnit.setText(spanneds[1]);
        // The MULTIPLY tint is set on every bind, so a recycled row shows the color for this
        // ride's value.
        mPoint.getDrawable().setColorFilter(helper.getValueColor(telemetry, dValue), PorterDuff.Mode.MULTIPLY);
    }

    public static int getItemHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.drive_graph_ride_height);
    }
}
