/*
 * Inflates one bar cell for the horizontal graph. On each bind it passes GraphBarView the bar's
 * value as a fraction of the graph maximum, together with the bar color and the active flag.
 */
package cz.quatano.android.oneapp.addon.drive.holder.graph;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addon.drive.model.graph.BarModel;
import cz.quatano.android.oneapp.addon.drive.ui.GraphBarView;
import cz.quatano.android.oneapp.lib.R;

public class BarViewHolder extends RecyclerView.ViewHolder {

    private final GraphBarView mBar;

    public BarViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drive_app_item_graph_bar, parent, false));

        mBar = (GraphBarView) itemView.findViewById(R.id.bar);
    }

    /**
     * The fraction is computed in double and then cast to float. For example, value 30 with
     * maxValue 120 gives 0.25. A maxValue of 0 yields infinity or NaN rather than an exception.
     */
    public void bind(double maxValue, BarModel bar, boolean active) {
        mBar.set((float) (bar.value / maxValue), bar.color, active);
    }

}
