/*
 * Base holder for graph list rows that can be dimmed. It also defines the formatter callback that
 * those rows use to turn a telemetry value into styled text pieces.
 */
package cz.quatano.android.oneapp.addon.drive.holder.graph;

import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;

public abstract class GraphListViewHolder extends RecyclerView.ViewHolder {

    /**
     * Alpha for inactive rows; active rows use full opacity 1.
     */
    private static final float INACTIVE_ALPHA = 0.1f;

    public GraphListViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Callers index the returned array by position: month rows read entry 2 and ride rows read
     * entries 0 and 1. Each implementation must therefore return at least three spans.
     */
    public interface DataFormatter {
        Spanned[] formatTelemetryValue(double value);
    }

    public void setActive(boolean active) {
        itemView.setAlpha(active ? 1f : INACTIVE_ALPHA);
    }
}
