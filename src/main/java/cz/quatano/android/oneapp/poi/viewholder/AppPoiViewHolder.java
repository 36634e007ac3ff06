/*
 * Looks up the icon and title views of one POI category row once, when the holder is created, so
 * each later bind can set them directly without searching the row again.
 */
package cz.quatano.android.oneapp.poi.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.R;

/**
 * Holds the icon and the title of one POI category row.
 */
public class AppPoiViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageIcon;
    public TextView titleTxtView;

    public AppPoiViewHolder(View itemView) {
        super(itemView);
        // findViewById returns null when the inflated row lacks that id, so either public field
        // can be null if the layout changes.
        imageIcon = (ImageView) itemView.findViewById(R.id.poi_category_icon);
        titleTxtView = (TextView) itemView.findViewById(R.id.poi_category_title);
    }
}
