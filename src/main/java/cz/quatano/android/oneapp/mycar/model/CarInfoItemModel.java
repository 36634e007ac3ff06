/*
 * Immutable data for one InfoItem row: a drawable resource id for the icon, title and value
 * strings, and the click listener for the whole row.
 */
package cz.quatano.android.oneapp.mycar.model;

import android.support.annotation.DrawableRes;
import android.view.View;

public class CarInfoItemModel {

    @DrawableRes
    public final int mIcon;
    public final String mTitle;
    public final String mValue;
    public final View.OnClickListener mOnClickListener;

    public CarInfoItemModel(int icon, String title, String value, View.OnClickListener listener) {
        mIcon = icon;
        mTitle = title;
        mValue = value;
        mOnClickListener = listener;
    }
}
