/*
 * Ride item whose only content is a string resource id for its text.
 */
package cz.quatano.android.oneapp.addon.drive.model.ride;

import android.support.annotation.StringRes;

public class Title extends RideItem {

    @StringRes
    public int mText;

    public Title(@StringRes int text) {
        mText = text;
    }
}
