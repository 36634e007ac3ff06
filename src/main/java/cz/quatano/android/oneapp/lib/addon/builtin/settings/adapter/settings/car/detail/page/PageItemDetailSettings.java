/*
 * Represents one row on the car settings detail page. It finds the row's check mark and value text
 * inside the row view, and shows or hides the row and the divider above it together.
 */
package cz.quatano.android.oneapp.lib.addon.builtin.settings.adapter.settings.car.detail.page;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.R;

public class PageItemDetailSettings {
    public View itemView;
    public ImageView checkMark;
    public TextView itemValue;

    @Nullable
    public View divider;

    public PageItemDetailSettings(View itemView, @Nullable View divider) {
        this.itemView = itemView;
        this.divider = divider;
        checkMark = itemView.findViewById(R.id.checkMark);
        itemValue = itemView.findViewById(R.id.itemValue);
    }

    public void setVisibility(int visibility){
        itemView.setVisibility(visibility);
        // The first row gets no divider from SettingsDetailPage, so divider is null there.
        if (divider != null) {
            divider.setVisibility(visibility);
        }
    }
}
