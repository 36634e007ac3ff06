/*
 * Ride item pairing a title, given as a string resource id, with a styled value text.
 */
package cz.quatano.android.oneapp.addon.drive.model.ride;

import android.support.annotation.StringRes;
import android.text.Spanned;

public class TitleValue extends RideItem {

    @StringRes
    public int mTitle;
    public Spanned mValue;

    public TitleValue(@StringRes int title, Spanned value) {
        mTitle = title;
        mValue = value;
    }
}
