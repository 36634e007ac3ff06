/*
 * Wraps one edit row view and its optional divider, filling the address text and switching between
 * a delete button and a current-location image.
 */
package cz.quatano.oneapp.weather.car.screen.edit.page;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.quatano.android.navigationbutton.BottomNavigationButton;
import cz.quatano.android.oneapp.lib.R;

public class EditLocationPageItem {

    private TextView addressView;

    private BottomNavigationButton deleteButton;

    private ImageView arrowImage;

    private View itemView;

    private View divider;

    private boolean currentLocation;

    /**
     * divider is null for the first row of a page, which has no separator.
     */
    public EditLocationPageItem(View itemView, @Nullable View divider){
        this.itemView = itemView;
        addressView = (TextView) itemView.findViewById(R.id.address);
        this.divider = divider;
        deleteButton = (BottomNavigationButton) itemView.findViewById(R.id.deleteButton);
        arrowImage = (ImageView) itemView.findViewById(R.id.imageCurrentLocation);
    }

    public void setAddress(String address, String addressDescription) {
        // Joins place and country with a comma, so "Prague" and "Czechia" give "Prague, Czechia".
        // A null part appears as the text "null".
        addressView.setText(address + ", " + addressDescription);
    }

    public void setOnDeleteLocationAction(@NonNull View.OnClickListener action){
        this.deleteButton.setOnClickListener(action);
    }

    public void setVisibility(int visibility) {
        // Row and divider change together so that a hidden row leaves no stray separator.
        itemView.setVisibility(visibility);
        if (divider != null){
            divider.setVisibility(visibility);
        }
    }

    public void setCurrentLocation(boolean isCurrentLocation) {
        currentLocation = isCurrentLocation;
        // A current-location row cannot be deleted: its delete button is removed from the layout
        // and the arrow image is shown instead. Other rows get the reverse.
        deleteButton.setVisibility(currentLocation ? View.GONE : View.VISIBLE);
        arrowImage.setVisibility(currentLocation ? View.VISIBLE : View.GONE);
    }

}
