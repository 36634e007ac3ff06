/*
 * Ride item holding an icon drawable resource id, a title string resource id and a styled value
 * text. All are public fields set once by the constructor.
 */
package cz.quatano.android.oneapp.addon.drive.model.ride;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.Spanned;

public class RideMaxTelemetry extends RideItem {

    @DrawableRes
    public int mIcon;
    @StringRes
    public int mTitle;
    public Spanned mValue;

    public RideMaxTelemetry(@DrawableRes int icon, @StringRes int title, Spanned value) {
        mIcon = icon;
        mTitle = title;
        mValue = value;
    }
}
