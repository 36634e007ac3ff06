/*
 * Uses the same spacer layout as ListSpaceViewHolder, but bind sets the spacer's width instead of
 * its height, giving horizontal gaps in the bar row.
 */
package cz.quatano.android.oneapp.addon.drive.holder.graph;

import android.support.v4.widget.Space;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.lib.R;

public class SpaceViewHolder extends RecyclerView.ViewHolder {

    private final Space mSpace;

    public SpaceViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drive_app_item_graph_space, parent, false));

        mSpace = (Space) itemView.findViewById(R.id.spacer);
    }

    /**
     * Edits the current params in place and sets them back so the new width triggers a layout. The
     * width is in pixels or a LayoutParams constant.
     */
    public void bind(int width) {
        ViewGroup.LayoutParams params = mSpace.getLayoutParams();
        params.width = width;
        mSpace.setLayoutParams(params);
    }
}
