/*
 * Ride list item holding one main and two secondary texts, plus a click listener for its map
 * action. All are public fields set by the constructor.
 */
package cz.quatano.android.oneapp.addon.drive.model.ride;

import android.view.View;

public class RideHeader extends RideItem {

    public String mMainText;
    public String mSecondaryText1;
    public String mSecondaryText2;
    public View.OnClickListener mOnMapClick;

    public RideHeader(String mainText, String secondaryText1, String secondaryText2, View.OnClickListener onMapClick) {
        mMainText = mainText;
        mSecondaryText1 = secondaryText1;
        mSecondaryText2 = secondaryText2;
        mOnMapClick = onMapClick;
    }
}
