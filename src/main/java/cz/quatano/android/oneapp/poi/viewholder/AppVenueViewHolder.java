/*
 * Holds a list row's title text, distance text and rating view, looked up once from the row view
 * so that binding code can set them without searching again.
 */
package cz.quatano.android.oneapp.poi.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.poi.ui.RatingView;

public class AppVenueViewHolder extends RecyclerView.ViewHolder {

    public TextView titleTxtView;
    public TextView distanceTxtView;
    public RatingView ratingView;

    public AppVenueViewHolder(View itemView) {
        super(itemView);
        init();
    }

    /**
     * Called once from the constructor, after super has stored itemView; each lookup casts, so a
     * view of the same id but another type throws ClassCastException.
     */
    private void init() {
        titleTxtView = (TextView) itemView.findViewById(R.id.name_txt_view);
        distanceTxtView = (TextView) itemView.findViewById(R.id.distance_txtView);
        ratingView = (RatingView) itemView.findViewById(R.id.ratingView);
    }
}
